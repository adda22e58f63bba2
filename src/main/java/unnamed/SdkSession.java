package unnamed;

// The signed-in UC account of the SDK (LoginHistory.historyStore): account, UC number, nicknames and the session id.
public final class SdkSession {
    public String account;
    public String gameName;
    public String ucid;
    public String nickName;
    public String lastLogin;
    public int accountState;
}
