package unnamed;

public final class RawDataLoader extends RequestTask {
  byte[] data;

  RawDataLoader(String path, boolean isMod, byte resType) {
    super(path, isMod, resType);
    this.result = 2;
  }

  public void onStart() {
    this.setWaiting(true);
  }

  public void handleResult(byte resultType, Object result) {
    RawDataLoader t = this;

    try {
      t.data = (byte[]) result;
      t.startTimer(((byte[]) result).length);
    } catch (Exception e) {
      t.data = null;
      t.cancelRequest();
    }

  }

  public void parseResponse(byte[] rawData) {
    if (!getWaiting())
      submit((byte) 3, rawData);
    setPendingData(rawData);
  }

  public void onTimeout() {
    this.data = null;
    setSending(false);
    stopTimer();
  }

  public void onCancel() {
    RawDataLoader t = this;
    TextUtil.saveRecord(this.getKey(), t.pendingData);
    t.pendingData = null;
    t.hasPayload = false;
  }

  public boolean canSend() {
    if (this.data != null)
      return true;

    return false;
  }
}
