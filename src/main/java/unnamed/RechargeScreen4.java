/*
 * Runs a reward-claim screen with three modes: 0 shows a paged list of CdkReward entries, 1 a
 * RewardDetailPanel and 2 a CdKeyScreen, and each mode's panel gets keys, touches and paint. The
 * layout comes from a MapRenderer that calls back drawItem, drawTextBlock and drawItemExt. A call
 * with a null surface is a layout pass that only records the back button, the close area and the
 * list area. The list arrives in packet 19465 and is built over the recorded area, while claim
 * results arrive as status codes that are shown as messages.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

public final class RechargeScreen4 extends StateBehavior implements ItemRenderer, ChangeListener, ActionListener {
	private Consumer callback;

	private PagedContainer listPanel;
	private RewardDetailPanel bannerPanel;
	private CdKeyScreen rewardPanel;

	private MapRenderer loader;
	private StatValues drawState;
	private byte mode;
	private Rect hitArea;
	private Rect closeArea;

	private boolean hasClaimed = false;
	private ImageButton backButton;
	private CloseButton tipPanel;

	/**
	 * Runs the layout pass at once so that hitArea exists before the list packet arrives, then
	 * calls Navigator.goBack and shows the waiting indicator.
	 */
	public RechargeScreen4(Consumer sender, MapRenderer loader, int reserved) {
		this.loader = loader;

		this.drawState = new StatValues();
		this.drawState.mode = 5;
		loader.render(null, this, this.drawState);

		this.callback = sender;
		Navigator.goBack();
		PanelRegistry.getCanvas().showWaiting();

	}

	public RechargeScreen4(Consumer sender) {
		// Same as the other constructor, but loads its own layout from the recharge image set.
		this.loader = new MapRenderer("image/recharge", "133.mf");
		this.drawState = new StatValues();
		this.drawState.mode = 5;
		loader.render(null, this, this.drawState);

		this.callback = sender;
		Navigator.goBack();
		PanelRegistry.getCanvas().showWaiting();

	}

	/**
	 * Creates the detail panel on first use and afterwards reuses it with new data, then switches
	 * to mode 1.
	 */
	public final void showBanner(CdkReward item) {
		if (this.bannerPanel == null) {
			this.bannerPanel = new RewardDetailPanel(this.loader, 7, item);
			this.bannerPanel.setListener(this);
		} else {
			this.bannerPanel.setData(item);
		}
		this.mode = (byte) 1;
	}

	public final void showReward(CdkReward item) {
		if (this.rewardPanel == null) {
			this.rewardPanel = new CdKeyScreen(this.loader, 8, item);
			this.rewardPanel.setListener(this);
		} else {
			this.rewardPanel.init(item);
		}
		this.mode = (byte) 2;
	}

	public final void reload() {
	}

	public final void onPause() {
	}

	/**
	 * Key -22 goes back one level: from the list it closes the screen and reports 1, from the
	 * detail it returns through resetToMain, and from the reward panel it returns to the list
	 * directly. Any other key goes to the current mode's panel.
	 */
	public final void onKey(int keyCode) {
		if (keyCode == -22) {
			switch (mode) {
			case 0:
				markReturned();
				callback.accept(new Integer(1));
				break;
			case 1:
				resetToMain();
				break;
			case 2:
				mode = 0;
				break;
			}
			return;
		}
		switch (mode) {
		case 0:
			listPanel.onKey(keyCode);
			break;
		case 1:
			bannerPanel.onKey(keyCode);
			break;
		case 2:
			rewardPanel.handleKey(keyCode);
			break;

		}

	}

	/**
	 * If a claim has succeeded, repeats the calls the constructors make before the list arrives,
	 * then returns to mode 0.
	 */
	private void resetToMain() {
		if (hasClaimed) {
			Navigator.goBack();
			PanelRegistry.getCanvas().showWaiting();
		}
		mode = 0;
	}

	public final void onPacket(PacketReader reader) {

		switch (reader.getMsgType()) {
		case 19465: {
			// One row per font line of the list area, each 15 narrower to leave room for the
			// scroll bar; a 160-high area with a 16-pixel font gives 10 rows. This needs hitArea
			// from the layout pass.
			int rows = hitArea.getH() / GameConfig.defaultFont.getHeight();
			RectHitArea[] areas = new RectHitArea[rows];
			for (int i = 0; i < areas.length; i++) {
				areas[i] = new RectHitArea(hitArea.getX(), hitArea.getY() + GameConfig.defaultFont.getHeight() * i,
						hitArea.getW() - 15, GameConfig.defaultFont.getHeight());
			}
			listPanel = new PagedContainer(CdkReward.readList(reader, this), areas);

			// The cast holds because drawItemExt builds hitArea as a RectHitArea.
			listPanel.setBounds((RectHitArea) hitArea);

			listPanel.enableScrollBar(true);
			listPanel.refresh();
			MapScene.hideMessage();
		}
			break;

		case 19969: // the mall's areas and wares, asked by the mall this claim list was opened over
		case 19971: // (handed on only when the guide holding the mall waits under this list: as the scene's panel it gets them itself)
			if (com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.panels.contains(ActivityGuideScreen.getInstance()))
				((StateBehavior) callback).onPacket(reader);
			break;
		case 19467:
			// Status 0 is the only case that sets hasClaimed, so only after it does leaving the
			// detail view call goBack again.
			switch (reader.getStatus()) {
			case 0:
				hasClaimed = true;
				PanelRegistry.getCanvas().showMessage("领奖成功");
				break;
			case 1:
				PanelRegistry.getCanvas().showMessage("服务器忙，稍后再发");
				break;
			case 5:
				PanelRegistry.getCanvas().showMessage("Id错误");
				break;
			case 3:
				PanelRegistry.getCanvas().showMessage("包裹放不下");
				break;
			case 2:
				PanelRegistry.getCanvas().showMessage("您未达到领奖条件");
				break;
			case 4:
				PanelRegistry.getCanvas().showMessage("领取已经成功，请接受邮件");
				break;
			}
			break;
		case 19469:
			// Results for a key-entry claim, which never set hasClaimed.
			switch (reader.getStatus()) {
			case 0:
				PanelRegistry.getCanvas().showMessage("领奖成功");
				break;
			case 1:
				PanelRegistry.getCanvas().showMessage("服务器忙，稍后再发");
				break;
			case 2:
				PanelRegistry.getCanvas().showMessage("您输入的cdk无效，请检查是否已过期 ");
				break;
			case 3:
				PanelRegistry.getCanvas().showMessage("您的包裹已满");
				break;
			case 4:
				PanelRegistry.getCanvas().showMessage("领取已经成功，请接受邮件");
				break;
			}
			break;

		}

	}

	public final void tick() {
	}

	/**
	 * Each mode paints only its own panel; the background layout is drawn only in mode 0, and the
	 * list is skipped until its packet arrives.
	 */
	public final void paint(Graphics surface) {
		switch (mode) {
		case 0:
			loader.render(surface, this, drawState);
			if (listPanel != null) {
				listPanel.paintPage(surface, null);
			}
			break;
		case 1:
			bannerPanel.paint(surface);
			break;
		case 2:
			rewardPanel.draw(surface);
			break;

		}

	}

	public final void drawItem(Graphics surface, short x, short y, short w2, short h2, int[] state) {
		if (surface == null) {
			// In the layout pass, the back button is created once at element 5, part 1.
			if (state[0] == 5 && state[1] == 1 && backButton == null) {
				backButton = new ImageButton("返回", x + w2, y + h2, (byte) 0);
				backButton.setListener(this);
			}
			return;
		}
		// The state pair picks a layout element and part: 1/0 is the divider image, and 3/0 and
		// 3/1 are the two panel corners.
		if (state[0] == 1) {
			if (state[1] == 0)
				surface.drawImage(ImageBank.getXianImage(), x + w2, y + h2, 17);
		} else if (state[0] == 3) {
			if (state[1] == 0) {

				UiHelper.drawPanelCorner(surface, x + w2, y + h2, 0);
			} else if (state[1] == 1) {
				UiHelper.drawPanelCorner(surface, x + w2, y + h2, 1);
			}
		} else if (state[0] == 5 && state[1] == 1) {
			if (backButton != null)
				backButton.paint(surface);
		}
	}

	public final void drawTextBlock(Graphics surface, String[] text, short x, short y, short w2, short h2, short w3,
			short h3, int anchor, int align, int align1, int align2, int[] state) {
		if (surface == null)
			return;
		if (state[0] == 1 && state[1] == 0) {
			UiHelper.drawTextWithAlign(surface, text[0], x + w2, y + h2, 4, 0);
		}

	}

	public final void drawItemExt(Graphics surface, short x, short y, short w2, short h2, short w3, short h3,
			int[] state) {
		// In the layout pass, element 2 records the close area and element 3 the list area, each
		// only the first time.
		if (surface == null) {
			if (state[0] == 2) {
				if (closeArea == null) {
					closeArea = new Rect(x + w2, y + h2, w3, h3);
				}
			} else if (state[0] == 3) {
				if (hitArea == null) {
					hitArea = new RectHitArea(x + w2, y + h2, w3, h3);
				}
			}
			return;
		}
		if (state[0] == 1) {
			if (state[1] == 0) {
				UiHelper.drawFrame(surface, x + w2, y + h2, w3, h3, 0);
			}
		} else if (state[0] == 7) {
			UiHelper.drawHorizontalTrack(surface, x + w2, y + h2, w3);
		} else if (state[0] == 30) {
			// The tip close button is created the first time element 30 is painted, so it cannot
			// take touches before that paint.
			if (tipPanel == null) {
				tipPanel = new CloseButton(x + w2, y + h2, (byte) 30);
				tipPanel.setListener(this);
			}
			tipPanel.paint(surface);
		}
	}

	public final void markReturned() {
		this.finished = true;
	}

	/**
	 * In mode 0 the tip button and the back button are tried first, then the list, which must
	 * already exist by then.
	 */
	public final void onPointer(PointerState pointer) {
		switch (mode) {
		case 0:
			if (tipPanel != null && tipPanel.handleTouch(pointer))
				return;
			if (backButton != null) {
				if (backButton.handleTouch(pointer)) {
					return;
				}
			}
			listPanel.handleEvent(pointer, (RectHitArea) hitArea, listPanel);
			break;
		case 1:
			bannerPanel.onTouch(pointer);
			break;
		case 2:
			rewardPanel.handleTouch(pointer);
			break;

		}

	}
	/**
	 * Any action event closes the screen and reports 1, whatever button id it carries.
	 */
	@Override
	public void onAction(byte buttonId) {
		this.markReturned();
		callback.accept(new Integer(1));
	}
	/**
	 * Index 0 goes back through resetToMain, and index 1 returns to the list directly.
	 */
	public void onIndexChanged(int index) {
		switch (index) {
		case 0:
			resetToMain();
			break;
		case 1:
			mode = 0;
			break;
		}
	}
}
