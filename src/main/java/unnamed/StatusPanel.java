/*
 * Character stats panel with four tabs: attack, magic, defense and status. For tabs 0 to 2, paint
 * passes this object, as the ItemRenderer, to a layout loaded from 207.mf together with state. The
 * draw methods read live values from GameContext's stats and pick what to draw from the info
 * array, whose first entry is an item type and second a sub-index. Tab 3 hands painting, touches
 * and packets to a BuffListPanel. tab and state.mode are always set together, in the constructor
 * and in onAction. Touches inside the panel go first to the tab menu, which is built lazily during
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色状态面板界面。
 */
public final class StatusPanel implements SelectListener, ItemRenderer {
	/**
	 * 面板的触摸命中区域。
	 */
	private HitRegionMap magic;

	/**
	 * 选项卡菜单框对象。
	 */
	private ScrollableMenu menu;

	/**
	 * 面板布局渲染器。
	 */
	private MapRenderer sprites;

	/**
	 * 渲染状态，mode 为当前选项卡索引。
	 */
	private StatValues state;

	/**
	 * 列表项图标。
	 */
	private Image[] icons;

	/**
	 * 选项卡标题文本数组。
	 */
	private String[] tabNames = {"攻击", "魔法", "防御", "状态" };

	/**
	 * 当前选项卡索引。
	 */
	private int tab;

	/**
	 * 状态选项卡的子面板。
	 */
	private BuffListPanel panel;

	/**
	 * 构造函数，初始化界面渲染器并按职业选择初始选项卡。
	 */
	StatusPanel() {
		this.sprites = new MapRenderer("mf", "207.mf");
		this.state = new StatValues();
		this.magic = new HitRegionMap(this.sprites, 7, 0, 0);
		// The name is compared with == against the literal 法师, so only the same string instance
		// opens the panel on tab 1 (magic); anything else opens on tab 0.
		if ("法师" == UiHelper
				.getProfessionName(GameContext.getInstance().profession))
			this.tab = 1;
		else
			this.tab = 0;
		// state.mode must mirror tab because paint reads mode while the draw methods read tab.
		this.state.mode = (short) this.tab;
		this.icons = ImageBank.getTabImages();
		this.panel = new BuffListPanel();
	}

	/**
	 * 绘制面板；状态选项卡交由子面板绘制。
	 */
	public final void paint(Graphics graphics) {
		// Tabs 0 to 2 use the layout renderer; mode 3, the status tab, is drawn entirely by the
		// sub-panel.
		if (this.state.mode < 3) {
			this.sprites.render(graphics, this, this.state);
		} else {
			panel.paint(graphics);
		}
	}

	/**
	 * 处理触摸事件；点在面板区域内时消耗事件。
	 */
	public final boolean handleInput(PointerState pointer) {
		short x = pointer.startPos[0];
		short y = pointer.startPos[1];
		short x2 = x;
		// A touch outside the panel's hit area is left unconsumed for other handlers.
		if (!this.magic.containsPoint(x2, y))
			return false;
		// Forwarding: menu takes priority;
		// if not consumed, forward to panel based on mode
		if (!this.menu.handleTouch(pointer) && this.state.mode == 3) {
			this.panel.handleInput(pointer);
		}
		// Any touch inside the area counts as consumed, whether or not the menu or sub-panel used
		// it.
		return true;
	}

	/**
	 * 选择按钮回调，切换选项卡状态索引。
	 */
	public final void onAction(PointerState pointer, byte action, int arg) {
		// The new tab is the menu index under the touch start point; later paints and draw calls
		// follow it through tab and state.mode.
		this.tab = this.menu.indexAt(pointer.startPos[0],
				pointer.startPos[1]);
		this.state.mode = (short) this.tab;
	}

	/**
	 * 绘制列表项图标和选项卡菜单。
	 */
	public final void drawItem(Graphics graphics, short x, short y, short dx,
			short dy, int[] info) {
		int px = x + dx;
		int py = y + dy;
		// Tab-based icon selection with default
		if (this.tab == 0) {
			if (info[0] == 1) {
				if (info[1] != 0)
					graphics.drawImage(this.icons[1], px, py, 0);
				else
					graphics.drawImage(this.icons[0], px, py, 0);
			}
		} else if (this.tab == 1) {
			if (info[0] == 1) {
				if (info[1] == 4 || info[1] == 5 || info[1] == 6)
					graphics.drawImage(this.icons[1], px, py, 0);
				else
					graphics.drawImage(this.icons[0], px, py, 0);
			}
		} else if (this.tab == 2) {
			if (info[0] == 1) {
				if (info[1] == 4)
					graphics.drawImage(this.icons[1], px, py, 0);
				else if (info[1] == 5)
					graphics.drawImage(this.icons[1], px, py, 0);
				else if (info[1] == 7)
					graphics.drawImage(this.icons[1], px, py, 0);
				else
					graphics.drawImage(this.icons[0], px, py, 0);
			}
		}

		// ITEM_TYPE_2: decorations
		if (info[0] == 2) {
			// Anchor 3 is Graphics.HCENTER | VCENTER, so sub-index 0 is centred on the point,
			// while 1 and 2 draw corner variants 0 and 1.
			switch (info[1]) {
			case 0:
				graphics.drawImage(ImageBank.getXianImage(), px, py, 3);
				return;
			case 1:
				UiHelper.drawPanelCorner(graphics, px, py, 0);
				return;
			case 2:
				UiHelper.drawPanelCorner(graphics, px, py, 1);
				return;
			}
			// Type 2 items stop here whatever their sub-index, so they never reach the menu
			// branch.
			return;
		}
		// ITEM_TYPE_5: sub-menu tab drawing
		if (info[0] == 5) {
			// The menu is created once, on the first type 5 item. It reports tab choices to this
			// panel and is set as the status sub-panel's listener.
			if (this.menu == null) {
				this.menu = new ScrollableMenu(this.tabNames);
				this.menu.setListener(this);
				this.panel.setListener(this.menu);
			}
			// Sub-index 1 draws the menu with style 0 and 2 with style 1; other values draw
			// nothing.
			if (info[1] == 1) {
				this.menu.draw(graphics, (short) px, (short) py, (short) 0);
			} else if (info[1] == 2) {
				this.menu.draw(graphics, (short) px, (short) py, (short) 1);
			}
		}
	}

	/**
	 * 绘制子菜单框。
	 */
	public final void drawItemExt(Graphics graphics, short x, short y, short dx,
			short dy, short width, short height, int[] info) {
		int px, py;
		// Type 1 items get frame style 0 and type 3 get style 1; other types draw no frame.
		if (info[0] == 1) {
			px = x + dx;
			py = y + dy;
			// ITEM_TYPE_1: tab frame selection
			UiHelper.drawFrame(graphics, px, py, width, height, 0);
		} else if (info[0] == 3) {
			px = x + dx;
			py = y + dy;
			// ITEM_TYPE_3: tab frame selection
			UiHelper.drawFrame(graphics, px, py, width, height, 1);
		}
	}

	/**
	 * 绘制标签菜单项。
	 */
	public final void drawTextBlock(Graphics graphics, String[] texts, short x,
			short y, short dx, short dy, short width, short height, int extra1,
			int extra2, int extra3, int extra4, int[] info) {
		int left = x + dx;
		int top = y + dy;
		// Tab-based text block rendering
		switch (this.tab) {
		// Tab0: 攻击  attack info
		case 0:
			if (info[0] == 1) {
				// ITEM_TYPE_1: draw label + value
				left = UiHelper.drawTextWithStyle(graphics, texts[0],
						left, top, 0);
				// left becomes the position returned after drawing the label, so the value follows
				// it, and top drops 2 pixels.
				top += 2;
				switch (info[1]) {
				case 2:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getAttackBonus(), left, top, (byte) 4);
					return;
				case 3:
					UiHelper.drawDotNumber(graphics, GameContext
							.getInstance().getStats().getSharedPercent(), left, top, (byte) 4);
					return;
				case 4:
					// The ratio is split into whole and hundredths parts, e.g. 1234 gives 12 and
					// 34; a negative ratio such as -1234 gives -12 and -34, since Java division
					// truncates toward zero.
					UiHelper.drawSignedTriple(graphics,
							GameContext.getInstance().getStats().getAttackRatio() / 100,
							GameContext.getInstance().getStats().getAttackRatio() % 100, left, top,
							(byte) 4);
					return;
				case 6:
					UiHelper.drawSignedTriple(graphics,
							GameContext.getInstance().getStats().getSharedRatio() / 100,
							GameContext.getInstance().getStats().getSharedRatio() % 100, left, top,
							(byte) 4);
					return;
				case 0:
					UiHelper.drawPairNumbers(graphics, GameContext.getInstance()
							.getStats().getAttackMin(), GameContext.getInstance().getStats().getAttackMax(), left, top,
							(byte) 4);
					return;
				case 1:
					// Attack speed is stored in tenths, e.g. 15 gives 1 and 5.
					UiHelper.drawTimesNumber(graphics, GameContext.getInstance()
							.getStats().getAttackSpeed() / 10, GameContext.getInstance().getStats().getAttackSpeed() % 10,
							left, top, (byte) 4);
					return;
				case 5:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getAttackExtra(), left, top, (byte) 4);
					return;
				case 7:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getSharedBonus(), left, top, (byte) 4);
					return;
				case 8:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getAttackSpecial(), left, top, (byte) 4);
					return;
				}
				// An unlisted sub-index leaves only the label drawn.
				return;
			}
			// Type 2 items are headers that show this tab's own name in style 1.
			if (info[0] == 2) {
				// ITEM_TYPE_2: draw centered tab label
				left = UiHelper.drawTextWithStyle(graphics,
						this.tabNames[0], left, top, 1);
				return;
			}
			// No case handles tab 3, which matches paint never using the renderer on the status
			// tab.
			break;
		// Tab1: 魔法  magic info
		case 1:
			if (info[0] == 1) {
				// ITEM_TYPE_1: draw label + value
				left = UiHelper.drawTextWithStyle(graphics, texts[0],
						left, top, 0);
				top += 2;
				switch (info[1]) {
				case 0:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicBase(), left, top, (byte) 4);
					return;
				case 1:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicBonus(), left, top, (byte) 4);
					return;
				case 2:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicPower(), left, top, (byte) 4);
					return;
				case 3:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicExtra(), left, top, (byte) 4);
					return;
				case 4:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicSpecial(), left, top, (byte) 4);
					return;
				case 5:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicPlus(), left, top, (byte) 4);
					return;
				case 6:
					UiHelper.drawDotNumber(graphics, GameContext
							.getInstance().getStats().getSharedPercent(), left, top, (byte) 4);
					return;
				case 7:
					UiHelper.drawSignedTriple(graphics,
							GameContext.getInstance().getStats().getMagicRatio() / 100,
							GameContext.getInstance().getStats().getMagicRatio() % 100, left, top,
							(byte) 4);
					return;
				case 8:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicLimit(), left, top, (byte) 4);
					return;
				case 9:
					UiHelper.drawSignedTriple(graphics,
							GameContext.getInstance().getStats().getSharedRatio() / 100,
							GameContext.getInstance().getStats().getSharedRatio() % 100, left, top,
							(byte) 4);
					return;
				case 10:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getSharedBonus(), left, top, (byte) 4);
					return;
				case 11:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getMagicTotal(), left, top, (byte) 4);
					return;
				}
				return;
			}
			if (info[0] == 2) {
				// ITEM_TYPE_2: draw centered tab label
				left = UiHelper.drawTextWithStyle(graphics,
						this.tabNames[1], left, top, 1);
				return;
			}
			break;
		// Tab2: 防御  defense/resistance info
		case 2:
			if (info[0] == 1) {
				// ITEM_TYPE_1: draw label + value
				left = UiHelper.drawTextWithStyle(graphics, texts[0],
						left, top, 0);
				top += 2;
				switch (info[1]) {
				case 1:
					UiHelper.drawDotNumber(graphics, GameContext
							.getInstance().getStats().getDefensePercent(), left, top, (byte) 4);
					return;
				case 2:
					UiHelper.drawDotNumber(graphics, GameContext
							.getInstance().getStats().getResistPercent(), left, top, (byte) 4);
					return;
				case 3:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefenseBonus(), left, top, (byte) 4);
					return;
				case 4:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefensePower(), left, top, (byte) 4);
					return;
				case 5:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefenseExtra(), left, top, (byte) 4);
					return;
				case 0:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefenseBase(), left, top, (byte) 4);
					return;
				case 6:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefenseSpecial(), left, top, (byte) 4);
					return;
				case 7:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefensePlus(), left, top, (byte) 4);
					return;
				case 8:
					UiHelper.drawSignedTriple(graphics,
							GameContext.getInstance().getStats().getDefenseRatio() / 100,
							GameContext.getInstance().getStats().getDefenseRatio() % 100, left, top,
							(byte) 4);
					return;
				case 9:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefenseLimit(), left, top, (byte) 4);
					return;
				case 10:
					UiHelper.drawSignedTriple(graphics,
							GameContext.getInstance().getStats().getResistRatio() / 100,
							GameContext.getInstance().getStats().getResistRatio() % 100, left, top,
							(byte) 4);
					return;
				case 11:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getResistBase(), left, top, (byte) 4);
					return;
				case 12:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getResistBonus(), left, top, (byte) 4);
					return;
				case 13:
					UiHelper.drawSign(graphics, GameContext.getInstance().getStats()
							.getDefenseTotal(), left, top, (byte) 4);
					return;
				}
				return;
			}
			if (info[0] == 2) {
				// ITEM_TYPE_2: draw centered tab label
				left = UiHelper.drawTextWithStyle(graphics,
						this.tabNames[2], left, top, 1);
			}
		}
	}

	/**
	 * 将指定类型的数据包转交状态子面板处理。
	 */
	public final void onPacket(PacketReader packet) {
		short msgType;
		// Only message type -23807 is handled, by passing it to the status sub-panel; all other
		// packets are ignored here.
		if ((msgType = packet.getMsgType()) == -23807) {
			this.panel.onPacket(packet);
		}
	}
}
