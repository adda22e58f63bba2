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

    static {
        int[] camps = new int[]{GameConfig.campFreeAlliance, GameConfig.campTribal, GameConfig.campNeutral, GameConfig.campUnknown, GameConfig.campExtra};
    }
}
