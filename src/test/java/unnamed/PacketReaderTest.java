package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A server packet's payload as every handler reads it: little-endian numbers, strings as u16 length + UTF-8 + one pad byte. */
public class PacketReaderTest {

	@Test
	public void readsNumbersAndPaddedStringsInOrder() {
		PacketReader in = new PacketReader();
		in.data = new byte[] { (byte) 0xFE, (byte) 0xFF, 4, 3, 2, 1, 3, 0, (byte) 0xE5, (byte) 0x8C, (byte) 0xBA, 0x45, 7, 4, 0, ' ', 'S', '1', ' ', 0x45, 0x2A };
		assertEquals(-2, in.readShort());
		assertEquals(0x01020304, in.readInt());
		assertEquals("区", in.readString());
		assertEquals(7, in.readByte());
		assertEquals("S1", in.readString());
		assertEquals(0x2A, in.readByte());
	}
}
