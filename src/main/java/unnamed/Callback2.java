package unnamed;

public interface Callback2 {
    void onEvent(SdkEvent event);
}
