package unnamed;

import javax.microedition.lcdui.Display;

// The UC game SDK's core (UCGameSDK: init, sign-in, pay), not in the first commit: the SDK's screens and SdkConfig
// call it (there named GameState / GameControl). It runs the SDK's own code: SdkManager, LoginForm2, ItemPager, PayController.
public final class SdkCore implements LoginCallback {
    private static SdkCore instance;
    public static boolean needRelogin = false;
    public OptionData config = new OptionData();
    public LoginCallback callback;
    public Object screen;
    public int pendingId = 0;
    public String pendingKey;
    private boolean initialized = false;
    private boolean loggedIn = false;
    private SdkEventListener initListener;
    private SdkEventListener listener;
    private SdkResultCallback gameLogin;
    private ItemPager payScreen;

    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    private static Display getDisplay() {
        return Display.getDisplay(SdkConfig.getInstance().midlet);
    }

    // init: the host list (and the client's si) from the SDK server
    public final void send(SdkEventListener listener) {
        this.initListener = listener;
        SdkManager.getInstance().requestHostList(this);
    }

    public final void onResult(SdkEvent event) {
        this.initialized = event.success;
        if (this.initListener != null) {
            this.initListener.onEvent(event);
        }
    }

    // sign-in on the SDK's login form; a game account is checked by the game (gameLogin)
    public final void sendWithCallback(SdkEventListener listener, boolean enableGameAccount, SdkResultCallback gameLogin) {
        if (!this.initialized) {
            listener.onEvent(SdkEvent.notInitialized());
            return;
        }
        this.listener = listener;
        this.gameLogin = enableGameAccount ? gameLogin : null;
        showLogin(new RelayCallback(this, listener));
    }

    private void showLogin(LoginCallback result) {
        this.callback = result;
        if (this.screen == null) {
            this.screen = new LoginForm2(getDisplay(), SdkConfig.getInstance().currentScreen, this.gameLogin, this.pendingId, this.pendingKey);
        }
        ((BaseScreen) this.screen).show();
    }

    final SdkResultCallback getGameLogin() {
        return this.gameLogin;
    }

    static void markLoggedIn(SdkCore core) {
        core.loggedIn = true;
        needRelogin = false;
        getDisplay().setCurrent(SdkConfig.getInstance().currentScreen);
    }

    // pay: sign in first when needed, then the pay ways
    public final void sendRequest(SdkEventListener listener, OptionData info) {
        if (!this.initialized) {
            listener.onEvent(SdkEvent.notInitialized());
            return;
        }
        this.listener = listener;
        this.config = info;
        if (!this.loggedIn || needRelogin) {
            showLogin(new ResultCallback2(this, listener, info));
            return;
        }
        onSuccess(listener, info);
    }

    final void onSuccess(SdkEventListener listener, OptionData info) {
        this.loggedIn = true;
        needRelogin = false;
        this.listener = listener;
        this.config = info;
        if (this.payScreen == null) {
            this.payScreen = new ItemPager(getDisplay(), SdkConfig.getInstance().currentScreen);
        }
        this.payScreen.open();
    }

    // sign in again (type and account of the last form) and hand the result on
    final void retry(SdkEventListener next, int type, String account) {
        this.pendingId = type;
        this.pendingKey = account;
        if (this.screen != null) {
            ((LoginForm2) this.screen).prefill(type, account);
        }
        showLogin(new RelayCallback(this, next));
    }

    // leave the SDK's screens with this result
    public final void show(SdkEvent event) {
        if (event.success) {
            this.loggedIn = true;
        }
        getDisplay().setCurrent(SdkConfig.getInstance().currentScreen);
        if (this.listener != null) {
            this.listener.onEvent(event);
        }
    }

    // go on paying: the pay ways again
    public final void show() {
        if (this.payScreen != null) {
            this.payScreen.open();
        }
    }

    // back from a pay result to the pay form it came from
    public final void back() {
        if (this.payScreen != null) {
            this.payScreen.show();
        }
    }

    // a result for the game without leaving the SDK
    public final void handleEvent(SdkEvent event) {
        if (this.listener != null) {
            this.listener.onEvent(event);
        }
    }

    public final String getVersion() {
        return LoginHistory.historyStore.lastLogin;
    }
}
