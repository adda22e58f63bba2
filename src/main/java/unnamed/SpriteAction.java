package unnamed;

/** One queued action of a battle sprite: 1 walk, 2 stop, 3 jump, 4 skill, 5 reset (SpriteManager.queueMove/queueSkillAction). */
public final class SpriteAction {
	public byte type;
	public MapCell cell;
	public short value;
	public int skillId;
	public SkillCastData skillData;
	public ObjectId targetKey;
	public byte effectType;
	public byte effectLevel;
}
