package unnamed;

// The UC SDK's sign-in requests: a UC account, a game account the game server has checked, and a just-registered account.
final class LoginHelper {
    private static Logger log = Logger.getLogger("LoginCtrl");

    static long login(String account, String password, LoginCallback callback) {
        JsonObject data = new JsonObject();
        try {
            data.put("userName", account);
            data.put("password", password);
        } catch (GameException e) {
            log.log(0, "method=login`err=" + e.toString());
            callback.onResult(SdkEvent.paramError());
            return 0L;
        }
        return ServiceRequest.sendRequest(SdkManager.getInstance().ucidUrl, data, "ucid.user.login",
                new LoginResultHandler(account, callback));
    }

    // the game server's answer to a game-account sign-in (LoginManager.onLoginResult) exchanged for a UC session
    static long verifyGameLogin(String gameToken, LoginCallback callback) {
        JsonObject data = new JsonObject();
        try {
            data.put("gameUser", gameToken);
        } catch (GameException e) {
            log.log(0, "method=gameLogin`err=" + e.toString());
            callback.onResult(SdkEvent.paramError());
            return 0L;
        }
        return ServiceRequest.sendRequest(SdkManager.getInstance().ucidUrl, data, "ucid.user.gameLogin",
                new LoginResultHandler(gameToken, callback));
    }

    // a just-registered account (RegisterCallback: name, text1 password, text2 UC number, text3 sid, text4 nickname)
    static void applyLoginResult(DataRecord account) {
        LoginHistory.historyStore.account = account.text2;
        LoginHistory.historyStore.ucid = account.text2;
        LoginHistory.historyStore.nickName = account.text4;
        LoginHistory.historyStore.lastLogin = account.text3;
        LoginHistory.addHistory(new LoginData(account.text2, account.text1, true, 0, false));
    }
}
