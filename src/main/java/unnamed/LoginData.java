/*
 * Holds one saved login (name, password, type, auto-login and show-password flags, timestamp) and
 * converts it to and from a byte record through RecordBean. getBytes writes the fields in a fixed
 * order, with the password encrypted by StringCipher and length-prefixed. setBytes reads them back
 * in that same order, so the two methods must change together. copy returns a field-by-field
 * duplicate.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginData implements RecordBean {

    /**
     * Only used to report encode or decode failures; the failure messages carry name and autoLogin
     * but not pwd.
     */
    private Logger log = Logger.getLogger("LoginHis");

    public int type = 0;
    public String name, pwd;
    public boolean autoLogin;
    /**
     * No constructor sets this, so it stays 0 unless assigned directly or restored by setBytes.
     */
    public long timestamp;
    public boolean needShowPwd = false;

    public final String toString() {
        return "name=" + StringUtil.nullToEmpty(name) + ";pwd=" + StringUtil.nullToEmpty(pwd) + ";type=" + type + ";autoLogin=" + autoLogin + ";needShowPwd=" + needShowPwd;
    }

    public LoginData() {

    }

    /**
     * Only name, pwd and autoLogin are compared, so two records that differ only in type,
     * timestamp or needShowPwd are equal.
     */
    public final boolean equals(Object obj) {
        LoginData ld = (LoginData) obj;
        if (ld.name.equals(name) && ld.pwd.equals(pwd) && ld.autoLogin == autoLogin) {
            return true;
        }
        return false;
    }

    /**
     * Defaults autoLogin to true; needShowPwd keeps its false default.
     */
    public LoginData(String a_u, String a_p) {
        name = a_u;
        pwd = a_p;
        autoLogin = true;
        type = 0;
    }

    public LoginData(String _name, String _pwd, boolean _autoLogin, int _type, boolean _needShowPwd) {
        name = _name;
        pwd = _pwd;
        autoLogin = _autoLogin;
        type = _type;
        needShowPwd = _needShowPwd;
    }

    /**
     * Layout is: UTF name (2-byte length plus bytes), 1-byte autoLogin, 4-byte cipher length,
     * cipher bytes, 8-byte timestamp, 4-byte type, 1-byte needShowPwd. For example, name "ab" with
     * a 16-byte cipher gives 4+1+4+16+8+4+1 = 38 bytes.
     */
    public final byte[] getBytes() {

        byte[] data = null;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeUTF(name);
            dos.writeBoolean(autoLogin);
            byte[] encode = StringCipher.encrypt(pwd);
            dos.writeInt(encode.length);
            dos.write(encode);
            dos.writeLong(this.timestamp);
            dos.writeInt(this.type);
            dos.writeBoolean(this.needShowPwd);
            data = baos.toByteArray();

            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including writeUTF rejecting a null name, leaves data null, so
            // callers receive null.
            log.write(0, "state=encode failed`name=" + name + "`autoLogin=" + autoLogin);
        }
        return data;

    }

    public final void setBytes(byte[] data) {

        try {
            // Null or empty input returns early and leaves every field unchanged.
            if (data == null || data.length <= 0) {
                return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            name = dis.readUTF();
            autoLogin = dis.readBoolean();
            // The length prefix written by getBytes sizes the buffer for the encrypted password
            // bytes.
            int dataLength = dis.readInt();
            byte[] pwdByte = new byte[dataLength];
            dis.read(pwdByte);
            pwd = StringCipher.decryptB(pwdByte);
            this.timestamp = dis.readLong();
            this.type = dis.readInt();
            this.needShowPwd = dis.readBoolean();

            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            log.write(0, "state=decode failed");
        }
    }

    /**
     * The new object shares the same String instances; all six fields are carried over, including
     * those ignored by equals.
     */
    public final RecordBean copy() {
        LoginData cu = new LoginData();
        cu.name = name;
        cu.autoLogin = this.autoLogin;
        cu.pwd = pwd;
        cu.timestamp = this.timestamp;
        cu.type = this.type;
        cu.needShowPwd = this.needShowPwd;
        return cu;
    }
}
