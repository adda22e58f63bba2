/*
 * Wraps a LoginCallback: a successful result's JsonObject data is replaced by parsePayWayDetail's
 * result before forwarding, and failures pass on unchanged.
 */
package unnamed;

final class PayloadDecodeHandler implements LoginCallback {
  private final LoginCallback next;

  PayloadDecodeHandler(LoginCallback next) {
    this.next = next;
  }

  @Override
  public final void onResult(SdkEvent r) {
    if (!r.success) {
      next.onResult(r);
      return;
    }
    r.data = PayController.parsePayWayDetail((JsonObject) r.data);
    next.onResult(r);
  }
}
