/*
 * One list row: built from a packet, sends its slot index to the server when tapped, and draws its
 * label, item icon and tier-coloured item name inside the parent region.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListCell implements ListCell {
	private ItemInfo2 item;
	private int slotIndex;
	public String label;
	private Region parent;

	/**
	 * Reads the int before the sprite entry, so the order must match the packet layout.
	 */
	public static ItemListCell fromPacket(final PacketReader Packet,
			final Region json) {
		final ItemListCell simpleItemCard = new ItemListCell();
		simpleItemCard.slotIndex = Packet.readInt();
		simpleItemCard.item = PacketDecoder.readSpriteEntry(Packet);
		simpleItemCard.parent = json;
		return simpleItemCard;
	}

	@Override
	public void onKey(final int index) {
		NetSender.sendSlotTap(this.slotIndex);
	}

	@Override
	public void draw(final Graphics graphics, final int scrollOffset,
			final int positionY, final boolean isActive) {
		final int positionX = this.parent.posX + 5;
		if (isActive) {
			UiHelper.clipAndDrawTiles(graphics, this.parent.posX + 2,
					positionY, this.parent.width - 4, 20);
			// Resets the clip after the highlight tiles so the text drawn next is not confined.
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.setColor(GameConfig.colorPaletteC[0]);
		}
		else {
			graphics.setColor(GameConfig.colorPaletteC[1]);
		}
		graphics.drawString(this.label, positionX, positionY, 20);
		// With a parent width of 200, the icon sits 50 px right of the label and the item name
		// starts 73 px right of the label.
		UiHelper.drawItemIcon(graphics, this.item, positionX
				+ this.parent.width / 4, positionY);
		graphics.setColor(GameConfig.colorPaletteA[this.item.tier]);
		graphics.drawString(this.item.label, positionX + 23
				+ this.parent.width / 4, positionY, 20);
	}
}
