/*
 * Groups public position, size, flag, counter and resource fields that other code reads and writes
 * directly. The only logic is in the constructor, which builds an 8-byte buffer with its last byte
 * set to 0x12 and wraps it in an ObjectId.
 */
package unnamed;

public final class PlayerState {
	public byte typeA;
	public byte typeB;
	private byte[] raw;
	public ObjectId codec;
	public short posX;
	public short posY;
	public byte flagsA;
	public byte flagsB;
	public boolean active;
	public short sizeX;
	public short sizeY;
	public byte kindA;
	public ResourceLoader2 slotA;
	public short offsetX;
	public short offsetY;
	public ImageHolder slotB;
	public int counter;
	public byte kindB;
	public short delay;
	public byte stateA;
	public ResourceLoader2[] slotsA;
	public ImageHolder[] slotsB;
	public short extraX;
	public short extraY;
	public ResourceLoader2[] itemsA;
	public ImageHolder[] itemsB;
	public byte levelA;
	public byte levelB;

	public PlayerState() {
		raw = new byte[8];
		raw[7] = 0x12;
		codec = new ObjectId(this.raw);
	}
}
