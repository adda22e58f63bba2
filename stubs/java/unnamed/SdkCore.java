/*
 * Stand-in for the UC game SDK's entry (UCGameSDK: init, login, pay), a vendor library and sign-in/billing service
 * that no registry serves. SdkConfig calls it. Behaviour:
 *  - send (init): answers success.
 *  - sendWithCallback (login): with the system property "ucsdk.sid" set, the UC sign-in answers success with that sid;
 *    else with "ucsdk.user" (and "ucsdk.password") set, it signs in with that game account through the game's own
 *    check (the SdkResultCallback), and answers success with the token the game server returned; else the player
 *    leaves the sign-in (userExit).
 *  - sendRequest (pay): billing answers unpaid.
 */
package unnamed;

public final class SdkCore implements ResultListener2 {
    private static SdkCore instance;
    private String sid;
    private Callback2 loginListener;

    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public final void send(Callback2 listener) {
        listener.onEvent(new SdkEvent(true, "", 0, null));
    }

    public final void sendWithCallback(Callback2 listener, boolean enableGameAccount, SdkResultCallback gameLogin) {
        String ucSid = System.getProperty("ucsdk.sid");
        String user = System.getProperty("ucsdk.user");
        if (ucSid != null) {
            sid = ucSid;
            listener.onEvent(new SdkEvent(true, "", 0, null));
        } else if (user != null && enableGameAccount && gameLogin != null) {
            loginListener = listener;
            String password = System.getProperty("ucsdk.password");
            gameLogin.onSelected(user, password == null ? "" : password, this);
        } else {
            listener.onEvent(SdkEvent.userExit(null));
        }
    }

    // the game's verdict on a game-account sign-in
    public final void onResult(int code, String msg, String token) {
        Callback2 listener = loginListener;
        loginListener = null;
        if (listener == null) {
            return;
        }
        if (code == 0) {
            sid = token;
            listener.onEvent(new SdkEvent(true, msg, 0, null));
        } else {
            listener.onEvent(new SdkEvent(false, msg, 5, null));
        }
    }

    public final void sendRequest(Callback2 listener, OptionData info) {
        listener.onEvent(new SdkEvent(false, "充值未完成", -1, null));
    }

    public final String getVersion() {
        return sid;
    }
}
