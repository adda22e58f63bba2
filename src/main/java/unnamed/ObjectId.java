package unnamed;

/** An object id (handle) of 8 bytes as the server sends it; byte 7 is the object's kind. */
public class ObjectId {
    private final byte[] data;

    public ObjectId(byte[] data) {
        this.data = data;
    }

    public final byte getKind() {
        return this.data[7];
    }

    public final void setKind(byte kind) {
        this.data[7] = kind;
    }

    public final boolean matches(ObjectId other) {
        return other != null && UiHelper.arraysEqual(this.data, other.data);
    }

    public final byte[] toByteArray() {
        byte[] copy = new byte[8];
        System.arraycopy(this.data, 0, copy, 0, 8);
        return copy;
    }
}
