/*
 * Abstract base for scene controllers. Each constructor call stores the new object as the shared
 * instance, so getInstance returns the most recently constructed one, or null before any exists.
 */
package unnamed;

public abstract class SceneController extends StateBehavior {
    private static SceneController instance;
    public DataCache stage;

    public abstract void switchView(int index);

    public abstract void handleInput(int key);

    public abstract void setVolume(short volume);

    public abstract void pause();

    public abstract void resume();

    public abstract void exit();

    public abstract void handlePointers(PointerState[] pointerStates);

    public abstract boolean handlePacket(PacketReader packetReader);

    public SceneController() {
        instance = this;
    }

    public static SceneController getInstance() {
        return instance;
    }
}
