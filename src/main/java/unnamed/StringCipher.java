/*
 * Byte scrambler whose decryptString is used by ConfigLoader on the config text. A message is laid
 * out as a 4-byte header, a 4-byte random seed, the body XORed with a rolling key of 8 ints, and
 * two check bytes. Key material comes from two 16-entry string tables, each entry turned into an
 * int by xorDecode, Base64 decoding and bytesToInt. The first 8 ints start the rolling key, and
 * the last 8 are added to it every 8 bytes together with the seed bytes. encrypt uses table B;
 * decryptA and decryptB pick a table; decryptString Base64-decodes first and then uses table B.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class StringCipher {
    private static String key = "\0";
    /**
     * Sixteen entries per table: toKeyInts turns them into ints, and the first eight start key1
     * while the last eight form key2.
     */
    private static String[] keyTableA = {"0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061",
            "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061"};
    private static String[] keyTableB = {"0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061",
            "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061", "0065006500610061"};

    /**
     * Reads src in groups of four decimal digits, parses each group as a char code and XORs it
     * with the key, cycling through the key; a trailing partial group is ignored. A 16-character
     * entry therefore yields 4 chars.
     */
    private static String xorDecode(String src, String key) {
        String dst = "";
        char[] buffer = new char[src.length() / 4];
        int keyIndex = 0;
        for (int i = 0; i < src.length() / 4; i++) {
            if (keyIndex == key.length()) {
                keyIndex = 0;
            }
            buffer[i] = (char) (((char) Integer.parseInt(src.substring(i << 2, (i << 2) + 4))) ^ key.charAt(keyIndex));
            keyIndex++;
        }
        for (int i = 0; i < src.length() / 4; i++) {
            dst = new StringBuffer(String.valueOf(dst)).append(buffer[i]).toString();
        }
        return dst;
    }

    private static int[] toKeyInts(String[] keyTable) {
        int[] result = new int[keyTable.length];
        for (int i = 0; i < keyTable.length; i++) {
            // Each entry is passed through xorDecode, prefixed with "AAAA" and Base64-decoded;
            // bytesToInt turns the first four decoded bytes into the int.
            String encoded = new StringBuffer("AAAA").append(xorDecode(new StringBuffer("").append(keyTable[i]).toString(), key)).append("").toString();
            byte[] decoded = null;
            try {
                decoded = Base64Codec.decode(encoded);
            } catch (DecodeException e) {
                e.printStackTrace();
            }
            result[i] = bytesToInt(decoded);
        }
        return result;
    }

    private static int bytesToInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian: the bytes {0,0,1,2} give 258. Masking with 0xFF stops negative bytes
            // from sign-extending.
            result = (result << 8) | (bytes[i] & 0xFF);
        }
        return result;
    }

    public static byte[] encrypt(String text) {
        try {
            byte[] textBytes = text.getBytes("UTF-8");
            int[] keys = toKeyInts(keyTableB);
            int textLen = textBytes.length;
            int[] key1 = new int[8];
            System.arraycopy(keys, 0, key1, 0, 8);
            int[] key2 = new int[8];
            System.arraycopy(keys, 8, key2, 0, 8);
            byte[] buffer = new byte[8];
            // The seed comes from the clock, so encrypting the same text at different times gives
            // different output.
            Random random = new Random(System.currentTimeMillis());
            int randomInt = random.nextInt();
            buffer[0] = (byte) (randomInt >> 24);
            buffer[1] = (byte) (randomInt >> 16);
            buffer[2] = (byte) (randomInt >> 8);
            buffer[3] = (byte) randomInt;
            // Bytes 4..7 are derived from bytes 0..3 by fixed offsets, so only the first four are
            // stored; decryptWithKeys rebuilds the other four the same way.
            buffer[4] = (byte) ((buffer[0] + 87) % 256);
            buffer[5] = (byte) ((buffer[1] + 29) % 256);
            buffer[6] = (byte) ((buffer[2] + 171) % 256);
            buffer[7] = (byte) ((buffer[3] + 148) % 256);
            byte[] result = new byte[textLen + 10];
            // Fixed header; decryptWithKeys recognises a message by its first three bytes.
            result[0] = 109;
            result[1] = 57;
            result[2] = 48;
            result[3] = 5;
            result[4] = buffer[0];
            result[5] = buffer[1];
            result[6] = buffer[2];
            result[7] = buffer[3];
            int checksum = 0;
            // Every 8 plaintext bytes, starting before the first byte, each key1 slot advances by
            // its key2 slot plus its seed byte, mod 256. Byte i is then XORed with slot i % 8.
            // With textLen 10, the key steps at i = 0 and i = 8.
            for (int i = 0; i < textLen; i++) {
                if (i % 8 == 0) {
                    key1[0] = (key1[0] + key2[0] + buffer[0]) % 256;
                    key1[1] = (key1[1] + key2[1] + buffer[1]) % 256;
                    key1[2] = (key1[2] + key2[2] + buffer[2]) % 256;
                    key1[3] = (key1[3] + key2[3] + buffer[3]) % 256;
                    key1[4] = (key1[4] + key2[4] + buffer[4]) % 256;
                    key1[5] = (key1[5] + key2[5] + buffer[5]) % 256;
                    key1[6] = (key1[6] + key2[6] + buffer[6]) % 256;
                    key1[7] = (key1[7] + key2[7] + buffer[7]) % 256;
                }
                int byteVal = textBytes[i] & 0xFF;
                result[i + 8] = (byte) (byteVal ^ key1[i % 8]);
                // checksum is the XOR of all plaintext bytes; it is stored twice in the last two
                // bytes, masked with key1[0] and key1[1].
                checksum ^= byteVal;
            }
            result[textLen + 8] = (byte) (0xFF & (checksum ^ key1[0]));
            result[textLen + 8 + 1] = (byte) (0xFF & (checksum ^ key1[1]));
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptA(byte[] data) {
        return decryptWithKeys(data, keyTableA);
    }

    public static String decryptB(byte[] data) {
        return decryptWithKeys(data, keyTableB);
    }

    /**
     * Takes Base64 text and returns plain text decrypted with table B, or null if the Base64
     * decoding fails.
     */
    public static String decryptString(String text) {
        try {
            byte[] decoded;
            decoded = Base64Codec.decode(text);
            return decryptWithKeys(decoded, keyTableB);
        } catch (DecodeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works on the caller's array in place, because buffer and original are the same array. When
     * data has at least 10 bytes and starts with the three header bytes, the seed is read from
     * bytes 4..7 and the same rolling key as encrypt is replayed over the body. In every case
     * bytes 8..length-3 are returned as UTF-8; without the header they are returned unchanged.
     */
    private static String decryptWithKeys(byte[] data, String[] keyTable) {
        String result = "";
        byte[] original = data;
        byte[] buffer = data;
        int[] keys = toKeyInts(keyTable);
        if (buffer != null) {
            int dataLen = buffer.length;
            if (dataLen >= 10 && buffer[0] == 'm' && buffer[1] == '9' && buffer[2] == '0') {
                int[] key1 = new int[8];
                System.arraycopy(keys, 0, key1, 0, 8);
                int[] key2 = new int[8];
                System.arraycopy(keys, 8, key2, 0, 8);
                byte[] decryptKey = new byte[8];
                decryptKey[0] = buffer[4];
                decryptKey[1] = buffer[5];
                decryptKey[2] = buffer[6];
                decryptKey[3] = buffer[7];
                decryptKey[4] = (byte) ((decryptKey[0] + 87) % 256);
                decryptKey[5] = (byte) ((decryptKey[1] + 29) % 256);
                decryptKey[6] = (byte) ((decryptKey[2] + 171) % 256);
                decryptKey[7] = (byte) ((decryptKey[3] + 148) % 256);
                // Stops two bytes short of the end, so the check bytes are never XORed.
                for (int i = 8; i < dataLen - 2; i++) {
                    if (i % 8 == 0) {
                        key1[0] = (key1[0] + key2[0] + decryptKey[0]) % 256;
                        key1[1] = (key1[1] + key2[1] + decryptKey[1]) % 256;
                        key1[2] = (key1[2] + key2[2] + decryptKey[2]) % 256;
                        key1[3] = (key1[3] + key2[3] + decryptKey[3]) % 256;
                        key1[4] = (key1[4] + key2[4] + decryptKey[4]) % 256;
                        key1[5] = (key1[5] + key2[5] + decryptKey[5]) % 256;
                        key1[6] = (key1[6] + key2[6] + decryptKey[6]) % 256;
                        key1[7] = (key1[7] + key2[7] + decryptKey[7]) % 256;
                    }
                    buffer[i] ^= key1[i % 8];
                }
            }
        }
        try {
            result = new String(original, 8, original.length - 10, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
