package unnamed;

final class LoginResultHandler implements LoginCallback {
    private PointsCallback owner;

    LoginResultHandler(PointsCallback owner) {
        this.owner = owner;
    }

    public final void onResult(SdkEvent event) {
        if (!event.success) {
            ((BaseScreen) this.owner.owner).showError("登录失败", event.msg);
        } else {
            ((BaseScreen) this.owner.owner).show();
        }
    }
}
