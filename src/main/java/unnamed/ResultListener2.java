package unnamed;

public interface ResultListener2 {
    void onResult(int code, String name, String value);
}
