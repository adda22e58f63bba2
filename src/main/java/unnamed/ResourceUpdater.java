package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// 资源更新：记下资源版本（RMS "resVer"），按 4371 给出的网址下载资源文件，以网址的路径为名存进 RMS
// （TextLoader 读资源时 jar 中没有就用 TextUtil.LoadBytes 取）
public final class ResourceUpdater implements Runnable {
   private static ResourceUpdater instance;
   private int version;
   private byte mode;
   private String[] urls;

   public static ResourceUpdater getInstance() {
      if (instance == null) {
         instance = new ResourceUpdater();
      }
      return instance;
   }

   private ResourceUpdater() {
      byte[] data = TextUtil.LoadBytes("resVer");
      if (data == null) {
         return;
      }
      try {
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
         version = dis.readInt();
         mode = dis.readByte();
         dis.close();
      } catch (Exception e) {
         version = 0;
         mode = 0;
      }
   }

   public final int getMode() {
      return mode;
   }

   public final int getVersion() {
      return version;
   }

   public final void setVersion(int version, byte mode) {
      this.version = version;
      this.mode = mode;
      save();
   }

   public final void reset() {
      setVersion(0, (byte)0);
   }

   private void save() {
      try {
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bout);
         dos.writeInt(version);
         dos.writeByte(mode);
         TextUtil.saveRecord("resVer", bout.toByteArray());
         dos.close();
      } catch (Exception e) {
      }
   }

   public final void download(String[] urls) {
      this.urls = urls;
      new Thread(this).start();
   }

   public final void run() {
      for (int i = 0; i < urls.length; i++) {
         HttpConnection conn = null;
         InputStream in = null;
         try {
            conn = (HttpConnection)Connector.open(HttpUtil.toLocal(urls[i]));
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
               continue;
            }
            in = conn.openInputStream();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
               bout.write(buf, 0, n);
            }
            int start = urls[i].indexOf('/', urls[i].indexOf("//") + 2);
            TextUtil.saveRecord(urls[i].substring(start + 1), bout.toByteArray());
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            try {
               if (in != null) {
                  in.close();
               }
               if (conn != null) {
                  conn.close();
               }
            } catch (Exception e) {
            }
         }
      }
   }
}
