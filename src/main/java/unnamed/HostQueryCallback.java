/*
 * Handles the host.query reply for SdkManager. Unparsable host URLs are reported as a network
 * error. Otherwise an existing SDK version is reported as success, and a missing one starts the
 * si.apply request.
 */
package unnamed;

final class HostQueryCallback implements LoginCallback {
    private SdkManager owner;

    HostQueryCallback(final SdkManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(final SdkEvent event) {
        if (!this.owner.parseHostUrls(event)) {
            SdkManager.getListener(this.owner).onResult(SdkEvent.networkError());
            return;
        }
        if (SdkCoreStore.getSdkVersion() != null) {
            SdkManager.getListener(this.owner).onResult(SdkEvent.successOf(null));
        }
        else {
            this.owner.requestSiApply();
        }
    }
}
