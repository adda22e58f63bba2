/*
 * On a successful SDK event, stores the SDK version string as the player name, clears the guild,
 * sends a login request of type 3 with the current config values and shows the waiting screen.
 * Failed events are ignored.
 */
package unnamed;

final class NameInputListener implements SdkEventListener {
    NameInputListener(LoginManager loginManager) {
    }

    public final void onEvent(SdkEvent event) {
        if (event.success) {
            SdkConfig.getInstance();
            GameSession.playerName = SdkConfig.getSdkVersion();
            GameSession.playerGuild = "";
            LoginScreen2.sendLoginType3((byte) 3, GameSession.playerName, GameSession.playerGuild, GameConfig.loginState,
                    GameConfig.serverRegion, GameConfig.clientVersion, GameConfig.serverShortN);
            LoginScreen2.showWaiting();
        }
    }
}
