/*
 * Shows the pet gem-feeding screen, where a host renderer lays out slots, attribute rows, a tip
 * button and a feed button and calls back into this class for each element. The constructor's
 * render call passes a null Graphics, and the callbacks treat null as a layout pass that records
 * hit areas and creates buttons; paint then renders with a real Graphics. Touching a slot sets
 * selectedIndex, which drives both the highlighted gem and the per-attribute bonus preview.
 * Request 1 asks for confirmation, a yes to dialog 1 sends the feed request, and the 11119 reply
 * reloads the shared context and either keeps this panel or closes it; other packets go to
 * context.task.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 宝宝宝石喂养界面
 */
public final class GemFeedPanel extends MenuScreen implements ItemRenderer, ActionListener, DialogCallback {

	private SoulFeedPanel context;
	private MapRenderer host;
	private StatValues gemData;
	/**
	 * Index into the gem arrays of context.petInfo; it starts at 0 and only slot touches change
	 * it, so the first gem is preselected.
	 */
	private byte selectedIndex;
	/**
	 * Four hit rectangles filled during the null-Graphics layout pass, indexed by info[1] of
	 * element kind 6.
	 */
	private Rect[] slots;

	private ImageButton tipPopup;
	private CloseButton feedButton;

	public GemFeedPanel(SoulFeedPanel context, MapRenderer host, int baby) {
		this.context = context;
		this.host = host;
		this.gemData = new StatValues();
		this.gemData.mode = 3;
		// Layout pass: drawItemExt records the slot rectangles and drawTextBlock creates tipPopup,
		// which onPointer and paint later rely on.
		host.render(null, this, gemData);

	}

	@Override
	public void paint(Graphics g) {
		host.render(g, this, gemData);
	}

	@Override
	public void drawItem(Graphics g, short x, short y, short ox, short oy, int[] info) {
		if (g == null) {
			return;
		}
		if (info[0] == 2) {
			int i = info[1];
			int yy = y + oy, xx = x + ox;
			int endX = UiHelper.drawSign(g, context.petInfo.gemIds[i], xx, yy, (byte) 0);
			int sw = UiHelper.drawTextWithAlign(g, context.petInfo.attrNames[i] + "", endX + 5, yy - 2, 0, 0);
			// A bonus appears only for attributes the selected gem raises, so changing
			// selectedIndex changes this column.
			if (context.petInfo.gemBonus[selectedIndex][i] > 0) {
				g.setColor(0xffffff);
				g.drawChar('+', sw + 5, yy - 5, 20);
				UiHelper.drawTextWithAlign(g, context.petInfo.gemBonus[selectedIndex][i] + "", sw + 5 + 15, yy, 1, 0);
			}
		} else if (info[0] == 4) {
			// Slot elements number gems from 1, hence the shift to 0-based arrays; gemLevels must
			// be at least 1 because the frame image is indexed by level minus 1.
			int i = info[1] - 1;
			int yy = y + oy, xx = x + ox;
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(ImageBank.getSkillImage(context.petInfo.gemImageIds[i]), xx, yy, 20);
			g.drawImage(ImageBank.getBagColorBigImages()[context.petInfo.gemLevels[i] - 1], xx - 2, yy - 2, 20);
			int kind = context.petInfo.gemKinds[i];
			UiHelper.drawShortDigits(g, UiHelper.splitDigits(kind), xx + 32, yy + 25);
			// When gemKinds is 0 the slot also gets the 35 by 35 overlay; onAction refuses to feed
			// such a gem.
			if (kind == 0)
				UiHelper.drawSelectionCornersSized(g, xx, yy, 35, 35);

			if (selectedIndex == i) {
				UiHelper.drawSelectionCorners(g, xx - 2, yy - 2);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				int sw = g.getFont().stringWidth(context.petInfo.gemDescs[i]);
				// The first two slots left-align the description under the slot; the others
				// right-align it to end 2 pixels past the 35-pixel slot, e.g. xx 100 and text
				// width 60 give x1 = 100 + 37 - 60 = 77.
				int x1 = selectedIndex < 2 ? xx : xx + 35 + 2 - sw;
				UiHelper.drawSelectionCornersSized(g, x1, yy + 35 + 2, sw, g.getFont().getHeight());
				UiHelper.drawOutlinedText(g, context.petInfo.gemDescs[i], x1, yy + 35 + 2, GameConfig.colorPaletteA[context.petInfo.gemLevels[i]], 0,
						20);
			}
		}
	}

	@Override
	public void drawItemExt(Graphics g, short x, short y, short ox, short oy, short w, short h, int[] info) {
		if (g == null) {
			// Only kind 6 matters in the layout pass: it stores slot info[1] (0 to 3) at its
			// absolute position and draws nothing.
			if (info[0] == 6) {
				if (slots == null) {
					slots = new Rect[4];
				}
				slots[info[1]] = new Rect(x + ox, y + oy, w, h);
			}
			return;
		}
		if (info[0] == 1) {
			int yy = y + oy, xx = x + ox;
			UiHelper.drawFrame(g, xx, yy, w, h, 2);
		} else if (info[0] == 2) {
			int yy = y + oy, xx = x + ox;
			UiHelper.drawHorizontalTrack(g, xx, yy, w);
		} else if (info[0] == 5) {
			if (info[1] == 1) {
				g.setColor(0xFFFFFF);
				g.drawString("选择喂养宝石:", x + ox + 4, y + oy + (h - g.getFont().getHeight()) / 2, 20);
			} else if (info[1] == 2) {
				UiHelper.drawTextWithAlign(g, "品质越高的宝石成长效果越好", x + ox + w / 2, y + oy
						+ (h - UiHelper.getCellHeight((byte) 0)) / 2, 0, 1);
			}
		} else if (info[0] == 30) {
			// Built lazily at its first painted position and never moved afterwards; it is created
			// with id 30, the request onAction turns into closePanel.
			if (feedButton == null) {
				feedButton = new CloseButton(x + ox, y + oy, (byte) 30);
				feedButton.setListener(this);
			}
			feedButton.paint(g);
		}
	}

	@Override
	public void drawTextBlock(Graphics g, String[] text, short x, short y, short ox, short oy, short w, short h, int align, int flag, int off, int wrap,
			int[] info) {
		if (g == null) {
			// Created once during the layout pass with id 1; the paint branch below expects it to
			// exist.
			if (info[0] == 2 && tipPopup == null) {
				tipPopup = new ImageButton(text[0], x + ox, y + oy, (byte) 1);
				tipPopup.setListener(this);
			}
			return;
		}

		if (info[0] == 1) {
			UiHelper.drawTextWithAlign(g, text[0], x + ox + w / 2, y + oy, 4, 1);
		} else if (info[0] == 2) {
			tipPopup.paint(g);
		}
	}

	@Override
	public void onPointer(PointerState ev) {
		// The feedButton result is not checked, so the same touch still reaches the tip button and
		// the slots; only a handled tip touch stops here.
		if (feedButton != null)
			feedButton.handleTouch(ev);
		if (tipPopup != null) {
			if (tipPopup.handleTouch(ev))
				return;
		}

		short x = ev.startPos[0];
		short y = ev.startPos[1];
		// The hit test uses the press position with strict bounds, so a touch on a slot's border
		// selects nothing; the first matching slot wins.
		for (int i = 0; i < slots.length; i++) {
			if (x > slots[i].getX() && x < (slots[i].getX() + slots[i].getW()) && y > slots[i].getY() && y < (slots[i].getY() + slots[i].getH())) {
				selectedIndex = (byte) i;
				break;
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void reload() {
	}

	@Override
	public void onKey(int keyCode) {
	}

	@Override
	public void onAction(byte requestId) {
		switch (requestId) {
		case 30:
			closePanel();
			break;
		case 1:
			// Only gems with a non-zero gemKinds entry can be fed; the confirmation dialog carries
			// id 1, which onResult matches.
			if (context.petInfo.gemKinds[selectedIndex] > 0) {
				String text = "你确定要喂养" + context.petInfo.gemDescs[selectedIndex] + "吗?";
				MessageDialog dialog = new MessageDialog(text, true, true);
				ReviveMenu item = new ReviveMenu(this, dialog, (byte) 1);
				com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(item);
			} else {
				PanelRegistry.getCanvas().showHint("没有这种类型的宝石");
			}
			break;
		}
	}

	@Override
	public void onResult(boolean yes, boolean ok, byte dialogId) {
		switch (dialogId) {
		case 1:
			if (yes) {
				// selectedIndex picks the gem slot id sent to the server; the reply is handled in
				// onPacket.
				NetSender.sendFeed(context.petInfo.gemSlotIds[selectedIndex], context.owner.target);
				PanelRegistry.getCanvas().showWaiting();
			}
			break;
		}
	}

	@Override
	public void onPacket(PacketReader in) {
		switch (in.getMsgType()) {
		case 11119:
			com.evrabex.king.Control.MapScene.hideMessage();
			// A non-zero status shows the server text and reloads the data, but the panel stays
			// open.
			if (in.getStatus() != 0) {
				PanelRegistry.getCanvas().showHint(in.readString());
				context.reload2();
				break;
			}
			// With count above 1 the panel stays and the task re-confirms its selection; otherwise
			// the panel closes and the task is dismissed, reloading first in both cases.
			if (context.petInfo.count > 1) {
				context.reload2();
				context.task.confirmSelection();
				break;
			}
			context.reload2();
			closePanel();
			context.task.dismiss();
			break;
		default:
			context.task.onPacket(in);
			break;
		}
	}

	private void closePanel() {
		// finished is set before the panel is handed back to context.task.
		this.finished = true;
		context.task.accept(this);

	}

}
