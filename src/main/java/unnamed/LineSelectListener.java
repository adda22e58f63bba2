/*
 * Completes a login after the SDK reports a selection. It stores the check listener on the login
 * manager, saves the returned name and token in GameSession, sends a remote login with them and
 * shows a waiting indicator.
 */
package unnamed;

final class LineSelectListener implements SdkResultCallback {
    private LoginManager manager;

    LineSelectListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSelected(String userName, String userToken, AccountCheckListener listener) {
        LoginManager.setLoginDialog(this.manager, listener);
        GameSession.playerTitle = userName;
        GameSession.playerGuild = userToken;

        LoginScreen2.sendLoginRemote((byte) 0, GameSession.playerTitle, GameSession.playerGuild,Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);

        LoginScreen2.showWaiting();
    }
}
