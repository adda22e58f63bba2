/*
 * Runs the activity guide screen. It shows a recommendation header, a list of suggested entries
 * built from packet 23043, and a row of option buttons. A layout pass (render with a null
 * Graphics) creates the widgets, and later paint passes draw them. Keys, touches and packets go
 * first to an open sub screen, then to a popup, and only then to this screen. `mode` decides
 * whether the list or the buttons take the keys. Closing a sub screen or popup comes back through
 * accept(), which clears it and often asks the server for a fresh overview.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;

public final class ActivityGuideScreen extends MenuScreen implements SelectListener, ResultListener, ItemRenderer, DrawCallback, ActionListener, DialogCallback {
    /**
     * Set by the constructor and cleared by onPause() and exitScreen(), so getInstance() returns
     * null once the screen has gone.
     */
    private static ActivityGuideScreen instance;
    private MapRenderer loader;
    private StatValues context;
    private RichTextView detailPanel;
    /**
     * Built once at construction from the nickname and level, so a level-up while the screen is
     * open does not change it.
     */
    private final String recommendHeader;
    private ScrollList4 listView;
    /**
     * True when packet 23043 brought no entries at all, in which case one type-6 placeholder row
     * fills the list.
     */
    private boolean listEmpty;
    private Vector items;
    /**
     * Bounds for the list, taken from the layout pass; packet 23043 needs it to be set before the
     * list can be built.
     */
    private Rect infoPanel;
    /**
     * While non-null, it takes every key, pointer, paint and tick, and every packet after this
     * screen's own handling.
     */
    private StateBehavior subScreen;
    private SignUpPanel popup;
    /**
     * 0 gives key focus to the list; any other value gives it to the button row, indexed by
     * `cursor`.
     */
    private byte mode;
    private byte sortMode = 0;
    private byte defaultMode = 1;
    private byte cursor = 0;
    /**
     * Id read from packet 22025; it is later handed to TradeRequest when dialog code 2 is
     * confirmed.
     */
    private short selectedId;
    private boolean fromBattle;
    private ImageButton[] buttons;
    private CloseButton rewardButton;
    /**
     * Only true when opened from battle; it lets key 2 on the last list row move focus down to the
     * buttons.
     */
    private boolean canReturn;

    public ActivityGuideScreen(final boolean fromBattle) {
		super();
		this.recommendHeader = "<color=0xffff00|亲爱的" + GameContext.getInstance().nickname + ">" + "<br>" + "您等级为" + GameContext.getInstance().getStats().getLevel() + "级，为您推荐以下內容:";
		this.fromBattle = fromBattle;
		ActivityGuideScreen.instance = this;
		this.loader = new MapRenderer("mf", "157.mf");
		this.context = new StatValues();
		if (fromBattle) {
			this.canReturn = true;
			this.context.mode = 0;
		} else {
			this.canReturn = false;
			this.context.mode = 1;
		}
		// Layout pass. The null Graphics makes drawTextBlock and drawItemExt create the buttons,
		// detail panel, list bounds and close button instead of drawing.
		this.loader.render(null, this, this.context);
		this.setMode((byte) 0);
		// The list itself only appears once the overview reply (23043) arrives; until then the
		// waiting indicator shows.
		NetSender.requestOverview();
		PanelRegistry.getCanvas().showWaiting();
		ActionController.getMapScene();
		new ChoiceList();
    }

    public static ActivityGuideScreen getInstance() {
		return ActivityGuideScreen.instance;
    }

    public final void reload() {
    }

    /**
     * Key code -22 exits. In list mode, keys go to the list unless key 2 is pressed on the last
     * row, which hands focus to the buttons when allowed. In button mode, keys 1 and 3 step the
     * cursor within 0..5. Keys 0 and 2 move it by 6, and key 0 from the first six returns to the
     * list. Key 5 runs the focused option.
     */
    public final void onKey(int key) {
		if (subScreen != null) {
			subScreen.onKey(key);
			return;
		}
		if (this.popup != null) {
			this.popup.onKey(key);
			return;
		}
		if (key == -22) {
			this.exitScreen();
			return;
		}
		if (this.mode == 0) {
			if (this.listView != null) {
				if (this.listView.getCursor() != this.listView.getItemCount() - 1 || key != 2) {
					this.listView.handleKey(key);
					return;
				}
				if (this.canReturn) {
					this.listView.setEnabled(false);
					setMode(this.defaultMode);
				}
			} else if (this.canReturn) {
				setMode(this.defaultMode);
			}
			return;
		}
		switch (key) {
			case 0: {
				if (this.cursor >= 6) {
					this.cursor -= 6;
					break;
				}
				setMode((byte) 0);
				break;
			}
			case 2: {
				if (this.cursor < 6) {
					this.cursor += 6;
					break;
				}
				break;
			}
			case 1: {
				if (this.cursor <= 0) {
					break;
				}
				--this.cursor;
				break;
			}
			case 3: {
				if (this.cursor >= 5) {
					break;
				}
				++this.cursor;
				break;
			}
			case 5: {
				this.handleOption(this.cursor);
				break;
			}
		}
    }

    /**
     * Packets this screen cares about are handled first; afterwards any open sub screen also
     * receives the same packet. Case 22019 returns early, so its packet is not forwarded.
     */
    public final void onPacket(final PacketReader packetReader) {
		switch (packetReader.getMsgType()) {
			case 15363: {
				com.evrabex.king.Control.MapScene.hideMessage();
				if (this.subScreen == null || !(this.subScreen instanceof ActivityPanel)) {
					com.evrabex.king.Control.MapScene.hideMessage();
					final byte status = packetReader.getStatus();
					// Any status other than 1 opens a sign-up popup built from the same packet
					// with the 118.mf layout; the popup returns here through accept().
					if (status != 1) {
						(this.popup = SignUpPanel.create(packetReader, this, new MapRenderer("mf", "118.mf"), 1)).setReturnTarget(this);
					}
				}
				break;
			}
			case 22019: {
				final EntryTable entryTable = new EntryTable();
				entryTable.onPacket(packetReader);
				int i = -1;
				// Looks for the entry whose id is 10. If its flag is unset, the entry is requested
				// from the server; otherwise its item list opens.
				for (int n = 0; n < entryTable.getCount(); ++n) {
					final int id = entryTable.getId(n);
					if (id == 10) {
						i = n;
						break;
					}
				}
				if (i != -1) {
					if (!entryTable.getFlag(i)) {
						NetSender.requestEntry((short)entryTable.getId(i));
						PanelRegistry.getCanvas().showWaiting();
					} else {
						this.subScreen = new ItemListScreen(this, entryTable);
					}
				}
				return;
			}
			case 22025: {
				com.evrabex.king.Control.MapScene.hideMessage();
				this.selectedId = packetReader.readShort();
				final boolean b = packetReader.readByte() != 0;
				final String string = packetReader.readString();
				if (!b) {
					this.showMessage(string, (byte) 2, true, true);
				}
				break;
			}
			case 23043: {
				com.evrabex.king.Control.MapScene.hideMessage();
				// Rows are built in a fixed order: an optional type 0, then counted groups of type
				// 1, an optional type 2, then types 5, 3 and 4. For example, flags 0, 0 and group
				// sizes 2, 0, 0, 1 give three rows: two type 1 and one type 4.
				this.items = new Vector();
				if (packetReader.readByte() == 1) {
					final TaskLabel taskLabel = new TaskLabel((byte) 0);
					taskLabel.setDescription("");
					this.items.addElement(taskLabel);
				}
				final byte byte1 = packetReader.readByte();
				for (int j = 0; j < byte1; ++j) {
					final TaskLabel taskLabel2 = new TaskLabel((byte) 1);
					taskLabel2.setCount(packetReader.readInt());
					taskLabel2.setDescription(packetReader.readString());
					this.items.addElement(taskLabel2);
				}
				if (packetReader.readByte() == 1) {
					final TaskLabel taskLabel3 = new TaskLabel((byte) 2);
					taskLabel3.setDescription("");
					this.items.addElement(taskLabel3);
				}
				final byte byte2 = packetReader.readByte();
				for (int k = 0; k < byte2; ++k) {
					final TaskLabel taskLabel4 = new TaskLabel((byte) 5);
					taskLabel4.setCount(packetReader.readInt());
					taskLabel4.setDescription(packetReader.readString());
					this.items.addElement(taskLabel4);
				}
				final byte byte3 = packetReader.readByte();
				for (int l = 0; l < byte3; ++l) {
					final TaskLabel taskLabel5 = new TaskLabel((byte) 3);
					taskLabel5.setCount(packetReader.readInt());
					taskLabel5.setDescription(packetReader.readString());
					// Type-3 rows carry an extra int after the description; it is read only to
					// keep the reader aligned.
					packetReader.readInt();
					this.items.addElement(taskLabel5);
				}
				final byte byte4 = packetReader.readByte();
				for (int n2 = 0; n2 < byte4; ++n2) {
					final TaskLabel taskLabel6 = new TaskLabel((byte) 4);
					// Type-4 counts are read as a short, unlike the int counts of the other
					// groups.
					taskLabel6.setCount(packetReader.readShort());
					taskLabel6.setDescription(packetReader.readString());
					this.items.addElement(taskLabel6);
				}
				this.listEmpty = this.items.isEmpty();
				if (this.listEmpty) {
					final TaskLabel taskLabel7 = new TaskLabel((byte) 6);
					taskLabel7.setDescription("");
					this.items.addElement(taskLabel7);
				}
				final int size = this.items.size();
				// The first reply creates the list with row height font height + 4. Later replies
				// resize it with rowAt and restore the cursor and enabled state, so a refresh
				// keeps the user's place.
				if (this.listView == null) {
					(this.listView = new ScrollList4(this.infoPanel.getX(), this.infoPanel.getY(), this.infoPanel.getW(), this.infoPanel.getH(), size, TextUtil.font.getHeight() + 4, false, true, this)).setEnabled(this.mode == 0);
					this.listView.setItemSelectListener((ResultListener)this);
					this.listView.setStyle((byte) 0);
					this.listView.setTouchListener((SelectListener)this);
				} else {
					final int j2 = this.listView.getCursor();
					final boolean p4 = this.listView.isEnabled();
					this.listView.rowAt(size, TextUtil.font.getHeight() + 4);
					this.listView.setCursor(j2);
					this.listView.setEnabled(p4);
				}
				break;
			}
			case 9987: { // the accept sent from the list: read as the task dialog reads it, which hands back to accept() to refresh
				if (this.subScreen == null) {
					this.setSubScreen(new TaskAcceptPanel(new ItemData()));
				}
				break;
			}
			case 15365: { // the sign-up sent from the guide's own entry (its SignUpPanel): its answer read as the 活动 list reads it
				if (this.subScreen == null) {
					new ActivityPanel(this).onPacket(packetReader);
				}
				break;
			}
			// With no sub screen open, these battlefield packets go to a short-lived
			// BattlefieldScreen that exists only to read them.
			case 23553:
			case 23566: {
				if (this.subScreen == null) {
					new BattlefieldScreen(this).onPacket(packetReader);
				}
				break;
			}
		}
		if (this.subScreen != null) {
			this.subScreen.onPacket(packetReader);
		}
    }

    public final void onPause() {
		ActivityGuideScreen.instance = null;
    }

    /**
     * List row renderer: the clip is reset to the full screen before the TaskLabel at row n draws
     * itself.
     */
    public final void draw(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final boolean selected) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		((TaskLabel)this.items.elementAt(n)).drawItem(graphics, n2, n3, n4, n5, selected);
    }

    @Override
	public final void onResult(final int n, final int n2) {
		// Only result code 5 opens the row; other codes are ignored.
		if (n2 == 5) {
			this.selectEntry((byte) n);
		}
    }

    public final void paint(final Graphics graphics) {
		if (this.subScreen != null) {
			this.subScreen.paint(graphics);
			return;
		}
		if (this.popup != null) {
			this.popup.paint(graphics);
			return;
		}
		this.loader.render(graphics, this, this.context);
    }

    @Override
	public final void drawItem(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int[] anotherArray) {
		if (graphics == null) {
			return;
		}
    }

    @Override
	public final void drawTextBlock(final Graphics graphics, final String[] another, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int n7, final int n8, final int n9, final int n10, final int[] anotherArray) {
		// a null graphics marks the layout pass that creates the widgets
		if (graphics == null) {
			if (anotherArray[0] == 2) {
				if (this.buttons == null) {
					this.buttons = new ImageButton[6];
				}
				(this.buttons[anotherArray[1]] = new ImageButton(another[0], n + n3, n2 + n4, (byte)anotherArray[1])).setListener(this);
			}
			return;
		}
		if (anotherArray[0] == 1) {
			UiHelper.drawTextWithAlign(graphics, another[0], n + n3, n2 + n4, 4, 1);
		}
		if (anotherArray[0] == 2) {
			if (anotherArray[1] == 0) {
				this.buttons[anotherArray[1]].paintStretchedAligned(graphics, 0, n5, (byte) 0);
			} else {
				this.buttons[anotherArray[1]].paint(graphics);
			}
		}
    }

    @Override
	public final void drawItemExt(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int[] anotherArray) {
		// Layout pass: kind 3 with id 0 builds the rich-text header panel, kind 3 with id 1
		// records the list bounds, and kind 6 builds the close button with action 30.
		if (graphics == null) {
			if (anotherArray[0] == 3) {
				if (anotherArray[1] == 0) {
					(this.detailPanel = new RichTextView(null, (short)(n + n3), (short)(n2 + n4), n5, n6, false, false)).addText(this.recommendHeader);
				} else if (anotherArray[1] == 1) {
					this.infoPanel = new Rect(n + n3, n2 + n4, n5, n6);
				}
			} else if (anotherArray[0] == 6 && this.rewardButton == null) {
				(this.rewardButton = new CloseButton(n + n3, n2 + n4, (byte) 30)).setListener(this);
			}
			return;
		}
		if (anotherArray[0] == 1) {
			if (anotherArray[1] == 0) {
				UiHelper.drawFrame(graphics, n + n3, n2 + n4, n5, n6, 0);
			} else if (anotherArray[1] == 1) {
				UiHelper.drawFrame(graphics, n + n3, n2 + n4, n5, n6, 1);
			} else if (anotherArray[1] == 2 || anotherArray[1] == 3) {
				UiHelper.drawFrame(graphics, n + n3, n2 + n4, n5, n6, 1);
			}
		} else if (anotherArray[0] == 2) {
			UiHelper.drawHorizontalTrack(graphics, n + n3, n2 + n4, n5);
		} else if (anotherArray[0] == 3) {
			if (anotherArray[1] == 0) {
				this.detailPanel.paint(graphics);
			} else if (anotherArray[1] == 1) {
				if (this.listView != null) {
					this.listView.paint(graphics);
				}
			}
		} else if (anotherArray[0] == 4) {
			if (anotherArray[1] == 1) {
				graphics.setColor(16777215);
				// Vertically centres the caption in its box: for a box height of 30 and a font
				// height of 16, the text starts 7 pixels down. Anchor 20 is TOP|LEFT.
				graphics.drawString("除了以上内容，您还可以:", n + n3, n2 + n4 + (n6 - graphics.getFont().getHeight()) / 2, 20);
			}
		}else if (anotherArray[0] == 6) {
			this.rewardButton.paint(graphics);
		}
    }

    @Override
	public final void onAction(final byte b) {
		switch (b) {
			case 0:
			case 1:
			case 5:
			case 2:
			case 3:
			case 4: {
				this.handleOption(b);
				break;
			}
			case 30: {
				this.exitScreen();
				return;
			}
		}
    }

    @Override
	public final void onPointer(final PointerState pointerEvent) {
		if (this.subScreen != null) {
			this.subScreen.onPointer(pointerEvent);
			return;
		}
		if (this.popup != null) {
			this.popup.handleTouch(pointerEvent);
			return;
		}
		if (this.rewardButton != null && this.rewardButton.handleTouch(pointerEvent)) {
			return;
		}
		if (this.listView != null && this.listView.handleTouch(pointerEvent)) {
			return;
		}
		if (this.detailPanel != null && this.detailPanel.handleEvent(pointerEvent)) {
			return;
		}
		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.length; ++i) {
				if (this.buttons[i] != null && this.buttons[i].handleTouch(pointerEvent)) {
					break;
				}
			}
		}
    }

    @Override
	public final void onAction(final PointerState pointerEvent, final byte b, final int n) {
		// Touch release selects the row under the list cursor only when action 0 arrives with bit
		// 0x4 set in the flags.
		if (b == 0 && (n & 0x4) != 0x0) {
			this.selectEntry((byte) this.listView.getCursor());
		}
    }

    /**
     * Keeps the list's enabled state in step with `mode`; before the list exists, only the field
     * changes.
     */
    private void setMode(final byte mode) {
		this.mode = mode;
		if (this.listView != null) {
			this.listView.setEnabled(this.mode == 0);
		}
    }

    private void handleOption(final byte b) {
		// Options 0 and 5 are open to everyone; every other option shows a notice until the newbie
		// tasks are done.
		if (b != 0 && b != 5 && GameContext.getInstance().isNewbie()) {
			this.showMessage("您要先完成新手村任务才能使用本功能", (byte) 100, false, true);
			return;
		}
		// Option 0 re-requests the overview, and the others open a sub screen that reports back
		// through accept() or a listener.
		switch (b) {
			case 0: {
				NetSender.requestOverview();
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			case 1: {
				this.openInventory();
				return;
			}
			case 2: {
				((InstanceListScreen) (this.subScreen = new InstanceListScreen())).setOwner(this);
				return;
			}
			case 3: {
				this.subScreen = new BattlefieldScreen(new ObjectId(new byte[] {
					97, -19, -6, 78, -43, 1, 0, 0
				}), this);
				return;
			}
			case 4: {
				this.subScreen = new AutoFightPanel();
				((AutoFightPanel)this.subScreen).setListener(this);
				return;
			}
			case 5: {
				this.subScreen = new ActivityPanel(this, (byte) 2);
				break;
			}
			default: {
			}
		}
    }

    public final void onConfirm() {
		// Accepts the task of the row under the list cursor; this relies on both the items and the
		// list already existing.
		NetSender.acceptTask(((TaskLabel)this.items.elementAt(this.listView.getCursor())).getCount());
    }

    /**
     * Dispatches on the row's type, where the row's count serves as the id sent to the server or
     * handed to the screen.
     */
    private void selectEntry(final byte b) {
		final TaskLabel taskLabel = (TaskLabel)this.items.elementAt(b);
		switch (taskLabel.getType()) {
			case 0: {
				this.subScreen = new MapScreen4(this);
				final RechargeScreen4 d = new RechargeScreen4(this.subScreen);
				ActionController.getMapScene().dialogQueue.push(d);
				break;
			}
			case 1: {
				NetSender.acceptTask(taskLabel.getCount());
				PanelRegistry.getCanvas().showWaiting();
				break;
			}
			case 2: {
				if (GameContext.getInstance().isNewbie()) {
					this.showMessage("您要先完成新手村任务才能使用本功能", (byte) 100, false, true);
					return;
				}
				this.openInventory();
				break;
			}
			case 3: {
				this.subScreen = new CopyScreen(this, new MapRenderer("mf", "156.mf"), taskLabel.getCount());
				break;
			}
			case 4: {
				// A count of -1 asks to leave the battlefield; confirming with dialog code 1 sends
				// the leave request in onResult.
				if (taskLabel.getCount() == -1) {
					this.showMessage("是否要退出战场?", (byte) 1, true, true);
					return;
				}
				// In a team, only the leader may queue for the battlefield.
				if (GameContext.getInstance().isInTeam()) {
					final NamedRef leader = GameContext.getInstance().getTeam().getLeader();
					if (GameContext.getInstance().getId() != leader.entry.getId()) {
						PanelRegistry.getCanvas().showMessage("你不是队长，无法进入战场排队。");
						return;
					}
				}
				final ObjectId gameContext2 = new ObjectId(new byte[8]);
				NetSender.joinBattleQueue(gameContext2, (byte) taskLabel.getCount());
				PanelRegistry.getCanvas().showWaiting();
				break;
			}
			case 5: {
				NetSender.requestEvent(taskLabel.getCount());
				PanelRegistry.getCanvas().showWaiting();
				break;
			}
			case 6: {
				((QuestScreen) (this.subScreen = new QuestScreen())).setHost(this);
				break;
			}
		}
    }

    private void openInventory() {
		this.subScreen = new ScoreBoostScreen(this);
    }

    public final void setSubScreen(final TaskAcceptPanel subScreen) {
		this.subScreen = subScreen;
		((TaskAcceptPanel)this.subScreen).setListener(this);
		this.subScreen.onShow();
    }

    /**
     * Called with the sub screen or popup that just closed. Both references are cleared; after
     * most closes the overview is re-requested so the list reflects the changes. Closing the
     * auto-fight panel while auto-fighting is active exits the whole guide.
     */
    public final void accept(final Object o) {
		ActionController.getMapScene();
		new ChoiceList();
		if (this.subScreen != null) {
			this.subScreen = null;
			if (o instanceof MapScreen4) {
				NetSender.requestOverview();
				PanelRegistry.getCanvas().showWaiting();
			}
		}
		if (this.popup != null) {
			this.popup = null;
		}
		if (o instanceof BattlefieldScreen || o instanceof TaskAcceptPanel || o instanceof ScoreBoostScreen || o instanceof QuestScreen) {
			NetSender.requestOverview();
			PanelRegistry.getCanvas().showWaiting();
		} else if (o instanceof AutoFightPanel && GameContext.getInstance().isAutoFighting()) {
			this.exitScreen();
		}
    }

    /**
     * Sets finished and either reconnects (when opened from battle) or restores the map scene
     * state and bottom menu; it also clears the static instance.
     */
    private void exitScreen() {
		this.finished = true;
		if (this.fromBattle) {
			this.reconnect();
		}else {
			ActionController.getMapScene().setState(0);
			BottomMenu.getInstance().setVisible(true);
		}
		ActivityGuideScreen.instance = null;
    }

    public final void tick() {
		if (this.subScreen != null) {
			this.subScreen.tick();
		}
    }

    /**
     * Queues a confirm dialog. Code b travels with it, and onResult below acts on codes 1 and 2,
     * while 100 is informational.
     */
    private void showMessage(final String s, final byte b, final boolean b2, final boolean b3) {
		final MessageDialog messageDialog = new MessageDialog(s, b2, true);
		final ReviveMenu confirmAction = new ReviveMenu(this, messageDialog, b);
		ActionController.getMapScene().dialogQueue.push(confirmAction);
    }

    /**
     * Code 1 with confirm leaves the battlefield; code 2 with confirm opens a trade request for
     * selectedId from packet 22025.
     */
    public final void onResult(final boolean b, final boolean b2, final byte b3) {
		if (b3 == 1) {
			if (b) {
				NetSender.leaveBattlefield();
				PanelRegistry.getCanvas().showWaiting();
			}
		} else if (b3 == 2 && b) {
			ActionController.getMapScene().dialogQueue.push(new TradeRequest(this, this.selectedId));
		}
    }
}
