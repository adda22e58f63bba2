package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

// 记录保存（其余记录见 UiHelper）：最后进入的服务器地址存入 RMS "server"
public final class FastHash {
   public static void saveServer(String url, boolean direct) {
      try {
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bout);
         dos.writeUTF(url == null ? "" : url);
         dos.writeBoolean(direct);
         TextUtil.saveRecord("server", bout.toByteArray());
         dos.close();
      } catch (Exception e) {
      }
   }
}
