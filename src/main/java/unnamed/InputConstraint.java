/*
 * Holds one input field's settings, a label, a numeric flag, a pattern string and an optional list
 * of widths, as a record bean. getBytes writes label, flag, pattern and the widths as a JSON array
 * string in that order, and setBytes reads them back in the same order, so both must change
 * together. An empty string stands for a missing width list. Failures are logged, giving a null
 * byte array or a partly filled object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * 界面输入参数项配置
 */
 public final class InputConstraint
  implements RecordBean
{
  private Logger log = Logger.getLogger("InputConstraint");
  public String label;
  public boolean isNumeric;
  public String regex;
  public Vector widths;
  
  public byte[] getBytes()
  {
    byte[] recordByteArr = null;
    try
    {
      ByteArrayOutputStream bais = new ByteArrayOutputStream();
      
      DataOutputStream dos = new DataOutputStream(bais);
      
      // writeUTF throws on a null string, so a null label or regex lands in the catch and the
      // method returns null.
      dos.writeUTF(this.label);
      
      dos.writeBoolean(this.isNumeric);
      
      dos.writeUTF(this.regex);
      
      dos.writeUTF(encodeWidths());
      
      // DataOutputStream writes straight through to the byte array, so taking the bytes before
      // closing loses nothing.
      recordByteArr = bais.toByteArray();
      
      dos.close();
      bais.close();
    }
    catch (Exception ex)
    {
      this.log.log(0, "method=encode`state=failed`label=" + this.label + "`isNum=" + this.isNumeric + "`regxStr=" + this.regex);
    }
    return recordByteArr;
  }
  
  private String encodeWidths()
  {
    if (this.widths == null) {
      return "";
    }
    JsonArray jArr = new JsonArray();
    for (int i = 0; i < this.widths.size(); i++) {
      // Each element must be an Integer; any other type throws ClassCastException, which getBytes
      // catches.
      jArr.put((Integer)this.widths.elementAt(i));
    }
    return jArr.toString();
  }
  
  public void setBytes(byte[] recordArr)
  {
    try
    {
      ByteArrayInputStream bis = new ByteArrayInputStream(recordArr);
      
      DataInputStream dis = new DataInputStream(bis);
      this.label = dis.readUTF();
      this.isNumeric = dis.readBoolean();
      this.regex = dis.readUTF();
      String jsonStr = dis.readUTF();
      decodeWidths(jsonStr);
      dis.close();
      bis.close();
    }
    catch (Exception ex)
    {
      this.log.log(0, "state=decode failed`err=" + ex.toString());
    }
  }
  
  private void decodeWidths(String json)
  {
    // Null or empty input leaves widths as it was, so an object that is reused keeps its earlier
    // list.
    if ((json != null) && (json.length() > 0)) {
      try
      {
        // If the string does not parse, the exception skips the rebuild and widths keeps its
        // previous value.
        JsonArray jArr = new JsonArray(json);
        this.widths = new Vector();
        for (int i = 0; i < jArr.items.size(); i++) {
          this.widths.addElement(jArr.get(i));
        }
      }
      catch (GameException ex)
      {
        this.log.log(0, "method=decWidthLstJsonStr`state=failed`err=" + ex.toString());
      }
    }
  }
  
  public RecordBean copy()
  {
    InputConstraint temp = new InputConstraint();
    temp.label = this.label;
    temp.isNumeric = this.isNumeric;
    temp.regex = this.regex;
    // The copy shares the same Vector, so list changes through one object show in the other.
    temp.widths = this.widths;
    return temp;
  }
}
