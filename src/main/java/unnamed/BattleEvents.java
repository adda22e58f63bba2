package unnamed;

/** Battle events (-21246, -21245): a unit of the battle is put on its tile with its new hp. */
public final class BattleEvents {

	/** -21246: one unit: id, int hp, cell. */
	public static void readUnit(PacketReader pr) {
		ObjectId key = PacketDecoder.readBlock8(pr);
		int value = pr.readInt();
		placeUnit(key, PacketDecoder.readSignature(pr), value);
	}

	/** -21245: one entry of the unit list. */
	public static void placeUnit(ObjectId key, MapCell cell, int value) {
		SpriteManager sprites = SpriteManager.getInstance();
		Actor actor = sprites.findByKey(key);
		if (actor == null) {
			return;
		}
		place(actor, cell, value);
		sprites.linkSprite(actor);
	}

	static void place(Actor actor, MapCell cell, int value) {
		actor.posX = (short) ((cell.getX() << 4) + 8);
		actor.posY = (short) ((cell.getY() << 4) + 8);
		if (actor instanceof BattleSprite) {
			((BattleSprite) actor).turn(cell.getDirection());
			((BattleSprite) actor).setHp(value);
		}
	}
}
