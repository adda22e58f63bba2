/*
 * On a failed re-login, shows an error with the event message on the owner screen; on success,
 * reopens RechargeScreen3 with the saved texts and request index.
 */
package unnamed;

final class ReLoginCallback implements LoginCallback {

    private ResponseHandler info;

    ReLoginCallback(ResponseHandler loginInfo) {
        this.info = loginInfo;
    }

    public final void onResult(SdkEvent event) {
        if (!event.success) {
            ((BaseScreen) info.owner).showError("\u91cd\u767b\u5f55\u5931\u8d25", event.msg);
            return;
        }
        RechargeScreen3.open(info.owner, info.primaryText, info.secondaryText, info.requestIndex);
    }

}
