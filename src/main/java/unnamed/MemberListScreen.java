/*
 * Shows a paged list of legion members fetched from the server and lets the player act on one of
 * them. The renderer calls drawItem, drawTextBlock and drawItemExt first with a null Graphics to
 * create the buttons, header positions and the PagedSlider, then with a real Graphics to paint
 * them, while draw paints each row from table and statusTexts. Packet 14347 fills table and
 * updates the list pages. Keys, taps and buttons open a ChoiceList popup whose chosen label picks
 * a Navigator request, and dialogs report back through onResult with an action code.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

// 成员列表界面
public final class MemberListScreen extends MenuScreen implements SelectListener, ItemRenderer, DrawCallback, ActionListener, DialogCallback, Scrollable {
	// 区域渲染器、状态值
	private MapRenderer renderer;
	private StatValues stats;
	private TableData table;
	private PagedSlider list;
	private ChoiceList popup;
	// 排序方式、当前页、请求命令、文本滚动偏移
	private byte sortMode = 1;
	/**
	 * Read once from the list's item count when the list is created, then sent with every member
	 * list request.
	 */
	private byte rankPage;
	/**
	 * 0 means no sort; onAction sets it to (sortMode << 1) + button + 1, so sortMode 1 with button
	 * 0 gives 3. It is kept across page requests.
	 */
	private byte requestCode;
	private int textScrollOffset;
	// 待确认操作的参数与提示文本
	private byte category;
	private byte grade;
	private int score;
	private String title;
	// 各列表头的横坐标
	private int[] columnX;
	// 按钮: 职业排序、等级排序、切换显示、全体召唤
	private ImageButton careerSortButton;
	private ImageButton levelSortButton;
	private ImageButton toggleButton;
	private ImageButton summonAllButton;
	/**
	 * Parallel to the table rows; onPacket builds one online or idle-time text per row.
	 */
	private String[] statusTexts;
	/**
	 * Set true after this screen sends a sort or reload request and false after a page request
	 * from the list; setPageState receives it.
	 */
	private boolean requestSent;
	public MemberListScreen(MapRenderer renderer, int mode) {
		this.renderer = renderer;
		stats = new StatValues();
		stats.mode = 3;
		// A null Graphics selects the creation branches of this class's draw callbacks, which
		// build the buttons, the column positions and the list.
		renderer.render(null, this, stats);
	}

	public final void reload() {
		// 重置排序请求、清空列表
		requestCode = 0;
		list = null;
		// list was just nulled, so this creation pass builds a new PagedSlider and reads rankPage
		// again before the first page is requested without a sort.
		renderer.render(null, this, stats);
		Navigator.requestMemberList((short) 0, (byte) 2, rankPage, requestCode);
		(PanelRegistry.getCanvas()).showWaiting();
	}
	/**
	 * Only sortMode 0 and 1 change the labels; any other value leaves both buttons as they are.
	 */
	private void refreshSortLabels() {
		// 按排序模式切换排序相关按钮文本
		if (sortMode == 0) {
			careerSortButton.setLabel("\u804c\u4e1a\u6392\u5e8f");
			levelSortButton.setLabel("\u7b49\u7ea7\u6392\u5e8f");
		} else if(sortMode == 1) {
			careerSortButton.setLabel("\u8d21\u732e\u6392\u5e8f");
			levelSortButton.setLabel("\u804c\u4f4d\u6392\u5e8f");
		}
	}
	public final void onKey(int dir) {
		// 有菜单显示则只处理菜单
		if (popup != null) {
			int key = dir;

			// A true result from syncSelection is treated as the confirm key, so the highlighted
			// item runs.
			if (popup.syncSelection(key)) {
				key = 5;
			}

			switch (key) {
				case -22:
					popup = null;

					break;

				case 5:
					runMenuAction();

					return;
			}

			// Every other key is consumed by the popup, so the list does not move while a menu is
			// open.
			return;
		}

		switch (dir) {
			case -22:
				reconnect();

				break;

			case 5:
				openMemberMenu();

				break;

			case 6://切换显示
				if (sortMode == 0) {
					sortMode = 1;
				} else {
					sortMode = 0;
				}

				break;
		}

		// The list still receives the key after -22, 5 and 6 are handled.
		if (list != null) {
			list.handleKey(dir);
		}

	}
	private void openMemberMenu() {
		// No page has arrived yet, or the last page was empty.
		if (table == null) {
			return;
		}

		int index = list.getCursor();
		String[] choices;

		// The player's own row gets no menu at all.
		if (GameContext.getInstance().getId() != table.ids[index]) {
			Vector items;

			(items = new Vector(1, 1)).addElement("\u8be6\u60c5");

			GameContext player = GameContext.getInstance();

			// Only rows whose flag is set get the mentoring and social actions; the same flag
			// being false greys the name in draw.
			if (table.flags[index]) {
				// 按双方等级判断可否拜师或收徒
				short targetLevel = table.scores[index];

				short playerLevel;

				// With minSeekLevel 20 and requiredLevel 40, a level 30 player looking at a level
				// 45 member gets the first label, and a level 50 player looking at a level 30
				// member gets the second.
				if (((playerLevel = player.getStats().getLevel()) >= Owner.minSeekLevel) && (playerLevel < Owner.requiredLevel) && (targetLevel >= Owner.requiredLevel)) {
					items.addElement("\u62dc\u5e08");
				} else if (((playerLevel >= Owner.requiredLevel) && (targetLevel >= Owner.minSeekLevel)) && (targetLevel < Owner.requiredLevel)) {
					items.addElement("\u6536\u5f92");
				}

				items.addElement("\u5bc6\u8bed");
				items.addElement("\u53ec\u5524\u73a9\u5bb6");
				items.addElement("\u9080\u8bf7\u7ec4\u961f");
			}

			// 按军团权限位添加管理操作
			if (MessageData.hasBit(player.legion.permissions, (byte) 1)) {
				items.addElement("\u79fb\u4ea4\u56e2\u957f");
			}

			// Appointment and kick items appear only for rows whose extras value is greater than
			// the player's own legion position.
			if (table.extras[index] > player.legion.position) {
				if (MessageData.hasBit(player.legion.permissions, (byte) 2)) {
					items.addElement("\u4efb\u547d");
				}

				if (MessageData.hasBit(player.legion.permissions, (byte) 6)) {
					items.addElement("\u8e22\u51fa\u519b\u56e2");
				}
			}

			String[] itemsArray = new String[items.size()];

			for (int i = 0; i < (items.size()); i++) {
				itemsArray[i] = (String) items.elementAt(i);
			}

			choices = itemsArray;
		} else {
			choices = null;
		}

		if ((choices) == null) {
			return;
		}

		// The popup is placed at the horizontal centre of the screen and at the y of the cursor
		// row.
		int menuX = GameConfig.screenWidth >> 1;
		int menuY = list.getCursorY();

		popup = new ChoiceList();
		popup.setItemsAt(choices, menuX, menuY);
		popup.setMode((byte) 4);
		popup.setListener((SelectListener) this);
	}

	// 根据选择的菜单执行对应的操作
	private void runMenuAction() {
		// Actions are matched by label text, so each label here must equal the one added in
		// openMemberMenu.
		if (((popup.items[(popup.selectedIndex)]).equals("\u8be6\u60c5"))) {
			// 查看详情
			Navigator.viewPlayerDetail(table.ids[(list.getCursor())]);
			(PanelRegistry.getCanvas()).showWaiting();
		} else if (((popup.items[(popup.selectedIndex)]).equals("\u5bc6\u8bed"))) {
			// 转到私聊界面
			(ChatScreen.getInstance()).openPrivateChat(table.ids[(list.getCursor())], table.names[(list.getCursor())]);
		} else if (((popup.items[(popup.selectedIndex)]).equals("\u53ec\u5524\u73a9\u5bb6"))) {
			// 召唤玩家
			Navigator.summonMembers(1);
			(PanelRegistry.getCanvas()).showWaiting();
		} else if (((popup.items[(popup.selectedIndex)]).equals("\u9080\u8bf7\u7ec4\u961f"))) {
			// 邀请组队
			Navigator.inviteToTeam(table.ids[(list.getCursor())]);
		} else if (((popup.items[(popup.selectedIndex)]).equals("\u4efb\u547d"))) {
			// 打开任命界面
			ActionController.getMapScene().dialogQueue.push(new PermissionPage(this, renderer, 10, table.ids[(list.getCursor())], table.names[(list.getCursor())]));
		} else if (((popup.items[(popup.selectedIndex)]).equals("\u8e22\u51fa\u519b\u56e2"))) {
			// 踢出成员
			Navigator.kickMember(table.ids[(list.getCursor())], table.names[(list.getCursor())]);
			(PanelRegistry.getCanvas()).showWaiting();
		} else if (((popup.items[(popup.selectedIndex)]).equals("\u79fb\u4ea4\u56e2\u957f"))) {
			// 移交团长确定界面
			String text = new StringBuffer("\u4f60\u662f\u5426\u786e\u8ba4\u5c06\u519b\u56e2\u957f\u804c\u4f4d\u4ea4\u7ed9\u201c").append(table.names[(list.getCursor())]).append("\u201d?").toString();

			// Action 4 makes a confirmed dialog call transferLeader for the cursor row in
			// onResult.
			showConfirm(text, true, true, (byte) 4);
		} else if ((((popup.items[(popup.selectedIndex)]).equals("\u62dc\u5e08"))) || (((popup.items[(popup.selectedIndex)]).equals("\u6536\u5f92")))) {
			// 拜师或收徒邀请
			Navigator.sendMentorInvite(table.ids[(list.getCursor())]);
			(PanelRegistry.getCanvas()).showMessage("\u9080\u8bf7\u5df2\u53d1\u51fa\uff0c\u7b49\u5f85\u5bf9\u65b9\u786e\u8ba4");
		}

		// The popup closes after any choice, including a label that matches no branch.
		popup = null;
	}

	// 解析服务器返回的消息
	public final void onPacket(PacketReader packet) {
		byte resultCode;

		// Message types not listed here are ignored.
		switch (packet.getMsgType()) {
			case 14347:
				// 成员页数据
				MapScene.hideMessage();

				// The reads must follow the server's field order exactly, because every value is
				// read in sequence from the same packet.
				short currentPage = packet.readShort();

				short selfRank = packet.readShort();

				short itemCount = packet.readShort();

				// An empty page leaves table null, which makes openMemberMenu return without
				// opening a menu.
				table = null;

				if (itemCount > 0) {
					statusTexts = new String[itemCount];

					table = new TableData(itemCount);

					for (int i = 0; i < (table.size); i++) {
						table.ids[i] = packet.readInt();
						table.names[i] = packet.readString();
						// Shifting right by one drops the lowest bit of the byte.
						table.tags[i] = (byte) (packet.readByte() >> 1);
						table.kinds[i] = (byte) (packet.readByte() >> 1);
						// The result of log2Of is used as an index into basicProfessionNames in
						// draw.
						table.types[i] = (UiHelper.log2Of(packet.readByte()));
						table.scores[i] = packet.readShort();
						table.extras[i] = packet.readByte();
						table.flags[i] = (packet.readByte() == 1);
						table.counts[i] = packet.readInt();

						// 离线时长: 不足一天显示小时，不足30天显示天，否则显示月，均向上取整
						int idleHours;

						// Zero or a negative value gives the online text; 5 gives 5 followed by
						// the hours unit.
						statusTexts[i] = (((idleHours = packet.readInt()) <= 0) ? "\u5728\u7ebf" : (new StringBuffer(String.valueOf(idleHours)).append("\u5c0f\u65f6").toString()));

						// 50 hours gives 2 days with 2 hours left, so it shows 3 days; 800 hours
						// gives 1 month with 80 left, so 2 months; exactly 24 hours shows 1 day.
						if (idleHours > 0) {
							int totalDays = idleHours / 24;
							int remainderHours = idleHours % 24;
							int totalMonths = idleHours / 720;
							int remainderDays = idleHours % 720;

							if (totalMonths > 0) {
								if (remainderDays > 0) {
									totalMonths += 1;
								}

								statusTexts[i] = new StringBuffer(String.valueOf(totalMonths)).append("\u6708").toString();
							} else if (totalDays > 0) {
								if (remainderHours > 0) {
									totalDays += 1;
								}

								statusTexts[i] = new StringBuffer(String.valueOf(totalDays)).append("\u5929").toString();
							}
						}
					}
				}

				// Only the first page sets up the slider's size; later pages just update the page
				// state.
				if (currentPage == 0) {
					list.layout(itemCount, TextUtil.font.getHeight(), selfRank);
				}

				list.setPageState(itemCount, currentPage, selfRank, requestSent);

				refreshSortLabels();

				break;

			// Status 0 opens a dialog with action 10, so closing it with reload asked for fetches
			// the page again; any other status uses -1, which onResult ignores.
			case 14355:
				MapScene.hideMessage();

				resultCode = packet.getStatus();
				{
					showConfirm(packet.readString(), false, true, (byte) (resultCode == 0 ? 10 : -1));
				}

				break;

			// A failure only shows a message, while success opens a dialog that can reload the
			// page.
			case 14359:
				MapScene.hideMessage();

				resultCode = packet.getStatus();

				{
					String infoText = packet.readString();

					if (resultCode == 0) {
						showConfirm(infoText, false, true, (byte) (resultCode == 0 ? 10 : -1));
					} else {
						(PanelRegistry.getCanvas()).showMessage(infoText);
					}
				}

				break;

			case 20489:
				// 收到需确认的操作提示
				MapScene.hideMessage();

				// Stored for onResult, which sends these values back when the player confirms.
				this.category = packet.getStatus();

				grade = packet.readByte();
				score = packet.readInt();

				title = packet.readString();

				// The category becomes the dialog action: 0 to 2 send NetSender.sendAction and 3
				// opens a player detail page in onResult.
				ActionController.getMapScene().dialogQueue.push(new ReviveMenu(this, new MessageDialog(title, true, true), category));

				break;

			case 20497:
				// 返回的提示
				MapScene.hideMessage();

				String responseText = packet.readString();

				(PanelRegistry.getCanvas()).showMessage(responseText);

				break;
		}
	}

	public final void onPause() {}

	public final void paint(Graphics g) {
		renderer.render(g, this, stats);

		// 显示操作菜单
		if (popup != null) {
			// The popup is painted after the rest of the screen so it sits on top of the list.
			popup.paint(g);
		}

	}

	// 创建或绘制操作按钮
	public final void drawItem(Graphics g, short x, short y, short width, short height, int[] param) {
		// Each button is created only once, at (x + width, y + height). The byte passed to each
		// ImageButton matches a case of onAction(byte).
		if (g == null) {
			switch (param[0]) {
				case 1:
					switch (param[1]) {
						case 0:
							if (toggleButton == null) {
								toggleButton = new ImageButton("\u5207\u6362\u663e\u793a", (x + width), (y + height), (byte) 2);

								toggleButton.setListener(this);
							}

							break;

						case 1:
							if (careerSortButton == null) {
								careerSortButton = new ImageButton("\u804c\u4e1a\u6392\u5e8f", (x + width), (y + height), (byte) 0);

								careerSortButton.setListener(this);
							}

							break;

						case 2:
							if (levelSortButton == null) {
								levelSortButton = new ImageButton("\u7b49\u7ea7\u6392\u5e8f", (x + width), (y + height), (byte) 1);

								levelSortButton.setListener(this);
							}

							break;
						// 全体召唤按钮

						case 3:
							if (summonAllButton == null) {
								summonAllButton = new ImageButton("\u5168\u4f53\u53ec\u5524", (x + width), (y + height), (byte) 5);

								summonAllButton.setListener(this);
							}

							break;
					}

					break;
			}

			return;
		}

		// Painting needs the creation pass to have run, because the buttons are not checked for
		// null here.
		switch (param[0]) {
			case 1:
				switch (param[1]) {
					case 0:
						toggleButton.paint(g);

						break;

					case 1:
						careerSortButton.paint(g);

						break;

					case 2:
						levelSortButton.paint(g);

						break;

					case 3:
						summonAllButton.paint(g);

						break;
				}

				break;
		}

	}
	// 绘制第一行表头名称
	public final void drawTextBlock(Graphics g, String[] lines, short width, short count, short baseX, short baseY, short lineHeight, short lineIndex, int textX, int textY, int lineOffset, int columnIndex, int[] columnPositions) {
		if (g == null) {
			switch (columnPositions[0]) {
				case 1:
					// 记录各列表头的横坐标
					if ((columnX) == null) {
						columnX = new int[4];
					}

					// columnPositions[1] picks one of four slots; draw reads columnX[0] to
					// columnX[3] as the x of the name, second, third and status columns.
					columnX[columnPositions[1]] = (width + baseX);

					break;
			}

			return;
		}

		switch (columnPositions[0]) {
			case 1:
				// 按排序方式选择表头: 成员视图、军团视图
				String columnName = sortMode == 0 ? GameConfig.memberColumnNames[columnPositions[1]] :
					GameConfig.positionColumnNames[columnPositions[1]];

				// White text; anchor 20 is Graphics.TOP | Graphics.LEFT.
				g.setColor(16777215);
				g.drawString(columnName, (width + baseX), (count + baseY), 20);

				break;
		}

	}

	// 创建列表，或绘制边框与列表
	public final void drawItemExt(Graphics g, short x, short y, short width, short height, short param4, short param5, int[] paramArray) {
		if (g == null) {
			// Only element 2 creates the list, and only once. This screen acts as its row drawer,
			// page listener and touch listener.
			if ((paramArray[0]) == 2) {
				if (list == null) {
					list = new PagedSlider(x + width, y + height, param4, param5, 0, TextUtil.font.getHeight(), 0, 2, this);

					list.setPageListener(this);

					list.setTouchListener(this);

					list.setStyle((byte) 3);

					rankPage = (byte) (list.getItemCount());
				}

			}

			return;
		}

		switch (paramArray[0]) {
			case 1:
				UiHelper.drawFrame(g, x + width, y + height, param4, param5, paramArray[1]);

				break;

			case 2:
				if (list != null) {
					list.paint(g);
				}

				break;
		}

	}

	public final void draw(Graphics g, int index, int x, int y, int width, int height, boolean isSelected) {
		TableData tableData = table;

		// Row indexes past the current page's data draw nothing.
		if (index < tableData.size) {
			// Centres the 11-pixel icon vertically: a row height of 21 gives an offset of 5.
			int iconOffsetY = height - 11 >> 1;
			int drawX = x + 8;

			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			if (isSelected) {
				UiHelper.clipAndDrawTiles(g, x, y, width, height);

				// 选中行名称颜色
				g.setColor(0xDE00);
			} else {
				// 未选中行名称颜色
				g.setColor(0xFFFF00);
			}

			String name = tableData.names[index];

			short level = tableData.scores[index];

			// Rows without the flag override the name colour with grey 0xC0C0C0.
			if (!tableData.flags[index]) {
				g.setColor(12632256);
			}

			// 显示职位图标
			if (tableData.extras[index] == 0) {
				TextUtil.drawRegion(g, ImageBank.getCommanderImage(), 0, 0, (drawX - 6), (y + iconOffsetY), 11, 10, 0, 0, 0, 0);
			} else if ((tableData.extras[index]) == 1) {
				TextUtil.drawRegion(g, ImageBank.getDeputyCommanderImage(), 0, 0, (drawX - 6), (y + iconOffsetY), 11, 10, 0, 0, 0, 0);
			}

			// 显示成员名称: 过长时未选中则截断，选中则滚动
			if ((g.getFont().stringWidth(name)) < 200) {
				g.drawString(name, columnX[0], y, 20);
			} else if (!isSelected) {
				int MAX_LENGTH = 200;

				String shortence = name;
				boolean flag = false;

				// Drops the last character until the name fits in 200 pixels, then appends three
				// dots.
				while (((TextUtil.font.stringWidth(shortence)) > MAX_LENGTH)){
					shortence = shortence.substring(0, shortence.length() - 1);

					flag = true;
				}

				if (flag) {
					shortence = new StringBuffer(String.valueOf(shortence)).append("...").toString();
				}

				g.drawString(shortence, columnX[0], y, 20);
			} else {
				// One offset is shared by whichever row is selected; storing the returned value
				// moves the scroll on at the next paint.
				textScrollOffset = (UiHelper.drawScrollingLabel(g, name, (columnX[0]), y, 200, GameConfig.colorPaletteC[0], textScrollOffset, true, false));
			}

			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			// 职业、等级视图
			if (sortMode == 0) {
				// 显示职业
				g.drawString(GameConfig.basicProfessionNames[(tableData.types[index])], (columnX[1]), y, 20);

				// 显示等级
				g.drawString(new StringBuffer("lv").append(level).toString(), (columnX[2]), y, 20);

				g.drawString(statusTexts[index], (columnX[3]), y, 20);
			}

			if (sortMode == (1)) {
				// 显示职位
				g.drawString(GameConfig.corpsTitleNames[(tableData.extras[index])], (columnX[1]), y, 20);

				int val = tableData.counts[index];
				String valText;

				// Values of 10000 or more are shown in units of ten thousand: 25000 shows as 2w,
				// while 9999 shows as it is.
				valText = val < 10000 ? String.valueOf(val) : (new StringBuffer(String.valueOf(val / 10000)).append("w").toString());

				g.drawString(valText, (columnX[2]), y, 20);

				g.drawString(statusTexts[index], (columnX[3]), y, 20);
			}
		}

	}

	/**
	 * Called by the list for other pages; it keeps the current requestCode so the chosen sort
	 * still applies.
	 */
	public final void requestPage(int rankPage, int page, int count) {
		(PanelRegistry.getCanvas()).showWaiting();

		requestSent = false;

		Navigator.requestMemberList((short) count, (byte) page, (byte) rankPage, requestCode);
	}
	public final void itemSelected(int param1) {}

	public final void onResult(boolean isConfirm, boolean needReload, byte action) {
		if (isConfirm) {
			if (action == 4) {
				// 移交团长
				Navigator.transferLeader(table.ids[(list.getCursor())], table.names[(list.getCursor())]);
				(PanelRegistry.getCanvas()).showWaiting();

				return;
			}

			if ((action == 0) || (action == 1) || (action == 2)) {
				// 发送确认结果
				NetSender.sendAction(category, grade, score, ((grade <= 1) ? table.ids[list.getCursor()] : 0));

				(PanelRegistry.getCanvas()).showWaiting();

				return;
			}

			if (action == 3) {
				MapScreen4 playerDetail = new MapScreen4(this, (byte) 1);

				ActionController.getMapScene().dialogQueue.push(playerDetail);
			}
		} else if (needReload) {
			// A cancelled dialog from a successful 14355 or 14359 reply fetches the current page
			// again with the same sort.
			if (action == 10) {
				// 重新请求数据
				Navigator.requestMemberList(list.getPageStart(), (byte) 2, rankPage, requestCode);

				(PanelRegistry.getCanvas()).showWaiting();

				requestSent = true;
			}
		}

	}

	/**
	 * Fetches the page again from the list's current start with the current sort.
	 */
	public final void accept(Object param1) {
		// 重新请求数据
		Navigator.requestMemberList(list.getPageStart(), (byte) 2, rankPage, requestCode);

		(PanelRegistry.getCanvas()).showWaiting();
	}

	private void showConfirm(String message, boolean isConfirm, boolean canCancel, byte actionType) {
		MessageDialog dialog = new MessageDialog(message, isConfirm, true);

		// ReviveMenu returns the player's answer to onResult together with actionType.
		ActionController.getMapScene().dialogQueue.push(new ReviveMenu(this, dialog, actionType));
	}

	public final void onPointer(PointerState event) {
		// 有操作菜单就只处理菜单
		if (popup != null) {
			popup.onPointer(event);

			return;
		}

		// The four buttons get the tap first and the first one that handles it stops the rest; the
		// list only sees taps that no button took.
		if (((toggleButton == null) || (!toggleButton.handleTouch(event))) && (((careerSortButton == null) || (!careerSortButton.handleTouch(event))) && (((levelSortButton == null) || (!levelSortButton.handleTouch(event))) && (((summonAllButton == null) || (!summonAllButton.handleTouch(event)))))) && (list != null)) {
			list.handleTouch(event);
		}
	}

	public final void onAction(byte actionType) {
		switch (actionType) {
			case 0:
			case 1:
				// 列表非空时按所选方式请求排序
				if ((list.getItemCount()) > 0) {
					requestCode = (byte) ((sortMode << 1) + actionType + 1);

					Navigator.requestMemberList((short) 0, (byte) 2, rankPage, requestCode);

					(PanelRegistry.getCanvas()).showWaiting();

					requestSent = true;
				}

				break;

			case 2:
				// 切换显示
				sortMode = (byte) (1 - sortMode);

				refreshSortLabels();

				break;

			case 5:
				// 全体召唤
				Navigator.summonMembers(3);
				(PanelRegistry.getCanvas()).showWaiting();

				break;
		}

	}

	public final void onAction(PointerState event, byte region, int param) {
		switch (region) {
			// Region 3 with bit 4 set opens the menu for the current row.
			case 3:
				if ((param & 4) != 0) {
					openMemberMenu();

					return;
				}

				break;

			case 4:
				// Region 4 with bit 2 set runs the highlighted menu item; any other tap in region
				// 4 closes the popup.
				if ((param & 2) != 0) {
					runMenuAction();

					return;
				}

				popup = null;

				break;
		}

	}
}
