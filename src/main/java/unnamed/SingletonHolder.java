/*
 * Lazily creates one shared instance; enterGame starts login through SdkConfig, passing name-input
 * and line-select listeners built on the LoginManager.
 */
package unnamed;

public final class SingletonHolder {
    private static SingletonHolder instance = null;

    private SingletonHolder() {}

    public static SingletonHolder getInstance() {
        if (instance == null)
            instance = new SingletonHolder();
        return instance;
    }

    /** 进入游戏 */
    public static void enterGame() {
        LoginManager loginManager = LoginManager.getInstance();
        SdkConfig.getInstance();
        // 开始登录
        SdkConfig.sendWithCallback(new NameInputListener(loginManager), true, new LineSelectListener(loginManager));
    }
}
