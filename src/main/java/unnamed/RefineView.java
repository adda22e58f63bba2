/*
 * Drives an equipment refine panel in two modes chosen by the constructor's refineMode: 10 refines
 * with gold and stones, plus an optional crystal-paid safe refine at level 9 and up, and 32
 * refines with a chosen scroll. Choosing an item or a scroll sends a request through Navigator and
 * shows the canvas wait indicator, and onPacket fills in the costs, level and result item from the
 * reply. A confirmed refine may first queue a warning dialog, whose answer comes back through
 * onResult, and then sets refining and waiting so that drawItem animates a progress bar for about
 * a second before it sends the refine request. The result packet stores refineResult and moves
 * currentState to 2, where the outcome stays on screen until a key or button calls resetState. The
 * MapRenderer layout calls back drawItem, drawItemExt and drawTextBlock, which also record the
 * rectangles used by handlePointer and containsSlot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

/** Refine panel for equipment, with normal and scroll refining modes */
public final class RefineView extends StateBehavior implements ItemRenderer, ActionListener, DialogCallback {
	/**
	 * Renders the "127.mf" layout and is handed this view as the callback that draws each layout
	 * element.
	 */
	private MapRenderer renderer;
	/**
	 * Offsets and mode for the main layout; the constructor sets mode 0 for normal refining and 2
	 * for scroll refining.
	 */
	private StatValues cursor;
	private StatValues panelCursor;
	private Consumer listener;
	private ItemInfo2 selectedItem;
	private ItemInfo2 resultItem;
	/**
	 * Gold, stone cost and stones owned come from the info reply in onPacket and are checked
	 * before a refine starts.
	 */
	private int goldCost;
	private short stoneCost;
	private short stoneOwned;
	private String itemDesc;
	private ObjectId context;
	/**
	 * Stays -1 until a result packet arrives. It is then 0 to 4, and drawItem shows these as level
	 * raised, level lowered, level cleared to 0, equipment destroyed and level unchanged; 3 comes
	 * with no item entry.
	 */
	private byte refineResult;
	/**
	 * Status of the last normal refine result packet, stored by onPacket.
	 */
	private byte lastResultCode;
	private Region progressBar;
	/**
	 * True while the progress animation runs before the request is sent; in state 2 it also makes
	 * onKey ignore keys.
	 */
	private boolean waiting;
	private Animation effect;
	private FrameData effectSprite;
	/**
	 * Start of the progress animation; it sets the clip width and the one-second delay before
	 * sending.
	 */
	private long startTime;
	/**
	 * textStartTime, textTiming, textDone and textPaused run a cycle: long labels are clipped for
	 * 3000 ms, then scroll once, and a negative scroll offset marks the end of a pass, which
	 * restarts the timer.
	 */
	private long textStartTime;
	private boolean textTiming;
	private boolean textDone;
	private boolean textPaused;
	/**
	 * Scroll position shared by the item label and the scroll label; every key press sets it back
	 * to 0.
	 */
	private int scrollOffset;
	/**
	 * Set when a refine starts and cleared by resetState or by a failed scroll result; drawItem's
	 * progress and result drawing and the button touches depend on it.
	 */
	private boolean refining;
	/**
	 * slotRect and barRect hold x, y, width and height of layout elements (2,1) and (2,4),
	 * recorded by drawItemExt on the first draw and not changed after that.
	 */
	private short[] slotRect;
	private short[] barRect;
	/**
	 * Crystal cost of a safe refine from the normal info reply; the scroll info reply sets it to
	 * 999.
	 */
	private int crystalCount;
	private byte refineLevel;
	/**
	 * Only has an effect at refine level 9 and above: it is sent with the refine request and
	 * checked against the player's crystals.
	 */
	private boolean safeRefine;
	/**
	 * Each warning is shown once; onConfirm skips the dialog on later confirms until warnedLevel9
	 * is cleared.
	 */
	private boolean warnedLevel5;
	private boolean warnedLevel9;
	/**
	 * Scroll position of the item description drawn by drawItemExt.
	 */
	private int textOffsetB;
	private ImageButton confirmButton;
	private ImageButton backButton;
	private int refineMode;
	private ItemInfo2 selectedScroll;
	/**
	 * Set from the last byte of the scroll info reply; the item description is drawn only while it
	 * is true.
	 */
	private boolean canRefine = true;
	/**
	 * Created on the first draw of layout element group 5 in scroll mode, and not before.
	 */
	private RichTextView scrollTip;

	public RefineView(Consumer listener, ObjectId context, int refineMode) {
		this.listener = listener;
		this.context = context;
		this.refineMode = refineMode;

		// The layout draws by calling this object's render callbacks with the cursor passed to
		// render.
		renderer = new MapRenderer("mf", "127.mf"); // UI layout
		cursor = new StatValues();
		if (refineMode == 10) {
			cursor.mode = 0;
			canRefine = true;
		} else if (refineMode == 32) {
			cursor.mode = 2;
		}
		// State 1 is selection and confirmation, and state 2 is the progress and result screen.
		currentState = 1;
		waiting = true;
		effectSprite = TextUtil.loadAnimation("sprite/bin/refine/jinglian.bin");
		effect = new Animation(true);
		// -1 keeps drawItem from drawing any result before a result packet arrives.
		refineResult = -1;
		textDone = false;
		textTiming = false;
		// The second layout cursor is used only by drawPanel, with mode 1 and no offsets set here.
		panelCursor = new StatValues();
		panelCursor.mode = 1;
	}

	/**
	 * Asks for refine info on the chosen item; the reply is type 11073 in normal mode or 11101 in
	 * scroll mode, and onPacket ignores a reply whose item id differs from selectedItem.owner.
	 */
	final void setItem(ItemInfo2 item) {
		selectedItem = item;
		if (refineMode == 10) {
			Navigator.requestRefineInfo(selectedItem.owner);
		} else if (refineMode == 32) {
			Navigator.requestScrollRefineInfo(context, selectedItem.owner);
		}
		PanelRegistry.getCanvas().showWaiting();
	}

	/**
	 * Asks about a scroll, identified by its count field, together with the current item if there
	 * is one; the 11103 reply sets the tip text and canRefine.
	 */
	final void setScroll(ItemInfo2 scroll) {
		selectedScroll = scroll;
		if (selectedItem == null) {
			Navigator.requestScrollInfo(scroll.count, null);
		} else {
			Navigator.requestScrollInfo(scroll.count, selectedItem.owner);
		}
		PanelRegistry.getCanvas().showWaiting();
	}

	/** Draw panel at position */
	public final void drawAt(Graphics graphics, short x, short y) {
		// The first draw after the text flags are reset starts the 3-second timer, during which
		// long labels are clipped instead of scrolled.
		if (!textDone && !textTiming) {
			textStartTime = System.currentTimeMillis();
			textTiming = true;
		}

		// Example: with textStartTime at 10000 and now at 13001, 3001 > 3000, so textDone becomes
		// true and drawItem starts scrolling long labels from offset 0.
		if (!textDone && System.currentTimeMillis() - textStartTime > 3000L) {
			scrollOffset = 0;
			textPaused = false;
			textDone = true;
		}

		cursor.setOffsetX(x);
		cursor.setOffsetY(y);
		renderer.render(graphics, this, cursor);
	}

	/** Draw panel at origin */
	public final void drawAtOrigin(Graphics graphics) {
		drawAt(graphics, (short) 0, (short) 0);
	}

	/** Draw the panel's second layout */
	public final void drawPanel(Graphics graphics) {
		// Draws the same layout in its mode-1 form, at the cursor's current offsets.
		renderer.render(graphics, this, panelCursor);
	}

	public final boolean isRefining() {
		return refining;
	}

	public final void reload() {}

	public final void tick() {}

	/** Switch to the result state after a refine */
	private void beginRefining() {
		// Called for each successful result code. Clearing selectedScroll means the next scroll
		// refine needs a new scroll, and the tip goes back to its default text.
		currentState = 2;
		progressBar = new Region((short)200, (short)100);
		progressBar.setStyle((byte)3);
		selectedScroll = null;
		if (scrollTip != null) {
			scrollTip.setText("使用不同的精炼卷轴，会得到不同的精炼效果");
		}
	}

	/**
	 * Handle key input: softkey or 5 starts a refine, the other softkey closes the panel
	 */
	public final void onKey(int key) {
		// Resetting the offset makes any scrolling label start again from its beginning after any
		// key.
		scrollOffset = 0;
		switch (currentState) {
			case 1: {
				switch (key) {
					// Keys -21 and 5 both confirm; the stone check comes before the gold check, so
					// only one message is shown.
					case -21:
					case 5:
						if (stoneCost > stoneOwned) {
							PanelRegistry.getCanvas().showMessage("精炼石不足，请到商城购买");
							return;
						}
						if (goldCost > GameContext.getInstance().getGold()) {
							PanelRegistry.getCanvas().showMessage("金钱不足，无法精炼");
							return;
						}
						// Below level 5 the progress screen starts at once. Levels 5 to 8 and 9
						// and up each queue a warning dialog, whose answer arrives in onResult.
						if (refineLevel < 5) {
							currentState = 2;
							startTime = System.currentTimeMillis();
							waiting = true;
						} else if (refineLevel < 9) {
							MessageDialog dialog = new MessageDialog(
								"精炼等级5以上的物品在精炼失败后一定几率会使物品的精炼等级清零，是否继续精炼？",
								true, true);
							ReviveMenu callback = new ReviveMenu(this, dialog);
							ActionController.getMapScene().dialogQueue.push(callback);

						} else { // refineLevel >= 9
							MessageDialog dialog = new MessageDialog(
								"精炼等级9以上的物品在精炼过程中有一定几率损坏，使物品消失，是否使用“安全精炼”确保物品不会消失？",
								true, true);
							ReviveMenu callback = new ReviveMenu(this, dialog);
							ActionController.getMapScene().dialogQueue.push(callback);
						}
						return;
					// Key -22 marks the view finished and then tells the listener, which receives
					// this view.
					case -22:
						close();
						listener.accept(this);
						return;
					default: return;
				}
			}
			case 2: {
				// Keys are ignored until the progress animation has sent the request.
				if (waiting) {
					return;
				}
				switch (key) {
					case -22:
					case -21:
					case 5:
						resetState();
						break;
					default: return;
				}
			}
		}
	}

	/** Refresh item info and canvas */
	public final void refreshItem() {
		// Does nothing without a selected item. In normal mode at level 9 or above it turns safe
		// refine back on before asking again; the info reply turns it off if the level is now
		// below 9.
		if (selectedItem != null) {
			if (refineMode == 10) {
				if (refineLevel >= 9) {
					safeRefine = true;
				}
				Navigator.requestRefineInfo(selectedItem.owner);
			} else if (refineMode == 32) {
				Navigator.requestScrollRefineInfo(context, selectedItem.owner);
			}
			PanelRegistry.getCanvas().showWaiting();
		}
	}

	/** Reset view back to idle state */
	private void resetState() {
		// Result 3 means the item was destroyed, so there is nothing to ask about and the
		// selection is dropped. Any other result asks for fresh info, so costs and level match the
		// new refine level; that branch needs selectedItem set.
		if (refineResult == 3) {
			resultItem = null;
			selectedItem = null;
			refineResult = -1;
			currentState = 1;
			refining = false;
		} else {
			refineResult = -1;
			currentState = 1;
			if (refineMode == 10) {
				Navigator.requestRefineInfo(selectedItem.owner);
			} else if (refineMode == 32) {
				Navigator.requestScrollRefineInfo(context, selectedItem.owner);
			}
			PanelRegistry.getCanvas().showWaiting();
			refining = false;
		}
	}

	/** Handle confirm button: validate refine cost */
	public final void onConfirm() {
		// Checks run in order: item, stones, gold, then crystals, the crystal check applying only
		// when safe refine is on at level 9 or above. Each failure shows one message and returns.
		if (refineMode == 10) {
			if (selectedItem == null) {
				PanelRegistry.getCanvas().showMessage("请选择装备");
				return;
			}
			if (stoneCost > stoneOwned) {
				PanelRegistry.getCanvas().showMessage("精炼石不足，请到商城购买");
				return;
			}
			if (goldCost > GameContext.getInstance().getGold()) {
				PanelRegistry.getCanvas().showMessage("金钱不足，无法精炼");
				return;
			}
			if (safeRefine && crystalCount > GameContext.getInstance().getCrystals() && refineLevel >= 9) {
				PanelRegistry.getCanvas().showMessage("水晶币不足，请到商城购买");
				return;
			}
			// Example at level 6: the first confirm shows the level-5 warning and sets
			// warnedLevel5, and the next confirm skips to the else branch and refines. At level 9
			// without safe refine, a dialog is shown if warnedLevel9 is false; at level 9 with
			// safe refine it refines directly.
			if (refineLevel >= 5 && !warnedLevel9 && (!warnedLevel5 || refineLevel >= 9)) {
				if (refineLevel >= 9 && safeRefine) {
					currentState = 2;
					startTime = System.currentTimeMillis();
					waiting = true;
					refining = true;
				} else {
					String prompt;
					if (refineLevel < 9) {
						prompt = "精炼等级5以上的物品在精炼失败后一定几率会使物品的精炼等级清零，是否继续精炼？";
						warnedLevel5 = true;
					} else {
						prompt = "精炼等级9以上的物品在精炼过程中有一定几率损坏，使物品消失，是否使用“安全精炼”确保物品不会消失？";
						warnedLevel9 = true;
					}
					MessageDialog dialog = new MessageDialog(prompt, true, true);
					ReviveMenu callback = new ReviveMenu(this, dialog);
					ActionController.getMapScene().dialogQueue.push(callback);
				}
			} else {
				currentState = 2;
				startTime = System.currentTimeMillis();
				waiting = true;
				refining = true;
				// A level-9 refine without safe refine clears warnedLevel9, so the next confirm
				// warns again.
				if (!safeRefine && refineLevel >= 9) {
					warnedLevel9 = false;
				}
			}
		} else if (refineMode == 32) {
			// Scroll mode checks only stones; gold and crystals are not checked here.
			if (stoneCost > stoneOwned) {
				PanelRegistry.getCanvas().showMessage("精炼石不足，请到商城购买");
				return;
			}
			// A missing scroll only queues a notice dialog. With a scroll but no item selected,
			// nothing happens.
			if (selectedScroll == null) {
				MessageDialog dialog = new MessageDialog("你还没有选择精炼卷轴", false, true);
				ReviveMenu callback = new ReviveMenu(this, dialog);
				ActionController.getMapScene().dialogQueue.push(callback);
			} else if (selectedItem != null && selectedScroll != null) {
				currentState = 2;
				startTime = System.currentTimeMillis();
				waiting = true;
				refining = true;
			}
		}
	}

	/** Handle packet responses for refine operations */
	public final void onPacket(PacketReader packet) {
		switch (packet.getMsgType()) {
			// Normal refine info. Status 0 carries the item id and then, in this order, gold int,
			// crystal int, level byte, count int, label string, stone cost short, stones owned
			// short, icon short, tier byte and description string; the reads must follow that
			// order.
			case 11073: { // refine info
				MapScene.hideMessage();
				switch (packet.getStatus()) {
					case 0:
						ObjectId owner = PacketDecoder.readBlock8(packet);
						// A reply for a different item than the one now selected is ignored and
						// changes nothing.
						if (!owner.matches(selectedItem.owner)) {
							return;
						}
						goldCost = packet.readInt();
						crystalCount = packet.readInt();
						refineLevel = packet.readByte();
						resultItem = new ItemInfo2();
						resultItem.owner = new ObjectId(new byte[8]);
						resultItem.count = packet.readInt();
						resultItem.label = packet.readString();
						stoneCost = packet.readShort();
						stoneOwned = packet.readShort();
						resultItem.setIconId(packet.readShort());
						resultItem.tier = packet.readByte();
						itemDesc = packet.readString();
						currentState = 1;
						// Safe refine applies only at level 9 or above, so a lower level turns it
						// off.
						if (refineLevel < 9) {
							safeRefine = false;
						}
						break;
					case 1:
						PanelRegistry.getCanvas().showMessage("物品不存在");
						listener.accept(this);
						break;
					case 2:
						PanelRegistry.getCanvas().showMessage("已到最高等级,道具不可精炼");
						listener.accept(this);
						break;
					case 4:
						PanelRegistry.getCanvas().showMessage("该装备未经鉴定无法精炼");
						listener.accept(this);
						break;
					default:
						PanelRegistry.getCanvas().showMessage("其它错误" + packet.getStatus());
						listener.accept(this);
						break;
				}
				// Any error status also drops the selection, so a new item has to be chosen.
				if (packet.getStatus() != 0) {
					selectedItem = null;
				}
				break;
			}
			// Normal refine result. For status 0 a result byte follows, and for every result
			// except 3 it is followed by an item entry that replaces selectedItem with the refined
			// item.
			case 11075: { // refine result
				MapScene.hideMessage();
				lastResultCode = packet.getStatus();
				switch (lastResultCode) {
					case 0:
						byte result = packet.readByte();
						refineResult = result;
						switch (result) {
							case 0:
								selectedItem = PacketDecoder.readSpriteEntry(packet);
								beginRefining();
								return;
							case 1:
								selectedItem = PacketDecoder.readSpriteEntry(packet);
								beginRefining();
								return;
							case 2:
								selectedItem = PacketDecoder.readSpriteEntry(packet);
								beginRefining();
								return;
							// Result 3 carries no item entry; selectedItem keeps the old item
							// until resetState clears it.
							case 3:
								beginRefining();
								return;
							case 4:
								selectedItem = PacketDecoder.readSpriteEntry(packet);
								beginRefining();
								return;
							default: return;
						}
					// Error statuses only show a message; currentState, refining and waiting keep
					// their values.
					case 1:
						PanelRegistry.getCanvas().showMessage("物品不存在");
						return;
					case 2:
						PanelRegistry.getCanvas().showMessage("已到最高等级,道具不可精炼");
						return;
					case 3:
						PanelRegistry.getCanvas().showMessage("金钱不足");
						return;
					case 4:
						PanelRegistry.getCanvas().showMessage("消耗道具不足");
						return;
					case 5:
						PanelRegistry.getCanvas().showMessage("npc不具有精炼功能");
						return;
					case 6:
						PanelRegistry.getCanvas().showMessage("道具错误");
						return;
					default: return;
				}
			}
			// Scroll refine info has the same layout as the normal reply without the gold and
			// crystal ints, so both are set to 999.
			case 11101: { // scroll refine info
				MapScene.hideMessage();
				switch (packet.getStatus()) {
					case 0:
						ObjectId owner = PacketDecoder.readBlock8(packet);
						if (!owner.matches(selectedItem.owner)) {
							return;
						}
						goldCost = 999;
						crystalCount = 999;
						refineLevel = packet.readByte();
						resultItem = new ItemInfo2();
						resultItem.owner = new ObjectId(new byte[8]);
						resultItem.count = packet.readInt();
						resultItem.label = packet.readString();
						stoneCost = packet.readShort();
						stoneOwned = packet.readShort();
						resultItem.setIconId(packet.readShort());
						resultItem.tier = packet.readByte();
						itemDesc = packet.readString();
						currentState = 1;
						break;
					// Unlike the normal info reply, an error here also marks the view finished.
					case 1:
						PanelRegistry.getCanvas().showMessage("物品不存在");
						listener.accept(this);
						close();
						break;
					case 2:
						PanelRegistry.getCanvas().showMessage("已到最高等级，道具不可精炼");
						listener.accept(this);
						close();
						break;
					case 5:
						PanelRegistry.getCanvas().showMessage("尚未鉴定，无法进行精炼");
						listener.accept(this);
						close();
						break;
					default:
						PanelRegistry.getCanvas().showMessage("其它错误" + packet.getStatus());
						listener.accept(this);
						close();
						break;
				}
				if (packet.getStatus() != 0) {
					selectedItem = null;
				}
				break;
			}
			case 11103: { // scroll info
				MapScene.hideMessage();
				// The text is read before the status is checked, because both outcomes use it: as
				// tip text on success and as the message on failure.
				String desc = packet.readString();
				if (packet.getStatus() == 0) {
					scrollTip.setText(desc);
				} else {
					selectedScroll = null;
					PanelRegistry.getCanvas().showMessage(desc);
				}

				// The trailing byte is read for every status; only the value 1 allows the item
				// description to be drawn.
				canRefine = packet.readByte() == 1;
				break;
			}
			// Scroll refine result. Success is decoded as in 11075; failure returns to state 1,
			// stops refining, drops the scroll and restores the default tip before showing a
			// message for the error code.
			case 11105: { // scroll refine result
				MapScene.hideMessage();
				byte error;
				if ((error = packet.getStatus()) == 0) {
					byte result = packet.readByte();
					refineResult = result;
					switch (refineResult) {
						case 0:
							selectedItem = PacketDecoder.readSpriteEntry(packet);
							beginRefining();
							return;
						case 1:
							selectedItem = PacketDecoder.readSpriteEntry(packet);
							beginRefining();
							return;
						case 2:
							selectedItem = PacketDecoder.readSpriteEntry(packet);
							beginRefining();
							return;
						case 3:
							beginRefining();
							return;
						case 4:
							selectedItem = PacketDecoder.readSpriteEntry(packet);
							beginRefining();
							return;
						default: return;
					}
				}
				selectedScroll = null;
				currentState = 1;
				refining = false;
				scrollTip.setText("使用不同的精炼卷轴，会得到不同的精炼效果");
				switch (error) {
					case 1: PanelRegistry.getCanvas().showMessage("NPC不具备高级精炼功能"); return;
					case 2: PanelRegistry.getCanvas().showMessage("精炼物品不存在"); return;
					case 3: PanelRegistry.getCanvas().showMessage("物品不能被精炼"); return;
					case 4: PanelRegistry.getCanvas().showMessage("精炼石不足，请到商城购买"); return;
					case 5: PanelRegistry.getCanvas().showMessage("消耗道具不足"); return;
					case 6: PanelRegistry.getCanvas().showMessage("道具不匹配"); return;
					default: return;
				}
			}
		}
	}

	/** Handle pointer press on the panel */
	public final boolean handlePointer(PointerState pointer) {
		// Touches are handled only in state 1 on a press. In normal mode a press inside barRect,
		// edges included, is consumed, but it toggles safe refine only at level 9 or above.
		if (currentState == 1 && pointer.pressed) {
			if (refineMode == 10) {
				short px = pointer.startPos[0];
				short py = pointer.startPos[1];
				short bx = barRect[0];
				short by = barRect[1];
				short bw = barRect[2];
				short bh = barRect[3];
				if (px < bx || px > bx + bw || py < by || py > by + bh) {
					// outside the safe refine toggle
				} else {
					if (refineLevel >= 9) {
						safeRefine = !safeRefine;
					}
					return true;
				}
			} else if (refineMode == 32) {
				// In scroll mode the press goes to the tip view, and this method's return value
				// does not depend on it.
				scrollTip.handleEvent(pointer);
			}
		}
		// The result buttons take touches only while refining; their actions come back through
		// onAction.
		if (refining) {
			if (confirmButton != null && confirmButton.handleTouch(pointer)) {
				return true;
			}
			if (backButton != null && backButton.handleTouch(pointer)) {
				return true;
			}
		}
		return false;
	}

	public final void onPause() {}

	public final void close() {
		finished = true;
	}

	/** Clip text to fit within the given pixel width */
	private static String clipText(String text, int maxWidth) {
		String clipped = text;
		boolean wasClipped = false;
		while (TextUtil.font.stringWidth(clipped) > maxWidth) {
			clipped = clipped.substring(0, clipped.length() - 1);
			wasClipped = true;
		}
		if (wasClipped) {
			clipped = String.valueOf(clipped) + "...";
		}
		return clipped;
	}

	/** Custom item rendering: apply effects, highlight, item info */
	public final void drawItem(Graphics graphics, short x, short y, short dx, short dy, int[] state) {
		// state[0] names the layout element group and state[1] the element within it, as passed by
		// the renderer.
		if (state[0] == 1) {
			if (state[1] == 2) {
				graphics.drawImage(ImageBank.getTouchPointImage(4), x + dx, y + dy, 20);
				if (selectedItem != null) {
					UiHelper.drawItemIcon(graphics, selectedItem, x + dx + 2, y + dy + 2);
				}
			} else if (state[1] == 3) {
				graphics.drawImage(ImageBank.getTouchPointImage(4), x + dx, y + dy, 20);
				if (resultItem != null) {
					graphics.drawImage(ImageBank.getIcon(ImageBank.createBItemSprite(100)), x + dx + 2, y + dy + 2, 20);
				}
			} else if (state[1] == 4) {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.drawImage(ImageBank.getTouchPointImage(4), x + dx, y + dy, 20);
				if (refineMode == 10) {
					UiHelper.drawIconAndWidth(graphics, (byte)0, x + dx + 1, y + dy + 1 + 3);
				} else if (refineMode == 32) {
					graphics.drawImage(ImageBank.getTouchPointImage(4), x + dx, y + dy, 20);
					if (selectedScroll != null) {
						UiHelper.drawItemIconWithInfo(graphics, selectedScroll, x + dx + 2, y + dy + 2, false);
					}
				}
			}
		} else if (state[0] == 2) {
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.drawImage(ImageBank.getXianImage(), x + dx, y + dy, 3);
		} else if (state[0] == 3) {
			if (state[1] == 0) {
				if (selectedItem == null) {
					// nothing
				} else {
					graphics.setColor(GameConfig.colorPaletteA[selectedItem.tier]);
					// A label wider than 140 px is clipped until the 3-second timer ends and then
					// scrolls. A negative offset ends a pass, and the next non-negative offset
					// restarts the timer, so clipping and scrolling take turns.
					if (graphics.getFont().stringWidth(selectedItem.label) > 140) {
						if (!textDone) {
							graphics.drawString(
								clipText(selectedItem.label, 140),
								x + dx,
								y + dy - (graphics.getFont().getHeight() >> 1),
								20);
						} else {
							scrollOffset = UiHelper.drawScrollingLabel(graphics, selectedItem.label, x + dx,
								y + dy - (graphics.getFont().getHeight() >> 1),
								140, GameConfig.colorPaletteA[selectedItem.tier], scrollOffset, true, false);
							if (scrollOffset < 0) {
								textPaused = true;
							}
							if (scrollOffset >= 0 && textPaused) {
								textStartTime = System.currentTimeMillis();
								textTiming = true;
								textDone = false;
								textPaused = false;
							}
						}
						// Restores the full-screen clip, which the scrolling draw may have
						// narrowed.
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					} else {
						UiHelper.drawShadowText(graphics, selectedItem.label,
							x + dx, y + dy - (graphics.getFont().getHeight() >> 1),
							GameConfig.colorPaletteA[selectedItem.tier], 0, 20);
					}
				}
			} else if (state[1] == 1) {
				if (resultItem == null) {
					// nothing
				} else {
					graphics.setColor(GameConfig.colorPaletteA[resultItem.tier]);
					// The result item's label is shown with the stone cost in parentheses, for
					// example a label followed by "(3)" when stoneCost is 3.
					UiHelper.drawShadowText(graphics,
						String.valueOf(resultItem.label) + "(" + stoneCost + ")",
						x + dx + 15, y + dy - (graphics.getFont().getHeight() >> 1),
						GameConfig.colorPaletteA[resultItem.tier], 0, 20);
				}
			} else if (state[1] == 2) {
				if (refineMode == 10) {
					UiHelper.drawNumberWithSeparators(graphics, goldCost, x + dx, y + dy - 8);
				} else if (refineMode == 32) {
					if (selectedScroll == null) {
						UiHelper.drawShadowText(graphics, "请选择精炼卷轴", x + dx,
							y + dy - TextUtil.font.getHeight() / 2,
							16777215, 0, 20);
					} else if (TextUtil.font.stringWidth(selectedScroll.label) > 140) {
						scrollOffset = UiHelper.drawScrollingLabel(graphics, selectedScroll.label, x + dx,
							y + dy - TextUtil.font.getHeight() / 2,
							140, 16777215, scrollOffset, true, false);
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					} else {
						UiHelper.drawShadowText(graphics, selectedScroll.label, x + dx,
							y + dy - TextUtil.font.getHeight() / 2,
							16777215, 0, 20);
					}
				}
			}
		}

		// The progress and result elements are drawn only while refining.
		if (refining) {
			if (waiting) {
				if (state[0] == 14) {
					// The clip grows linearly with time past x+dx: with an image 100 px wide,
					// (50+100)*250/500 gives 75 px at 250 ms and 300 px at 1000 ms.
					graphics.setClip(0, 0,
						(int)(x + dx + (50 + ImageBank.getJinglianImage().getWidth())
							* (System.currentTimeMillis() - startTime) / 500L),
						GameConfig.screenHeight);
					graphics.drawImage(ImageBank.getJinglianLoadingImage(),
						x + dx, y + dy, 20);
					// Integer division makes this true from 1000 ms on. Clearing waiting at once
					// means the request is sent only one time, and resetting the text flags
					// restarts label timing for the result screen.
					if ((System.currentTimeMillis() - startTime) / 500L > 1L) {
						textDone = false;
						textTiming = false;
						textPaused = false;
						waiting = false;
						if (refineMode == 10) {
							Navigator.sendRefine(context, selectedItem.owner, (byte)(safeRefine ? 1 : 0));
						} else if (refineMode == 32) {
							Navigator.sendScrollRefine(context, selectedItem.owner, selectedScroll.count);
						}
						PanelRegistry.getCanvas().showWaiting();
					}
				} else if (state[0] == 15) {
					effect.draw(graphics, ImageBank.getJinglianImage(), effectSprite, x + dx, y + dy);
				}
			}
			// Until a result packet arrives, only the progress elements are drawn.
			if (refineResult == -1) {
				return;
			}
			if (state[0] == 11) {
				if (state[1] == 0) {
					UiHelper.drawPanelCorner(graphics, x + dx, y + dy, 0);
				} else if (state[1] == 1) {
					UiHelper.drawPanelCorner(graphics, x + dx, y + dy, 1);
				} else if (state[1] == 2) {
					// Buttons are built on first draw at that frame's element position; their
					// action ids 31 and 32 reach onAction through the listener.
					if (confirmButton == null) {
						confirmButton = new ImageButton("确定", x + dx, y + dy, (byte)31);
						confirmButton.setListener(this);
					}
					confirmButton.paint(graphics);
				} else if (state[1] == 3) {
					if (backButton == null) {
						backButton = new ImageButton("返回", x + dx, y + dy, (byte)32);
						backButton.setListener(this);
					}
					backButton.paint(graphics);
				} else if (state[1] == 4) {
					// No item icon is drawn for result 3, when the item was destroyed.
					if (refineResult != 3) {
						UiHelper.drawItemIcon(graphics, selectedItem, x + dx + 1, y + dy + 1);
					}
				}
			} else if (state[0] == 12) {
				if (state[1] == 0) {
					// Result 0 uses result image 0, and results 1 to 4 use result image 1.
					if (refineResult == 0) {
						graphics.drawImage(ImageBank.getRefineResultImage(0),
							x + dx, y + dy, 3);
					} else if (refineResult == 1 || refineResult == 2
						|| refineResult == 3 || refineResult == 4) {
						graphics.drawImage(ImageBank.getRefineResultImage(1),
							x + dx, y + dy, 3);
					}
				}
				if (state[1] == 1) {
					if (refineResult == 3) {
						graphics.setColor(16711680);
						graphics.drawString("装备损坏", x + dx,
							y + dy - (graphics.getFont().getHeight() >> 1), 20);
					} else if (selectedItem == null) {
						// nothing
					} else {
						graphics.setColor(GameConfig.colorPaletteA[selectedItem.tier]);
						// Same clip-then-scroll cycle as the selection label, with a width of 98
						// px.
						if (graphics.getFont().stringWidth(selectedItem.label) > 98) {
							if (!textDone) {
								graphics.drawString(clipText(selectedItem.label, 98),
									x + dx, y + dy - (graphics.getFont().getHeight() >> 1), 20);
							} else {
								scrollOffset = UiHelper.drawScrollingLabel(graphics, selectedItem.label, x + dx,
									y + dy - (graphics.getFont().getHeight() >> 1),
									98, GameConfig.colorPaletteA[selectedItem.tier], scrollOffset, true, false);
								if (scrollOffset < 0) {
									textPaused = true;
								}
								if (scrollOffset >= 0 && textPaused) {
									textStartTime = System.currentTimeMillis();
									textTiming = true;
									textDone = false;
									textPaused = false;
								}
							}
						} else {
							UiHelper.drawShadowText(graphics, selectedItem.label,
								x + dx, y + dy - (graphics.getFont().getHeight() >> 1),
								GameConfig.colorPaletteA[selectedItem.tier], 0, 20);
						}
					}
				}
				if (state[1] == 2) {
					String resultText = "";
					switch (refineResult) {
						case 0: resultText = "精炼等级提升"; break;
						case 1: resultText = "精炼等级下降"; break;
						case 2: resultText = "精炼等级清0"; break;
						case 3: resultText = "装备损坏"; break;
						case 4: resultText = "等级不变"; break;
					}
					graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					// Centered by moving left by half the text width; an unknown result code draws
					// an empty string.
					UiHelper.drawTextWithStyle(graphics, resultText,
						x + dx - TextUtil.font.stringWidth(resultText) / 2,
						y + dy + 4, 5);
				}
			} else if (state[0] == 13) {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.drawImage(ImageBank.getXianImage(), x + dx, y + dy, 3);
			}
		}
	}

	/** Custom text block rendering */
	public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short dx, short dy, short w, short h, int argA, int argB, int argC, int argD, int[] state) {
		// Group 1 and group 2 text elements draw their first line in styles 4 and 5; other groups
		// draw nothing.
		if (state[0] == 1) {
			UiHelper.drawTextWithStyle(graphics, lines[0], x + dx, y + dy, 4);
		} else if (state[0] == 2) {
			UiHelper.drawTextWithStyle(graphics, lines[0], x + dx, y + dy, 5);
		}
	}

	/** Extended item rendering: frames, hit areas, descriptions, scroll tip */
	public final void drawItemExt(Graphics graphics, short x, short y, short dx, short dy, short w, short h, int[] state) {
		if (state[0] == 1 || state[0] == 11) {
			if (state[1] == 0) {
				UiHelper.drawFrame(graphics, x + dx, y + dy, w, h, 2);
			} else if (state[1] == 1) {
				UiHelper.drawFrame(graphics, x + dx, y + dy, w, h, 1);
			}
		} else if (state[0] == 2) {
			if (state[1] == 1) {
				// Only the first draw records the rectangle, so later draws at other positions do
				// not move it.
				if (slotRect != null) return;
				slotRect = new short[4];
				slotRect[0] = (short)(x + dx);
				slotRect[1] = (short)(y + dy);
				slotRect[2] = w;
				slotRect[3] = h;
			} else if (state[1] == 4) {
				if (barRect != null) return;
				barRect = new short[4];
				barRect[0] = (short)(x + dx);
				barRect[1] = (short)(y + dy);
				barRect[2] = w;
				barRect[3] = h;
			}
		} else if (state[0] == 3) {
			if (state[1] == 0) {
				// The description scrolls with its own offset and is hidden while the last scroll
				// info reply disallows refining.
				if (canRefine && itemDesc != null) {
					textOffsetB = UiHelper.drawScrollingLabel(graphics, itemDesc,
						x + dx, y + dy, w, 56832, textOffsetB, true, true);
				}
			}
			if (state[1] == 1) {
				if (refineMode == 10) {
					UiHelper.drawIconAndWidth(graphics, (byte)1, x + dx, y + dy);
					// Normal mode shows the crystal cost of a safe refine next to its icon.
					UiHelper.drawSign(graphics, crystalCount, x + dx + 11, y + dy + 1, (byte)0);
				}
			}
		} else if (state[0] == 4) {
			if (refineMode == 10) {
				UiHelper.drawFramedRect(graphics, x + dx, y + dy, w, h, 0, 3829413, 2697513, true);
				// The marker inside the safe refine box shows that safe refine is on.
				if (safeRefine) {
					UiHelper.drawTargetMarker(graphics, x + dx, y + dy + 3);
				}
			}
		} else if (state[0] == 5) {
			if (refineMode == 10) {
				// In normal mode the fill is drawn below level 9 only.
				if (refineLevel < 9) {
					UiHelper.drawTiledFill(graphics, x + dx, y + dy, w, h);
				}
			} else if (refineMode == 32) {
				// The tip view is created on this element's first draw and painted on later draws,
				// so nothing is painted on the first frame.
				if (scrollTip == null) {
					scrollTip = new RichTextView(null,
						(short)(x + dx), (short)(y + dy),
						w, (short)(h + 20), false, false);
					scrollTip.setText("使用不同的精炼卷轴，会得到不同的精炼效果");
				} else {
					scrollTip.paint(graphics);
				}
			}
		}
	}

	/** Handle the answer of the refine warning dialog */
	public final void onResult(boolean success, boolean unusedFlag, byte code) {
		// Acts only on a yes answer in normal mode. At level 9 or above without safe refine, yes
		// turns safe refine on and checks crystals, then restarts the timer and sets waiting,
		// leaving currentState and refining unchanged.
		if (refineMode == 10 && success) {
			if (refineLevel >= 9 && !safeRefine) {
				if (refineLevel >= 9) {
					safeRefine = true;
				}
				if (safeRefine && crystalCount > GameContext.getInstance().getCrystals() && refineLevel >= 9) {
					PanelRegistry.getCanvas().showMessage("水晶币不足，请到商城购买");
					return;
				}
				startTime = System.currentTimeMillis();
				waiting = true;
			} else {
				// For the level-5 warning, or at level 9 with safe refine already on, yes starts
				// the progress screen.
				currentState = 2;
				startTime = System.currentTimeMillis();
				waiting = true;
				refining = true;
			}
		}
	}

	/** Hit test: is point inside slot rectangle */
	public final boolean containsSlot(int x, int y) {
		// Inclusive bounds check against the rectangle drawItemExt recorded, so it needs a draw of
		// element (2,1) first.
		short sx = slotRect[0];
		short sy = slotRect[1];
		short sw = slotRect[2];
		short sh = slotRect[3];
		return x >= sx && x <= sx + sw && y >= sy && y <= sy + sh;
	}

	/** Handle button actions */
	public final void onAction(byte action) {
		// Both the confirm and back buttons leave the result screen the same way, through
		// resetState.
		switch (action) {
			case 31: // confirm
			case 32: // back
				resetState();
				return;
			default: return;
		}
	}
}
