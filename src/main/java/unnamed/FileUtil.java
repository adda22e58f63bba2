/*
 * Static helpers over the optional FileConnection API: a capability check, directory creation, and
 * appending a line to a text file. Paths are connection URLs passed straight to Connector.open.
 * I/O failures are printed and recorded in the shared ioError flag rather than thrown. The flag is
 * only ever set to true here, so it reports any failure since the class was loaded.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {
    public static boolean isFileConnectionSupported() {
        // The platform defines this property when the FileConnection package is present; only its
        // presence is checked, not its value.
        String value = System.getProperty("microedition.io.file.FileConnection.version");
        if (value != null) {
            return true;
        }
        return false;
    }

    public static boolean ioError = false;

    /**
     * Creates the directory only if it is missing; an existing one is left as it is.
     */
    public static void ensureDirectory(String dirPath) {
      try {
          FileConnection fc = (FileConnection)Connector.open(dirPath);
          if(!fc.exists()) {
            fc.mkdir();
          }
          fc.close();
      } catch (IOException io) {
            io.printStackTrace();
            ioError = true;
      }
    }

    /**
     * For an existing file, the old content is read as UTF-8, the line is appended after a
     * carriage return, the file is truncated and the whole text is written back, so "a" plus "b"
     * becomes "a\rb". A new file gets just the line, with no separator.
     */
    public static void appendLine(String filePath, String line) {
        try {
            FileConnection fc = (FileConnection)Connector.open(filePath);
            StringBuffer content = null;
            String newContent = line;
            if (!fc.exists()) {
              fc.create(); // 文件不存在时创建新文件
            } else {
              readFile(filePath);
              byte[] oldContent = readFile(filePath);
              content = new StringBuffer(new String(oldContent, "utf8"));
              content.append(new StringBuffer("\r").append(newContent).toString());
              newContent = content.toString();
              fc.truncate(0); // 清空文件内容，准备写入新内容
            }
            // 写入内容
            OutputStream os = fc.openOutputStream();
            os.write(newContent.getBytes("utf8")); // 将新内容写入文件
            os.close();
            fc.close(); // 关闭文件连接
      } catch (IOException io) {
            io.printStackTrace();
            ioError = true;
      }
    }

    private static byte[] readFile(String filePath) {
      byte[] buffer = null;
      try {
          FileConnection fc = (FileConnection)Connector.open(filePath);
          if (!fc.exists()) {
            return null;
          }
          InputStream in = fc.openInputStream();
          // Allocates the whole file size at once and issues one read. Returns null when the file
          // is absent or when opening fails before the allocation.
          buffer = new byte[(int)fc.fileSize()];
          in.read(buffer);
          in.close();
          fc.close();
      } catch (IOException io) {
            io.printStackTrace();
      }
      return buffer;
    }
}
