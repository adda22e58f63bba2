package unnamed;

/** Base64 decoding (standard alphabet, '=' padding) for StringCipher. */
public final class Base64Codec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] decode(String text) throws DecodeException {
        StringBuffer clean = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\r' && c != '\n' && c != ' ' && c != '\t') {
                clean.append(c);
            }
        }
        int length = clean.length();
        if (length % 4 != 0) {
            throw new DecodeException("bad base64 length");
        }
        int pad = 0;
        if (length > 0 && clean.charAt(length - 1) == '=') {
            pad++;
            if (clean.charAt(length - 2) == '=') {
                pad++;
            }
        }
        byte[] out = new byte[length / 4 * 3 - pad];
        for (int i = 0; i < length; i += 4) {
            int bits = 0;
            for (int j = 0; j < 4; j++) {
                char c = clean.charAt(i + j);
                int v = c == '=' ? 0 : ALPHABET.indexOf(c);
                if (v < 0) {
                    throw new DecodeException("bad base64 character");
                }
                bits = bits << 6 | v;
            }
            int base = i / 4 * 3;
            for (int j = 0; j < 3; j++) {
                if (base + j < out.length) {
                    out[base + j] = (byte) (bits >> (16 - 8 * j));
                }
            }
        }
        return out;
    }
}
