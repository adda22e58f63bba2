/*
 * Reads the first string in the SdkCore record store once, when the class loads, and returns it
 * from getSdkVersion. storeSdkData adds a new record but leaves sdkInfo unchanged, so
 * getSdkVersion keeps returning the value read at load.
 */
package unnamed;

import java.util.Vector;

public final class SdkCoreStore {
    private static StringRecord sdkInfo = null;

    public static String getSdkVersion() {
        if (sdkInfo == null) {
            return null;
        }
        return sdkInfo.text;
    }

    public static void storeSdkData(String str) {
        try {
            new RecordStoreList(new StringRecord(), "SdkCore").addEntry(new StringRecord(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        try {
            RecordStoreList recordStore = new RecordStoreList(new StringRecord(), "SdkCore");
            Vector entries;
            if ((entries = recordStore.entries).size() != 0) {
                sdkInfo = (StringRecord) entries.elementAt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
