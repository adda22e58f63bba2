/*
 * Wraps one string as a record bean, writing it with writeUTF and reading it back with readUTF.
 * Errors are printed as stack traces, not thrown, so getBytes returns null on failure and setBytes
 * leaves text unchanged.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class StringRecord
  implements RecordBean
{
  public String text;
  
  public StringRecord() {}
  
  public StringRecord(String text)
  {
    this.text = text;
  }
  
  public byte[] getBytes()
  {
    byte[] recordByteArr = null;
    try
    {
      ByteArrayOutputStream bais = new ByteArrayOutputStream();
      
      DataOutputStream dos = new DataOutputStream(bais);
      
      // writeUTF throws for null text or an encoding over 65535 bytes, and the method then returns
      // null.
      dos.writeUTF(this.text);
      
      recordByteArr = bais.toByteArray();
      
      dos.close();
      bais.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return recordByteArr;
  }
  
  public void setBytes(byte[] recordArr)
  {
    try
    {
      ByteArrayInputStream bis = new ByteArrayInputStream(recordArr);
      
      DataInputStream dis = new DataInputStream(bis);
      
      this.text = dis.readUTF();
      
      dis.close();
      bis.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public RecordBean copy()
  {
    StringRecord temp = new StringRecord();
    temp.text = this.text;
    return temp;
  }
}
