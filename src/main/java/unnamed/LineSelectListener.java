package unnamed;

final class LineSelectListener implements SdkResultCallback {
    private LoginManager manager;

    LineSelectListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSelected(String userName, String userToken, ResultListener2 listener) {
        LoginManager.setLoginDialog(this.manager, listener);
        GameSession.userName = userName;
        GameSession.userToken = userToken;

        LoginScreen2.sendLoginRemote((byte) 0, GameSession.userName, GameSession.userToken,GameConfig.channel, GameConfig.version, GameConfig.platform, GameConfig.deviceId);

        LoginScreen2.showWaiting();
    }
}
