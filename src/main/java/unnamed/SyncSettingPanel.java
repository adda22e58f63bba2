/*
 * A settings screen for data synchronisation: one flow-plan row plus four rows (range, hostile,
 * friendly, team) whose choices are read from and written to ShopPacket's static state. While
 * painting, the renderer calls drawItem, drawTextBlock and drawItemExt on this object; those
 * callbacks record the list origin, size and tip anchor, and create the buttons, scroll bar and
 * close button. The pointer and key handlers then rely on those recorded values. currentState
 * drives the flow: 0 list, 1 row option popup, 2 flow-plan popup, 3 preset confirmation, 4 reset
 * confirmation, with dialog answers arriving in onResult.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;

public final class SyncSettingPanel extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, ProgressListener, DialogCallback {

	private final String[] syncRangeNames = new String[] { "同步范围", "敌对玩家", "友善玩家", "队友" };
	/**
	 * Each inner array belongs to the row at the same index in syncRangeNames, and the byte choice
	 * stored in ShopPacket indexes it, so an enemy choice of 1 shows "不关注".
	 */
	private final String[][] syncOptionNames = new String[][] { { "大", "中", "小" }, { "关注", "不关注", "不同步" }, { "关注", "不关注", "不同步" }, { "关注", "不关注", "不同步" } };

	/**
	 * Indexed by ShopPacket.flowIndex; the last entry, index 4, is the custom plan that onAction
	 * switches to when a single row is edited away from a preset.
	 */
	private final String[] flowNames = new String[] { "最高", "高", "标准", "低", "自定义" };
	/**
	 * Kept parallel to flowNames; layoutTip shows the entry for the popup's highlighted plan.
	 */
	private final String[] flowDescriptions = new String[] { "最大距离同步的所有玩家的所有行为数据，保证最大的同步性，但会造成大量的流量消耗。",
			"中距离内同步所有玩家的所有行为数据，会产生较大的流量消耗。",
			"标准配置，最大距离同步大部分玩家的大部分行为数据，产生的流量消耗较小。",
			"只同步小范围内少部分重要玩家的重要行为数据，只产生很小的流量消耗。", "您可以按照自己的习惯和喜好针对具体选项进行设置，适合熟练的玩家。" };

	private final String[] optionTips = new String[] { "设置同步范围的大小", "设置敌对玩家的同步方案", "设置友善玩家的同步方案", "设置自己队友的同步方案" };

	/**
	 * Recorded by drawItemExt kind 4 and used to hit-test rows and to place popups and the tip
	 * box.
	 */
	private int originX, originY, width, height;
	private ScrollableMenu iconPainter;
	private StateBehavior listener;
	private MapRenderer renderer;
	private StatValues frame;

	private int selectedIndex, scrollOffset, visibleCount;
	/**
	 * lastSelected starts at 99 so the first tap on any row only selects it, and a second tap on
	 * the same row opens its popup. anchorX/anchorY come from drawItem kind 4/1.
	 */
	private int lastSelected = 99, anchorX, anchorY, hitY;
	/**
	 * Region kind from hitMapper at press time: 1 list, 2 scroll bar, -1 nothing; reset to 0 after
	 * each tap.
	 */
	private int hitType;

	/**
	 * -1 nothing selected, 0 the flow-plan title row, 1 one of the sync rows.
	 */
	private byte selectState;
	private boolean clickPending;

	private HitRegionMap hitMapper;

	private ChoiceList popup;
	private CloseButton confirmDialog;
	private ImageButton backButton, resetButton;

	private RichTextView tipBox;
	private ScrollBar flowPanel;

	public SyncSettingPanel(StateBehavior listener, ScrollableMenu iconPainter, MapRenderer renderer, StatValues frame, HitRegionMap hitMapper) {
		this.listener = listener;
		this.iconPainter = iconPainter;
		this.renderer = renderer;
		this.frame = frame;
		// Setting the inherited state to 0 first makes reload clear the selection.
		currentState = 0;
		reload();
		this.hitMapper = hitMapper;
	}

	/**
	 * Only clears the selection in the list state, so a reload during a popup or dialog keeps it.
	 */
	public void reload() {
		if (currentState == 0) {
			selectedIndex = -1;
			selectState = -1;
		}
	}

	public void paint(Graphics g) {
		SceneController sc = GameLoop.getInstance();
		if (sc.currentState == 1) {
			ShopPacket.reset();
		}
		// The renderer draws the layout through this object's callbacks, so popups and the tip box
		// are painted on top afterwards.
		renderer.render(g, this, frame);
		switch (currentState) {
		case 0:
			break;
		case 1:
			popup.paint(g);
			break;
		case 2:
			if (tipBox != null) {
				tipBox.paint(g);
			}
			popup.paint(g);
			break;
		case 3:
			break;
		case 4:
			break;
		}
	}

	// 根据类型获取当前的同步状态
	private static byte mapFlowLevel(byte flowIdx) {
		switch (flowIdx) {
		case 0:
			return ShopPacket.getRangeChoice();
		case 1:
			return ShopPacket.getEnemyChoice();
		case 2:
			return ShopPacket.getFriendChoice();
		case 3:
			return ShopPacket.getTeamChoice();
		default:
			return -1;
		}
	}

	/**
	 * Key -22 leaves the screen from the list state and closes the popup in states 1 and 2.
	 */
	public void onKey(int key) {
		switch (currentState) {
		case 0:
			switch (key) {
			case -22:
				listener.accept(this);
				break;
			}
			break;
		case 1:
			switch (key) {
			case -22:
				popup = null;
				currentState = 0;
				break;
			}
			break;
		case 2:
			switch (key) {
			case -22:
				popup = null;
				currentState = 0;
				break;
			}
			// Runs after every key in state 2, so once the popup is closed the tip box is cleared
			// too.
			layoutTip();
			break;
		}
	}

	private void layoutTip() {
		// Height is totalLines × font height + 10, then clamped to end 10 px above the screen
		// bottom: 4 lines at 20 px give 90, and with posY 200 on a 280 px screen the height
		// becomes 70.
		if (popup == null || popup.selectedIndex > flowDescriptions.length - 1) {
			tipBox = null;
			return;
		}
		tipBox = new RichTextView(null, (short) anchorX, (short) anchorY, (short) width, (short) height, true, false);
		tipBox.addText(flowDescriptions[popup.selectedIndex]);
		tipBox.layoutLines();
		tipBox.height = (short) (tipBox.totalLines * TextUtil.font.getHeight() + 10);
		if (tipBox.posY + tipBox.height > GameConfig.screenHeight - 10) {
			tipBox.height = (short) (GameConfig.screenHeight - 10 - tipBox.posY);
		}
	}

	public void onPacket(PacketReader pr) {
	}

	public void onPointer(PointerState ps) {
		// The close button gets the first chance at every touch.
		if (confirmDialog != null && confirmDialog.handleTouch(ps)) {
			return;
		}
		switch (currentState) {
		case 0:
			break;
		case 1:
		case 2:
			// The popup may have changed its highlighted entry, so the description box is rebuilt.
			if (popup.onPointer(ps)) {
				layoutTip();
				return;
			}
			if (backButton != null && backButton.handleTouch(ps)) {
				return;
			}
			break;
		case 3:
			return;
		case 4:
			return;
		}
		if (currentState != 0) {
			return;
		}
		// The region is taken from the gesture's start point, and clickPending keeps later move
		// and tap events tied to this press.
		if (ps.pressed) {
			int[] s;
			if ((s = hitMapper.regionAt(ps.startPos[0], ps.startPos[1])) != null) {
				hitType = s[0];
				hitY = ps.startPos[1];
			} else {
				hitType = -1;
			}
			clickPending = true;
		}
		if (clickPending) {
			if (hitType == 1) {
				if (ps.moved) {
					hitY = ps.currentPos[1];
				}
				// Row 0 is the flow-plan title; sync rows start at 1 and are shifted by
				// scrollOffset. With a 20 px font, originY 100 and hitY 145, (45)/20 = 2, giving
				// idx 1, the enemy row.
				if ((hitY - originY) / TextUtil.font.getHeight() == 0) {
					selectState = 0;
					selectedIndex = -1;
				} else {
					int idx;
					selectState = 1;
					idx = (hitY - originY) / TextUtil.font.getHeight() - 1;
					// A row outside the visible count or past the last row keeps the previous
					// selection.
					if (idx < 0 || idx > this.visibleCount) {
						idx = -1;
					} else {
						idx += this.scrollOffset;
						if (idx >= this.syncRangeNames.length) {
							idx = -1;
						}
					}
					selectedIndex = idx == -1 ? this.selectedIndex : idx;
				}
			} else if (hitType == 2) {
				// Drags on the scroll bar come back through onStep, onComplete and onFail.
				flowPanel.handleInput(ps);
			} else if (hitType == -1) {
				if (backButton != null && backButton.handleTouch(ps)) {

				} else if (resetButton.handleTouch(ps)) {

				}
			}
		}
		if (ps.tapped) {
			if (currentState == 0) {
				if (selectState == 0) {
					// For the title row selectedIndex is -1, so a second title tap matches the -1
					// stored by the first.
					if (lastSelected == selectedIndex) {
						currentState = 2;
						popup = new ChoiceList();
						popup.setListener((SelectListener) this);
						popup.setItemsAt(this.flowNames, this.originX + this.width / 2, this.originY);
						layoutTip();
					} else {
						this.lastSelected = selectedIndex;
					}
				} else if (selectState == 1) {
					if (hitType == 1 && selectedIndex < this.syncRangeNames.length && selectedIndex >= 0) {
						if (lastSelected == selectedIndex) {
							currentState = 1;
							popup = new ChoiceList();
							popup.setListener((SelectListener) this);
							popup.setItemsAt(this.syncOptionNames[selectedIndex], this.originX + this.width / 2, this.originY + 6
									+ (selectedIndex + 1) * TextUtil.font.getHeight());
						}
						// Updated on every valid row tap, so a tap on a different row only moves
						// the selection.
						this.lastSelected = selectedIndex;
					}
				}
			}
			clickPending = false;
			hitType = 0;
		}
	}

	/**
	 * Popup callback: when index has bit 4 set the highlighted choice is applied; otherwise the
	 * popup closes unchanged.
	 */
	public void onAction(PointerState ps, byte actionCode, int index) {
		if (currentState == 1) {
			// 处理选中项
			if ((index & 4) != 0) {
				if (popup.selectedIndex < this.syncOptionNames[selectedIndex].length) {
					byte flowLv = (byte) popup.selectedIndex;
					switch (selectedIndex) {
					case 0:
						ShopPacket.setRangeChoice(flowLv);
						break;
					case 1:
						ShopPacket.setEnemyChoice(flowLv);
						break;
					case 2:
						ShopPacket.setFriendChoice(flowLv);
						break;
					case 3:
						ShopPacket.setTeamChoice(flowLv);
						break;
					}
					// 修改自定义的流量方案
					if (selectedIndex <= 6) {
						if (ShopPacket.flowIndex < 4) {
							// 自定义的就不干预了
							if (mapFlowLevel((byte) selectedIndex) != ShopPacket.flowTable[selectedIndex][ShopPacket.flowIndex]) {
								ShopPacket.flowIndex = 4;
							}
						}
					}
				}
				popup = null;
				currentState = 0;
				return;
			} else {
				// 取消操作
				popup = null;
				currentState = 0;
				return;
			}
		} else if (currentState == 2) {
			if ((index & 4) != 0) {
				if (popup.selectedIndex < this.flowNames.length) {
					// The custom entry is applied at once; presets first ask for confirmation in
					// state 3.
					if (popup.selectedIndex == this.flowNames.length - 1) {
						ShopPacket.applyFlowPlan((byte) popup.selectedIndex);
					} else {
						currentState = 3;
						MessageDialog prompt = new MessageDialog("是否选用【" + flowNames[popup.selectedIndex] + "】的流量方案?<br>"
								+ "修改流量方案可能会导致您的游戏中其他玩家的行为不同步或产生大量的流量消耗，当您不习惯当前的设置可以按2键恢复默认设置。", true, true);
						ReviveMenu press = new ReviveMenu(this, prompt);
						ActionController.getMapScene().dialogQueue.push(press);
						// The popup is kept because onResult reads its selected index.
						return;
					}
				}
				popup = null;
				currentState = 0;
				return;
			} else {
				// 取消操作
				popup = null;
				currentState = 0;
			}
		}
	}

	/**
	 * Codes match the ids given to the buttons: 30 the close button (leaves from any state), 1
	 * back, 2 reset, which asks for confirmation in state 4.
	 */
	public void onAction(byte actionCode) {
		if (actionCode == 30) {
			listener.accept(this);
			return;
		}
		switch (currentState) {
		case 0:
			if (actionCode == 1) {
				listener.accept(this);
				return;
			} else if (actionCode == 2) {
				currentState = 4;
				MessageDialog prompt = new MessageDialog("是否需要恢复默认设置方案？", true, true);
				ReviveMenu press = new ReviveMenu(this, prompt);
				ActionController.getMapScene().dialogQueue.push(press);
				return;
			}
			break;
		case 1:
			if (actionCode == 1) {
				popup = null;
				currentState = 0;
				return;
			}
			break;
		case 2:
			if (actionCode == 1) {
				popup = null;
				currentState = 0;
				return;
			}
			break;
		case 3:
			break;
		case 4:
			break;
		}
	}

	public void onPause() {
	}

	/**
	 * A yes in state 3 applies the preset picked in the popup, and a yes in state 4 applies plan
	 * 0; any no just returns to the list.
	 */
	public void onResult(boolean yes, boolean no, byte tag) {
		if (currentState == 3) {
			if (yes) {
				currentState = 0;
				ShopPacket.applyFlowPlan((byte) popup.selectedIndex);
				return;
			} else if (no) {
				currentState = 0;
				return;
			}
		} else if (currentState == 4) {
			if (yes) {
				ShopPacket.applyFlowPlan((byte) 0);
				currentState = 0;
				return;
			} else if (no) {
				currentState = 0;
				return;
			}
		}
	}

	/**
	 * The first callback for a button creates it and later ones paint it; the reset button is
	 * painted only in the list state.
	 */
	public void drawItem(Graphics g, short ox, short oy, short dx, short dy, int[] kind) {
		int drawX = ox + dx, drawY = oy + dy;
		if (kind[0] == 1) {
			UiHelper.drawIcon(g, drawX, drawY);
		} else if (kind[0] == 2) {
			if (kind[1] == 1) {
				iconPainter.draw(g, (short) drawX, (short) drawY, (short) 0);
			} else if (kind[1] == 2) {
				iconPainter.draw(g, (short) drawX, (short) drawY, (short) 1);
			}
		} else if (kind[0] == 3) {
			if (kind[1] == 2) {
				if (backButton == null) {
					backButton = new ImageButton("返回", drawX, drawY, (byte) 1);
					backButton.setListener(this);
				} else {
					backButton.paint(g);
				}
			} else if (kind[1] == 3) {
				if (resetButton == null) {
					resetButton = new ImageButton("恢复默认", drawX, drawY, (byte) 2);
					resetButton.setListener(this);
				} else {
					if (currentState == 0) {
						resetButton.paint(g);
					}
				}
			}
		} else if (kind[0] == 4) {
			if (kind[1] == 1) {
				anchorX = drawX;
				anchorY = drawY;
			}
		}
	}

	public void drawTextBlock(Graphics g, String[] strs, short rx, short ry, short iconOx, short IconOy, short w, short h, int rowIndex, int colIndex,
			int firstColIndex, int firstRowIndex, int[] kind) {
		if (kind[0] == 1) {
			UiHelper.drawTextWithAlign(g, strs[0], rx + iconOx, ry + IconOy, 4, 0);
		}
	}

	public void drawItemExt(Graphics g, short ox, short oy, short dx, short dy, short w, short h, int[] kind) {
		int drawX = ox + dx, drawY = oy + dy;
		switch (kind[0]) {
		case 1:
			UiHelper.drawFrame(g, drawX, drawY, w, h, 0);
			break;
		case 2:
			UiHelper.drawHorizontalTrack(g, drawX, drawY, w);
			break;
		case 3:
			UiHelper.drawFrame(g, drawX, drawY, w, h, 1);
			break;
		case 4:
			// 绘制同步设置
			originX = drawX;
			originY = drawY;
			width = w;
			height = h;
			g.setClip(drawX, drawY, w, h);
			g.drawImage(ImageBank.getXianImage(), drawX + w / 2, drawY + g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
			// 流量方案标题行
			if (selectState == 0) {
				UiHelper.clipAndDrawTiles(g, drawX, drawY, w, g.getFont().getHeight());
			}
			g.setColor(GameConfig.colorPaletteC[1]);
			g.drawString("流量方案", drawX, drawY, Graphics.TOP | Graphics.LEFT);
			g.drawString(flowNames[ShopPacket.flowIndex], drawX + w, drawY, Graphics.TOP | Graphics.RIGHT);
			int drawY1 = drawY + g.getFont().getHeight() + 6;
			drawY = 0;
			// Rows that fit below the title: h 110 with a 20 px font gives (110−20−6)/20 = 4.
			visibleCount = (h - g.getFont().getHeight() - 6) / g.getFont().getHeight();
			for (byte i = 0; i < syncRangeNames.length; i++) {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				// drawY is reused to hold the selected row's y.
				if (i == this.selectedIndex) {
					UiHelper.clipAndDrawTiles(g, drawX, drawY1, w, g.getFont().getHeight());
					g.setColor(GameConfig.colorPaletteC[1]);
					drawY = drawY1;
				} else {
					g.setColor(GameConfig.colorPaletteC[1]);
				}
				g.drawString(syncRangeNames[i], drawX, drawY1, Graphics.TOP | Graphics.LEFT);
				// 同步设置
				if (mapFlowLevel(i) >= 0) {
					g.drawString(syncOptionNames[i][mapFlowLevel(i)], drawX + w, drawY1, Graphics.TOP | Graphics.RIGHT);
				}
				drawY1 += g.getFont().getHeight();
			}
			// The tip box is full width unless the tip wraps to one line, in which case it is the
			// text width plus 10.
			if (selectedIndex >= scrollOffset && selectedIndex < scrollOffset + visibleCount) {
				String[] tip = TextUtil.wrapText(optionTips[(byte) selectedIndex], g.getFont(), width - 30, false);
				int offset = g.getFont().getHeight();
				int tipHeight = offset * tip.length + 10;
				int tipX = anchorX, tipY = anchorY;
				offset = width;
				if (tip.length == 1) {
					offset = g.getFont().stringWidth(tip[0]) + 10;
				}
				UiHelper.drawFrame(g, tipX, tipY, offset, tipHeight, 3);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(0xE7E7E7);
				for (byte i = 0; i < tip.length; i++) {
					g.drawString(tip[i], tipX + 5, tipY + 5 + g.getFont().getHeight() * i, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		case 5:
			// The first callback creates the scroll bar; later ones pass it the current offset and
			// visible count.
			if (flowPanel == null) {
				flowPanel = new ScrollBar(this);
			} else {
				flowPanel.setup(g, drawX, drawY, h, this.scrollOffset, 0, this.visibleCount);
			}
			break;
		case 30:
			if (confirmDialog == null) {
				confirmDialog = new CloseButton(ox + dx, oy + dy, (byte) 30);
				confirmDialog.setListener(this);
			}
			confirmDialog.paint(g);
			break;
		}
	}

	@Override
	public void onStep(int count) {
		// Clamps the offset to 0…rows−visibleCount: with 4 rows, 3 visible and offset 0, a step of
		// +2 gives 2, and 3+2 ≥ 4 pulls it back to 1.
		scrollOffset += count;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		} else {
			if (visibleCount + scrollOffset >= this.syncRangeNames.length) {
				scrollOffset = this.syncRangeNames.length - this.visibleCount;
			}
		}
	}

	@Override
	public void onComplete() {
		// Scrolls up by one row, stopping at the top.
		if (scrollOffset > 0) {
			scrollOffset--;
		}
	}

	@Override
	public void onFail() {
		// Scrolls down by one row while rows remain below the visible window.
		if (visibleCount + scrollOffset < this.syncRangeNames.length) {
			scrollOffset++;
		}
	}

}
