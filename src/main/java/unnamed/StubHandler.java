/*
 * ShortcutEntry subclass whose update override ignores every code it receives.
 */
package unnamed;

public final class StubHandler extends ShortcutEntry {
    public final void update(int code) {
    }
}
