/*
 * Result passed through the SDK callbacks, carrying a success flag, error code, message, payload
 * and event id. The four-argument constructor and the static factories that use it set sdkExited
 * true, except successNoExit, which clears it. The JSON constructor parses a server reply.
 */
package unnamed;

public final class SdkEvent {
    public long eventId = 0;
    public boolean success = false;
    public int errCode = 0;
    public String msg = null;
    public Object data = null;
    public boolean sdkExited;

    public SdkEvent() {
    }

    public String toString() {
        return "UCSdkEvent [id=" + eventId + ", success=" + success +
                ", errCode=" + errCode + ", msg=" + msg +
                ", data=" + data + ", sdkExited=" + sdkExited + "]";
    }

    public SdkEvent(boolean success, String msg, int errCode, Object data) {
        this.success = success;
        this.msg = msg;
        this.errCode = errCode;
        this.data = data;
        sdkExited = true;
    }

    public static SdkEvent successOf(Object data) {
        return new SdkEvent(true, "", 0, data);
    }

    public static SdkEvent paramError() {
        return new SdkEvent(false, "参数编码出错", 1, null);
    }

    public static SdkEvent invalidParam() {
        return new SdkEvent(false, "参数非法", 2, null);
    }

    public static SdkEvent notInitialized() {
        return new SdkEvent(false, "游戏SDK尚未初始化", 2, null);
    }

    public static SdkEvent networkError() {
        return new SdkEvent(false, "网络错误，请稍候重试", 3, null);
    }

    public static SdkEvent userExit(Object data) {
        return new SdkEvent(false, "user exit sdk", -1, null);
    }

    public SdkEvent(JsonObject json, long eventId) {
        // No reply: eventId is kept from the caller and the result is a network error with code 3.
        if (json == null) {
            this.eventId = eventId;
            msg = "网络连接错误,请稍候再试";
            errCode = 3;
            success = false;
            data = null;
            return;
        }
        try {
            JsonObject state = json.getJsonObject("state");
            int code = state.getInt("code");
            msg = state.getString("msg");
            // Server code 1 means success and maps to errCode 0; any other code is kept as the
            // error code, e.g. 5 gives success false and errCode 5.
            if (code == 1) {
                errCode = 0;
                success = true;
            } else {
                errCode = code;
                success = false;
            }
            this.eventId = json.getLong("id");
            data = json.get("data");
        } catch (GameException ex) {
            data = null;
            msg = "网络错误";
            errCode = -1;
            success = false;
        }
    }

    public static SdkEvent successNoExit(Object data) {
        SdkEvent sdkEvent = new SdkEvent(true, "", 0, data);
        sdkEvent.sdkExited = false;
        return sdkEvent;
    }
}
