/*
 * Routes a login result to the screen reached through the owner's owner: on failure it shows an
 * error with the event's message, otherwise it shows that screen.
 */
package unnamed;

final class PointsLoginHandler implements LoginCallback {
    private PointsCallback owner;

    PointsLoginHandler(PointsCallback owner) {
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
