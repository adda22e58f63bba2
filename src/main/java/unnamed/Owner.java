/*
 * Drives the mentor and disciple relations screen: it requests the relation list, parses it into
 * expandable group rows of member cells in a ScrollList3, and offers per-member actions through a
 * choice overlay. Drawing and touches go to the first layer present: the disciple list panel, then
 * a reward text view with its close button, then the layout drawn by the MapRenderer. The
 * constructor runs the layout once with no Graphics so that drawItemExt creates the scroll list
 * before any packet arrives. The chosen member is kept in MentorSelection's static fields, which
 * the menu actions and the player detail reply read and fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class Owner extends Panel implements ItemRenderer, ActionListener, DialogCallback {

	/** 奖励标题。 */
	private final String[] rewardLabels = new String[] { "奖励说明" };
	/** 可选操作列表。 */
	private final String[] menuLabels = new String[] { "发送消息", "查看详情", "邀请组队", "断绝师徒" };
	/**
	 * Created by the null-Graphics layout pass and also installed as uiHandler; getItems treats a
	 * null value as no list.
	 */
	private ScrollList3 panel;
	private DeltaRow[] rows;
	private ItemRowCell[][] cells;
	private DiscipleListPanel discipleList;
	private MapRenderer renderer;
	private StatValues statValues;
	/** 收徒需要的等级。 */
	public static int requiredLevel = 40;
	/** 寻找师傅需要的等级。 */
	public static int minSeekLevel = 10;
	private CloseButton closeButton;
	private ImageButton seekButton;
	private ImageButton rewardButton;

	public Owner(MapRenderer mrm) {
		renderer = mrm;
		statValues = new StatValues();
		statValues.mode = 1;
		// Rendering with a null Graphics lets the callbacks build components without drawing:
		// drawItemExt creates the scroll list here, while drawItem and drawTextBlock return at
		// once.
		mrm.render(null, this, statValues);
	}

	public final void refresh() {
		// The relation list comes back as message 23809 and rebuilds the rows; several other
		// replies below call refresh to reload after a change.
		Navigator.requestRelationList();
		PanelRegistry.getCanvas().showWaiting();
	}

	/** 绘制。 */
	protected final void drawContent(Graphics g) {
		if (discipleList != null) {
			discipleList.drawContent(g);
		} else if (focusItem != null) {
			focusItem.paint(g);
			closeButton.paint(g);
		} else {
			renderer.render(g, this, statValues);
		}
	}

	public final void onKey(int key) {
		if (discipleList != null) {
			discipleList.onKey(key);
		}
	}

	/** 可选操作触发。 */
	protected final void setTitle(String txt) {
		// Actions are matched by label text, so menuLabels must stay identical to the strings
		// getItems offers. MentorSelection.level holds the selected player's id here, as set by
		// onMemberSelected.
		if (txt.equals(menuLabels[0])) {
			ChatScreen.getInstance().openPrivateChat(MentorSelection.level, MentorSelection.name);
		} else if (txt.equals(menuLabels[1])) {
			Navigator.requestPlayerDetail(MentorSelection.level);
			PanelRegistry.getCanvas().showWaiting();
		} else if (txt.equals(menuLabels[2])) {
			Navigator.inviteToTeam(MentorSelection.level);
			PanelRegistry.getCanvas().showWaiting();
		} else if (txt.equals(menuLabels[3])) {
			MessageDialog mc = new MessageDialog("是否确定与" + MentorSelection.name + "断绝师徒关系？", true, true);
			// The confirmation dialog is tagged type 0, which onResult maps to the break request;
			// the detail dialog uses type 1 and needs no answer.
			ReviveMenu cycle = new ReviveMenu(this, mc, (byte) 0);
			ActionController.mapScene.dialogQueue.push(cycle);
		} else {
			MapScene.showHint("无效功能");
		}
	}

	/** 获取可选操作列表内容。 */
	protected final String[] getItems() {
		// Offers no menu until the list panel exists and holds at least one group.
		if (panel != null && rows.length > 0) {
			String[] itemString = null;
			// With enabled set the menu is send, detail, break, and invite is inserted before
			// break when the player has no team or an empty one, or leads a team of fewer than
			// five. A leader of three gets send, detail, invite, break. Without enabled only
			// detail and break remain.
			if (MentorSelection.enabled) {
				itemString = new String[] { menuLabels[0], menuLabels[1], menuLabels[3] };
				if (GameContext.getInstance().getTeam() != null
						&& GameContext.getInstance().getTeam().getCount() != 0) {
					// 自己是队长且队伍人数小于5时才可邀请。
					if (GameContext.getInstance().getId() == GameContext.getInstance().getTeam().getLeader().entry
							.getId() && GameContext.getInstance().getTeam().getCount() < 5) {
						itemString = UiHelper.insertString(itemString, menuLabels[2], 2);
					}
				} else {
					itemString = UiHelper.insertString(itemString, menuLabels[2], 2);
				}
			} else {
				itemString = new String[] { menuLabels[1], menuLabels[3] };
			}
			return itemString;
		}
		return null;
	}

	public final void reload() {
		refresh();
	}

	/** 网络数据处理。 */
	public final void onPacket(PacketReader pr) {
		switch (pr.getMsgType()) {
		case 23809:
			byte result = pr.getStatus();
			if (result == 0) {
				rows = null;
				// The order of reads follows the reply layout: seek level, recruit level, then a
				// signed byte count of groups.
				minSeekLevel = pr.readShort();
				requiredLevel = pr.readShort();
				byte count = pr.readByte();
				if (count > 0) {
					rows = new DeltaRow[count];
					cells = new ItemRowCell[count][];
					for (int i = 0; i < count; i++) {
						if (rows[i] == null) {
							rows[i] = new DeltaRow(uiHandler);
							rows[i].expanded = true;
						}
						// Group and quality indices arrive 1-based, hence the minus one before
						// they are used as indices.
						int labelIndex = pr.readByte() - 1;
						rows[i].text = MentorSelection.groupLabels[labelIndex];
						short msize = pr.readShort();
						if (cells[i] == null) {
							cells[i] = new ItemRowCell[msize];
						}
						for (int j = 0; j < msize; j++) {
							if (cells[i][j] == null) {
								cells[i][j] = new ItemRowCell(uiHandler, this);
							}
							cells[i][j].itemId = pr.readInt();
							cells[i][j].itemName = pr.readString();
							cells[i][j].level = pr.readShort();
							pr.readByte();
							cells[i][j].qualityIndex = pr.readByte() - 1;
							cells[i][j].highlighted = pr.readByte() == 1;
						}
						ItemRowCell[][] temp = cells;
						ItemRowCell[] arr = cells[i];
						// 按亲密度从高到低排序。
						for (int k = 0; k < arr.length; k++) {
							for (int j = 0; j < arr.length - k - 1; j++) {
								// Bubble sort by qualityIndex, highest first; equal values keep
								// their order because only strictly smaller ones move back.
								if (arr[j].qualityIndex < arr[j + 1].qualityIndex) {
									ItemRowCell tmp = arr[j];
									arr[j] = arr[j + 1];
									arr[j + 1] = tmp;
								}
							}
						}
						temp[i] = arr;
						temp = cells;
						arr = cells[i];
						// 已在线的提前。
						int k = 0;
						for (int j = 0; j < arr.length; j++) {
							// The swap partition keeps highlighted members in their sorted order
							// but can reorder the rest: members a, b, c, d flagged off, on, off,
							// on end as b, d, c, a.
							if (arr[j].highlighted) {
								ItemRowCell tmp = arr[k];
								arr[k] = arr[j];
								arr[j] = tmp;
								k++;
							}
						}
						temp[i] = arr;
					}
				} else {
					// A zero or negative count leaves an empty row array, so the loop below does
					// nothing and the list is cleared.
					rows = new DeltaRow[0];
				}

				for (int i = 0; i < count; i++) {
					// Each group gets its sorted cells as children before the whole set replaces
					// the scroll list's content.
					rows[i].setChildren(cells[i]);
				}
				uiHandler.setItems(rows);
			}
			break;
		case 23819:
			result = pr.getStatus();
			if (result == 0) {
				String rewardString = pr.readString();
				if (rewardString != null) {
					// The reward text fills the screen below a 34-pixel strip. Its close button
					// sits in that strip at the right edge with id 29, which onAction uses to
					// dismiss the view.
					focusItem = new RichTextView(null, (short) 0, (short) 34, GameConfig.screenWidth,
							(short) (GameConfig.screenHeight - 34), true, false);
					focusItem.addText(rewardString);
					if (closeButton == null) {
						closeButton = new CloseButton(GameConfig.screenWidth - 34, 0, (byte) 29);
						closeButton.setListener(this);
					}
				} else {
					// A missing text or a failed status removes any reward view, which returns
					// drawing and touches to the layout.
					focusItem = null;
				}
			} else {
				focusItem = null;
			}
			break;
		case 23823:
			result = pr.getStatus();
			if (result == 0) {
				// 解除师徒关系成功。
				PanelRegistry.getCanvas().showMessage("已解除师徒关系");
				refresh();
			} else {
				// 失败。
				PanelRegistry.getCanvas().showMessage("师徒关系解除失败");
			}
			break;
		case 23813:
			result = pr.getStatus();
			if (result == 0) {
				pr.readByte();
				MentorSelection.name = pr.readString();
				// The intimacy tier is sent 1-based and is used as an index into the colour and
				// quality name tables.
				MentorSelection.count = pr.readByte() - 1;
				MentorSelection.score = pr.readShort();
				pr.readInt();
				MentorSelection.rank = pr.readInt();
				StringBuffer infoStr = new StringBuffer();
				infoStr.append("<align=1|" + MentorSelection.name + ">");
				infoStr.append("<br>");
				infoStr.append("亲密度: ");
				infoStr.append("<color=" + GameConfig.colorPaletteA[MentorSelection.count] + "|"
						+ GameConfig.itemQualityNames[MentorSelection.count] + ">");
				if (GameContext.getInstance().getStats().getLevel() < requiredLevel) {
					// 未到收徒等级时显示经验加成。
					infoStr.append("(经验获得总额增加<color=0xfabc01|" + MentorSelection.score + ">%)<br>");
				} else {
					infoStr.append("");
				}
				StringBuffer time = new StringBuffer();
				// Below the top tier the dialog tells how much shared online time raises the tier
				// and names the next one; at the last tier it says intimacy is at its highest.
				if (MentorSelection.count < GameConfig.itemQualityNames.length - 1) {
					time.append("师徒还需同时在线<color=0xfabc01|");
					int t = MentorSelection.rank;
					// 分钟。
					int nextMinuts = t / 60;
					if (nextMinuts < 60) {
						time.append(nextMinuts + "分钟");
					} else {
						time.append((nextMinuts / 60) + "小时" + (nextMinuts % 60) + "分钟");
					}
					time.append(">，亲密度可升至");
					time.append(GameConfig.itemQualityNames[MentorSelection.count + 1]);
				} else {
					time.append("师徒亲密度已升至最高");
				}
				infoStr.append(time);
				MessageDialog mc = new MessageDialog(infoStr.toString(), false, true);
				ReviveMenu cycle = new ReviveMenu(this, mc, (byte) 1);
				ActionController.mapScene.dialogQueue.push(cycle);
			} else {
				PanelRegistry.getCanvas().showMessage("找不到该玩家信息");
			}
			break;
		case 23820:
			refresh();
			break;
		case 23825:
			result = pr.getStatus();
			switch (result) {
			case 0:
				if (discipleList == null) {
					// The first successful reply opens the disciple list, as owner (1) when the
					// player has reached requiredLevel and as student (0) otherwise; while the
					// list is open, later replies are forwarded to it instead.
					byte type = 1;// Owner
					if (GameContext.getInstance().getStats().getLevel() < requiredLevel) {
						// Student
						type = 0;
					}
					discipleList = new DiscipleListPanel(this, renderer, type);
				} else {
					discipleList.onPacket(pr);
				}
				break;
			case 1:
				PanelRegistry.getCanvas().showMessage("当前没有可领取奖励");
				break;
			case 2:
				PanelRegistry.getCanvas().showMessage("还未到10级，无法寻找师傅");
				break;
			case 3:
				PanelRegistry.getCanvas().showMessage("已经有师傅了");
				break;
			case 4:
				PanelRegistry.getCanvas().showMessage("还未到40级，无法寻找徒弟");
				break;
			case 5:
				PanelRegistry.getCanvas().showMessage("徒弟数量已满");
				break;
			}
			break;
		case 23827:
			refresh();
			break;
		case 23828:
			refresh();
			break;
		}
	}

	public final void onPause() {
		// Dropping the list panel and data makes getItems return null until the panel and rows are
		// rebuilt.
		panel = null;
		rows = null;
		cells = null;
	}

	public final void drawItem(Graphics g, short x, short y, short cellX, short cellY, int[] line) {
		if (g == null) {
			return;
		}
		switch (line[0]) {
		case 1:
			g.drawImage(ImageBank.getXianImage(), x + cellX, y + cellY, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 4:
			if (line[1] == 1) {
				// Buttons are made on their first paint and drawn from the next one; below
				// requiredLevel the seek button is relabelled for finding a mentor.
				if (seekButton == null) {
					seekButton = new ImageButton("寻找徒弟", x + cellX, y + cellY, (byte) 0);
					seekButton.setListener(this);
				} else {
					if (GameContext.getInstance().getStats().getLevel() < requiredLevel) {
						// 未到授徒等级，改为寻找师傅。
						seekButton.setLabel("寻找师傅");
					}
					seekButton.paint(g);
				}
			} else if (line[1] == 3) {
				if (rewardButton == null) {
					rewardButton = new ImageButton("奖励说明", x + cellX, y + cellY, (byte) 2);
					rewardButton.setListener(this);
				} else
					rewardButton.paint(g);
			}
			break;
		default:
			break;
		}
	}

	public final void drawTextBlock(Graphics g, String[] txts, short w, short h, short x, short y, short cellW,
			short cellH, int selected, int top, int size, int count, int[] dir) {
		if (g == null) {
			return;
		}
	}

	public final void drawItemExt(Graphics g, short x, short y, short cellX, short cellY, short cellW, short cellH,
			int[] dir) {
		if (g == null) {
			if (dir[0] == 5) {
				// Only a null-Graphics pass creates the scroll list, 30 pixels narrower than its
				// cell; any later null pass replaces it along with its rows.
				panel = new ScrollList3((short) (cellW - 30), cellH, (short) 29);
				uiHandler = panel;
			}
			return;
		}
		switch (dir[0]) {
		case 5:
			if (uiHandler.root != null) {
				uiHandler.paint(g, x + cellX, y + cellY);
				// The scroll bar is drawn 18 pixels in from the right screen edge, level with the
				// list's top and as tall as the panel.
				uiHandler.paintScrollBar(g, GameConfig.screenWidth - 18, y + cellY, panel.height);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param playerId
	 *            playerId
	 * @param name
	 *            名字
	 * @param level
	 *            等级
	 * @param count
	 *            亲密等级
	 * @param enabled
	 *            是否显示发送消息与邀请组队
	 */
	public final void onMemberSelected(int playerId, String name, int level, int count, boolean enabled) {
		// The selection lives in shared static fields, and score and rank are cleared so that a
		// detail reply for the new member fills them afresh.
		MentorSelection.level = playerId;
		MentorSelection.name = name;
		MentorSelection.count = count;
		MentorSelection.enabled = enabled;
		MentorSelection.score = 0;
		MentorSelection.rank = 0;
		if (overlay == null) {
			overlay = new ChoiceList();
		}
		overlay.setListener((SelectListener) this);
		overlay.setItems(getItems());
	}

	/** 取消确定逻辑处理。 */
	public final void onResult(boolean confirm, boolean single, byte type) {
		// Only a confirmed type-0 dialog, the break confirmation, sends a request; cancelling it
		// or closing the detail dialog does nothing.
		if (type == 0 && confirm) {
			Navigator.requestBreakRelation(MentorSelection.level);
			PanelRegistry.getCanvas().showWaiting();
		}
	}

	/** 输入处理。 */
	protected final boolean handleTouch(HitRegionMap mrm, PointerState event) {
		// Touch follows the same layer order as drawContent: an open disciple list or reward view
		// takes every event, so the buttons and the layout beneath get none.
		if (discipleList != null) {
			discipleList.onInput(event);
			return true;
		}
		if (focusItem != null) {
			if (closeButton != null && closeButton.handleTouch(event)) {
				return true;
			}
			focusItem.handleEvent(event);
			return true;
		}
		if (seekButton != null && seekButton.handleTouch(event)) {
			return true;
		}
		if (rewardButton != null && rewardButton.handleTouch(event)) {
			return true;
		}
		if (super.handleTouch(mrm, event)) {
			return true;
		}
		return false;
	}

	/** 点击按钮响应。 */
	public final void onAction(byte type) {
		if (type == 0) {
			// 寻找徒弟or寻找师傅。
			if (GameContext.getInstance().getStats().getLevel() < minSeekLevel) {
				PanelRegistry.getCanvas().showMessage("还未到10级，无法寻找师傅");
				return;
			}
			Navigator.requestSearch((byte) 10, (short) 0, (byte) 1);
			PanelRegistry.getCanvas().showWaiting();
		} else if (type == 2) {
			// While the reward view is open the reward button does not request it again.
			if (focusItem == null) {
				// 奖励说明
				Navigator.requestRewardInfo();
				PanelRegistry.getCanvas().showWaiting();
			}
		} else if (type == 29) {
			focusItem = null;
		}
	}

	/**
	 * Clearing the panel returns drawing, keys and touches to the relation layout.
	 */
	public final void clearDiscipleList() {
		discipleList = null;
	}
}
