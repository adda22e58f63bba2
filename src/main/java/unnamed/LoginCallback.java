package unnamed;

// SDK 请求的结果回调
public interface LoginCallback {
    void onResult(SdkEvent event);
}
