package unnamed;

/** A monster template, message 0x9003 (SpriteManager.readMonsterDef). */
public final class MonsterDef {
	public int id;
	public short category;
	public byte baseAction;
	public String name;
	public short imageId;
	public short spriteId;
	public short style;
	public String title;
}
