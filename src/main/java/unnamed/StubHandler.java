package unnamed;

public final class StubHandler extends Widget3 {
    public final void update(int code) {
    }
}
