/*
 * Converts between Java values and little-endian byte arrays. Strings are framed as a two-byte
 * length, the UTF-8 bytes and one trailing byte. The read methods take an explicit start index and
 * keep no position, so callers advance their own offset.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ByteCodec {
	/**
	 * The low byte comes first, so bytes {0x34, 0x12} give 0x1234. The high byte keeps its sign,
	 * so {0x00, 0xFF} gives -256.
	 */
	public static short readShort(int idx, final byte[] buf) {
		final byte b1 = buf[idx++];
		final byte b = buf[idx];
		return (short) (b << 8 | (b1 & 0xFF));
	}

	public static byte[] encodeString(final String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {
		}
		// Two bytes hold the length prefix and one holds the trailing byte, so a 3-byte UTF-8
		// string yields a 6-byte array.
		final byte[] arr = new byte[bytes.length + 2 + 1];
		System.arraycopy(shortToBytes((short) bytes.length), 0, arr, 0, 2);
		System.arraycopy(bytes, 0, arr, 2, bytes.length);
		arr[arr.length - 1] = 69;
		return arr;
	}

	/**
	 * Reads only the length prefix and the payload, not the trailing byte that encodeString
	 * appends, so moving past such a string takes len + 3 bytes. Any failure, such as the negative
	 * length produced by a prefix above 32767, yields "..." instead of an exception.
	 */
	public static String readString(int idx, final byte[] buf) {
		final short len = readShort(idx, buf);
		idx += 2;
		String str = null;
		try {
			final byte[] dst = new byte[len];
			System.arraycopy(buf, idx, dst, 0, len);
			str = new String(dst, 0, len, "UTF-8");
			str = str.trim();
		} catch (Exception ex) {} finally {
			if (str == null) {
				str = "...";
			}
		}
		return str;
	}

	public static byte[] shortToBytes(final short s) {
		final byte[] bs = new byte[2];
		bs[0] = (byte) s;
		bs[1] = (byte) (s >> 8);
		return bs;
	}

	public static byte[] byteToBytes(final byte b) {
		final byte[] bs = new byte[1];
		bs[0] = b;
		return bs;
	}

	/**
	 * Writes the lowest byte first, so 0x01020304 becomes {4, 3, 2, 1}; readInt reverses this.
	 */
	public static byte[] intToBytes(int n) {
		final byte[] arr = new byte[4];
		for (int i = 0; i < arr.length; ++i) {
			final byte b = new Integer(n & 0xFF).byteValue();
			arr[i] = b;
			n >>= 8;
		}
		return arr;
	}

	public static int readInt(int idx, final byte[] data) {
		return 0 | (data[idx++] & 0xFF) | (data[idx++] & 0xFF) << 8 | (data[idx++] & 0xFF) << 16 | (data[idx] & 0xFF) << 24;
	}

	public static byte[] longToBytes(final long n) {
		final byte[] arr = new byte[8];
		for (int i = 0; i < arr.length; ++i) {
			arr[i] = 0;
		}
		return arr;
	}
}
