package unnamed;

/** An NPC template, message 0x9002 (SpriteManager.readNpcDef). */
public final class NpcDef {
	public int id;
	public short imageId;
	public short spriteId;
	public short style;
	public String name;
	public String title;
}
