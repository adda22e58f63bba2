/*
 * Loads a whole classpath resource into a byte array through one shared instance. The path is
 * prefixed with "/" so it is looked up from the root, and any failure, including a missing
 * resource, is caught and returns null instead of throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class JarResourceReader {
    private static JarResourceReader instance;

    static {
        instance = new JarResourceReader();
    }
    public final byte[] load(String resourcePath) {
        try {
            // E.g. "a/b.bin" becomes "/a/b.bin"; an absent resource yields a null stream whose
            // read fails and is caught below.
            InputStream inputStream = getClass().getResourceAsStream(new StringBuffer("/").append(resourcePath).toString());
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            return readAll(dataInputStream);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the content in bytes. */
    private static byte[] readAll(DataInputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (true) {
            // Reads in chunks of up to 1024 bytes until read returns -1, appending only the count
            // actually read.
            byte[] buffer = new byte[1024];
            int count;
            if ((count = stream.read(buffer)) == -1) {
                break;
            }
            output.write(buffer, 0, count);
        }
        stream.close();
        return output.toByteArray();
    }

    /**
     * Gets the instance.
     *
     * @return The instance
     */
    public static JarResourceReader getInstance() {
        return instance;
    }
}
