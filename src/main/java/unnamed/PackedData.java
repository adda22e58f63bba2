/*
 * Holds public arrays for tiles, frames, labels, codes and keys, plus shared static defaults and a
 * two-byte scratch buffer; it has no behavior.
 */
package unnamed;

public final class PackedData {
	public byte[][] tileData;
	public String[][] tileNames;
	public byte[][][] frameData;
	public String[][][] frameNames;
	public byte[] flags;
	public short[] indices;
	public static String defaultName = "";
	public static String defaultTitle = "";
	public String[] labels;
	public byte[] codes;
	public String[] keys;
	public byte[] extraData;
	public static byte[] scratchBuffer = new byte[2];
}
