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
    r.data = LogSink.convert((EventRecord) r.data);
    next.onResult(r);
  }
}
