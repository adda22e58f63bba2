package unnamed;

/** Thrown by Base64Codec.decode for text that is not Base64. */
public final class DecodeException extends Exception {
    public DecodeException(final String s) {
        super(s);
    }
}
