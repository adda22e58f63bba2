/*
 * Handles the si.apply reply for SdkManager. The si string is stored in SdkCoreStore and success
 * is reported to the manager's listener; a JSON read failure is logged and reported with code 3.
 */
package unnamed;

final class SiFetchCallback implements LoginCallback {
    private SdkManager owner;

    SiFetchCallback(final SdkManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(final SdkEvent event) {
        final JsonObject data = (JsonObject)event.data;
        try {
            SdkCoreStore.storeSdkData(data.getString("si"));
        }
        catch (GameException e) {
            SdkManager.getLog().log(0, "method=fetchSI`json decode failed!");
            SdkManager.getListener(this.owner).onResult(new SdkEvent(false, "\u521d\u59cb\u5316SDK\u5931\u8d25", 3, null));
            return;
        }
        SdkManager.getListener(this.owner).onResult(new SdkEvent(true, "", 0, null));
    }
}
