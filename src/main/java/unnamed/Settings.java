/*
 * Static holder for client settings, with a lazily created shared instance; the public constructor
 * also replaces that instance.
 */
package unnamed;

public final class Settings {
    private static Settings instance;

    public Settings() {
        instance = this;
    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }
    public static boolean enabled = false;
    public static int clientType = 0;
    public static int protocolVersion = 0;
    public static int resourceVersion;
    public static boolean externalUpdate = false;
    public static String socketUrl;
    public static boolean showSite = true;

    static {
        int[] camps = new int[]{GameConfig.campFreeAlliance, GameConfig.campTribal, GameConfig.campNeutral, GameConfig.campUnknown, GameConfig.campExtra};
    }
}
