/*
 * Reads settings once, when the class is first loaded: the static block reads the
 * /UCGameConfig.ini resource as UTF-8 text, decrypts it with StringCipher.decryptString and splits
 * it into the configValues table. getChannelId reads the channelId entry from that table and falls
 * back to SdkConfig's appId when the entry is absent or empty.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ConfigLoader {
    private static Hashtable configValues = new Hashtable();
    private static String configPath = "/UCGameConfig.ini";

    static {
        // Runs once at class load, so every later getValue sees a table that is already filled; a
        // missing resource leaves the table empty.
        String config = readConfigText();
        if (!StringUtil.isEmpty(config)) {
            parseConfig(StringCipher.decryptString(config));
        }
    }

    public static String getChannelId() {
        if (!StringUtil.isEmpty(getValue("channelId"))) {
            return getValue("channelId");
        }
        if (!StringUtil.isEmpty(SdkConfig.getInstance().appId)) {
            return SdkConfig.getInstance().appId;
        }
        return null;
    }

    private static String getValue(String key) {
        if (configValues.containsKey(key)) {
            return (String)configValues.get(key);
        }
        return null;
    }

    private static String readConfigText() {
        // A throwaway instance supplies the Class used for the classpath lookup; the leading '/'
        // makes the path absolute.
        InputStream inputStream = new ConfigLoader().getClass().getResourceAsStream(configPath);
        if (inputStream == null) {
            return null;
        }
        byte buffer[] = new byte[1024];
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                stringBuffer.append(new String(buffer, 0, len, "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After a read error the text gathered so far is still returned, with surrounding
        // whitespace trimmed.
        return stringBuffer.toString().trim();
    }

    private static void parseConfig(String config) {
        if (StringUtil.isEmpty(config)) {
            return;
        }
        String str[];
        // Entries are separated by backquotes, and each entry is split at '=' into key and value,
        // so "a=1`b=2" stores a→1 and b→2. Every entry needs an '=', because items[1] is always
        // read. A repeated key keeps its last value.
        str = StringUtil.split(config, "`");
        if (str.length <= 0) {
            return;
        }
        for (int i = 0; i < str.length; i++) {
            String items[] = StringUtil.split(str[i], "=");
            configValues.put(items[0], items[1]);
        }
    }
}
