/*
 * Wraps a LoginCallback: a successful result's JsonArray data is replaced by parsePayTypes' result
 * before forwarding, and failures pass on unchanged.
 */
package unnamed;

final class RecordDecodeHandler implements LoginCallback {
  private final LoginCallback next;

  RecordDecodeHandler(LoginCallback next) {
    this.next = next;
  }

  @Override
  public final void onResult(SdkEvent r) {
    if (!r.success) {
      next.onResult(r);
      return;
    }
    r.data = PayController.parsePayTypes((JsonArray) r.data);
    next.onResult(r);
  }
}
