/*
 * Holds a label, a Vector of Integer values, an int default and a currency string, and converts
 * them to and from a byte array with data streams. getBytes writes the label, the values as JSON
 * array text, the default and the currency in that order, and setBytes reads them back in the same
 * order, so the two must change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class AmountInputData implements RecordBean {
    private Logger log = Logger.getLogger("AmountInput");
    
    public Vector values;
    
    
    public int defaultValue;
    
    public String label;
    
    
    public String currency;
    
    
    /**
     * A null list becomes empty text rather than a JSON array, and each element must be an Integer
     * or the cast throws.
     */
    private String encodeValues() {
        if (this.values == null) {
            return "";
        }
        
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < this.values.size(); i++) {
            jsonArray.put((Integer)this.values.elementAt(i));
        }
        return jsonArray.toString();
    }
    
    public final byte[] getBytes() {
        byte[] data = null;
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(this.label);
            dos.writeUTF(this.encodeValues());
            dos.writeInt(this.defaultValue);
            dos.writeUTF(this.currency);
            data = bos.toByteArray();
            dos.close();
            bos.close();
        } catch (Exception e) {
            // Any write failure, including a null label or currency string passed to writeUTF,
            // ends up here, and the method then returns null.
            this.log.write(0, "state=encode failed`label=" + this.label + "`" + "defVal=" + this.defaultValue + "`" + "currency=" + this.currency);
        }
        return data;
    }
    
    public final void setBytes(final byte[] data) {
        try {
            // If reading fails partway, the fields read before the failure keep their new values
            // and the rest keep their old ones.
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bis);
            this.label = dis.readUTF();
            this.values = this.decodeValues(dis.readUTF());
            this.defaultValue = dis.readInt();
            this.currency = dis.readUTF();
            dis.close();
            bis.close();
        } catch (Exception e) {
            this.log.write(0, "state=decode failed");
        }
    }
    
    private Vector decodeValues(final String json) {
        final Vector result = new Vector();
        try {
            // On a GameException the failure is logged and the elements added so far are returned,
            // so the result is never null.
            final JsonArray jsonArr = new JsonArray(json);
            for (int i = 0; i < jsonArr.items.size(); i++) {
                result.addElement((Integer)jsonArr.get(i));
            }
        } catch (GameException e) {
            this.log.write(0, "method=decValLstJsonStr`state=failed`dataStr=" + json);
        }
        return result;
    }
    
    public final RecordBean copy() {
        final AmountInputData data = new AmountInputData();
        data.label = this.label;
        // The Vector is shared rather than cloned, so changes to its elements through either
        // holder show in both.
        data.values = this.values;
        data.defaultValue = this.defaultValue;
        data.currency = this.currency;
        return data;
    }
}
