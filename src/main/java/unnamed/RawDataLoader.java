/*
 * A request task that keeps fetched bytes in data. handleResult stores a byte[] result and starts
 * a timer sized by its length, and a result that is not a byte array clears data and cancels the
 * request. canSend is true only while data is held, and a timeout clears it again.
 */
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

    try {
      this.data = (byte[]) result;
      this.startTimer(((byte[]) result).length);
    } catch (Exception e) {
      this.data = null;
      this.cancelRequest();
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
    TextUtil.saveRecord(this.getKey(), this.pendingData);
    this.pendingData = null;
    this.hasPayload = false;
  }

  public boolean canSend() {
    if (this.data != null)
      return true;

    return false;
  }
}
