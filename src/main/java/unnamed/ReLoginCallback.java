package unnamed;

final class ReLoginCallback implements LoginCallback {

    private LoginInfo info;

    ReLoginCallback(LoginInfo loginInfo) {
        this.info = loginInfo;
    }

    public final void onResult(SdkEvent event) {
        if (!event.success) {
            ((BaseScreen) info.screen).showError("\u91cd\u767b\u5f55\u5931\u8d25", event.msg);
            return;
        }
        RechargeScreen3.open(info.screen, info.account, info.password, info.server);
    }

}
