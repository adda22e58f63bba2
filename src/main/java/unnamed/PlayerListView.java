/*
 * A scrolling player list over a ScrollList4, which calls draw once for each visible row. Mode 0,
 * set by the TableData constructor, lists names, professions and level or offline status. Mode 1,
 * set by the TeamRoster constructor, lists members with a badge when hasUnitOfKind holds. The
 * selected row's text scrolls through a shared offset that restarts whenever the selection moves.
 * The list is rebuilt at the same bounds when the table is replaced or the roster size changes,
 * and the stored listener and style are applied again then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.MapScene;

public final class PlayerListView extends Position implements DrawCallback {
	private TableData roleSource;
	private TeamRoster skillSource;
	private ScrollList4 scrollView;
	private SelectListener listener;
	/**
	 * Style to reapply on rebuild; setState always stores 1 here.
	 */
	private byte pendingState;
	/**
	 * Horizontal scroll position of the selected row's text, shared by all rows.
	 */
	private int scrollOffset;
	/**
	 * Last row drawn as selected, used to spot when the selection moves.
	 */
	private int selectedIndex;
	/**
	 * 0 for the role table and 1 for the roster; other values make paint and draw do nothing.
	 */
	private int mode;

	public PlayerListView(TableData source, int x, int y, int w, int h, int maxRows) {
		this.posX = (short) x;
		this.posY = (short) y;
		this.mode = 0;
		this.setRoleSource(source, x, y, w, h);
	}

	public PlayerListView(TeamRoster skills, int x, int y, int w, int h, int maxRows) {
		this.posX = (short) x;
		this.posY = (short) y;
		this.mode = 1;
		this.setSkillSource(skills, x, y, w, h);
	}

	private void setRoleSource(TableData source, int x, int y, int w, int h) {
		this.roleSource = source;
		// A null source gives an empty list. Rows are one font height tall.
		this.scrollView = new ScrollList4(x, y, w, h, source == null ? 0 : source.size,
				TextUtil.font.getHeight(), false, true, this);
		// A rebuilt list gets the stored listener and style only when a listener has been set, so
		// a style set without a listener is lost on rebuild.
		if (this.listener != null) {
			this.scrollView.setTouchListener(this.listener);
			this.scrollView.setStyle(this.pendingState);
		}

	}

	private void setSkillSource(TeamRoster skills, int x, int y, int w, int h) {
		this.skillSource = skills;
		this.scrollView = new ScrollList4(x, y, w, h, skills == null ? 0 : skills.getCount(),
				TextUtil.font.getHeight(), false, true, this);
		if (this.listener != null) {
			this.scrollView.setTouchListener(this.listener);
			this.scrollView.setStyle(this.pendingState);
		}

	}

	public final void paint(Graphics g) {
		if (this.mode == 0) {
			if (this.roleSource != null) {
				this.scrollView.paint(g);
			}
		} else {
			if (this.mode != 1) {
				return;
			}

			// A null or empty roster paints nothing at all, not even an empty list.
			if (this.skillSource == null || this.skillSource.getCount() <= 0) {
				return;
			}

			// Rebuild the list when the roster size changed
			if (this.skillSource.getCount() != this.scrollView.getItemCount()) {
				// Reuses the current list's bounds so the rebuilt list stays in place.
				this.setSkillSource(this.skillSource, this.scrollView.getLeft(), this.scrollView.getTop(),
						this.scrollView.getWidth(), this.scrollView.getHeight());
			}

			this.scrollView.paint(g);
		}

	}

	public final void onSelect(int index) {
		if (this.scrollView != null) {
			this.scrollView.setCursor(index);
		}

	}

	/**
	 * Replaces the table and restarts the selected row's text scrolling from 0.
	 */
	public final void refreshRoleSource(TableData source) {
		this.setRoleSource(source, this.scrollView.getLeft(), this.scrollView.getTop(), this.scrollView.getWidth(),
				this.scrollView.getHeight());
		this.scrollOffset = 0;
	}

	public final TableData getRoleSource() {
		return this.roleSource;
	}

	public final short getSelectedSlot() {
		return (short) this.scrollView.getCursor();
	}

	public final NamedRef getSelectedSkill() {
		// The cursor indexes the roster's member vector directly, so it must be below getCount().
		return (NamedRef) this.skillSource.getMembers().elementAt(this.scrollView.getCursor());
	}

	public final void draw(Graphics g, int index, int x, int y, int width, int height, boolean selected) {
		if (this.mode == 0) {
			TableData source = this.roleSource;
			g.setClip(x, y, width, height);
			int color;
			if (selected) {
				// When the selection moves to another row, its text starts scrolling from the
				// beginning.
				if (this.selectedIndex != index) {
					this.scrollOffset = 0;
				}

				this.selectedIndex = index;
				UiHelper.clipAndDrawTiles(g, x, y, width, height);
				color = GameConfig.colorPaletteC[0];
			} else {
				color = 9956608;
			}

			String name = source.names[index];
			String status;
			// An offline row is greyed whether selected or not and shows "离线" ("offline"). Online
			// rows show "Lv" plus the score, so a score of 35 gives "Lv35".
			if (!source.flags[index]) {
				color = 8947848;
				status = "离线";
			} else {
				status = new StringBuffer("Lv").append(source.scores[index]).toString();
			}

			if (!selected) {
				g.setColor(color);
				// Unselected rows read "name   profession   status", with the profession looked up
				// by types[index].
				g.drawString(new StringBuffer(String.valueOf(name)).append("   ")
						.append(GameConfig.basicProfessionNames[source.types[index]]).append("   ").append(status)
						.toString(), x, y, 0);
				return;
			}

			// The offset drawScrollingLabel returns is stored, so the next frame continues the
			// scroll.
			this.scrollOffset = UiHelper.drawScrollingLabel(g,
					new StringBuffer(String.valueOf(name)).append("   ")
							.append(GameConfig.basicProfessionNames[source.types[index]]).append("   ").append(status)
							.toString(), x, y, width, color, this.scrollOffset, true, false);
		} else if (this.mode == 1) {
			TeamRoster roster = this.skillSource;
			g.setClip(x, y, width, height);
			NamedRef member = (NamedRef) roster.getMembers().elementAt(index);
			int color;
			if (selected) {
				if (this.selectedIndex != index) {
					this.scrollOffset = 0;
				}

				this.selectedIndex = index;
				// Roster rows inset the highlight by 6 px on each side and draw the text from x +
				// 6.
				UiHelper.clipAndDrawTiles(g, x + 6, y, width - 12, height);
				color = GameConfig.colorPaletteC[0];
			} else {
				color = GameConfig.colorPaletteC[1];
			}

			// Flag 1 overrides the colour with grey, even on the selected row.
			if (member.getFlags() == 1) {
				color = 8947848;
			}

			// When hasUnitOfKind holds for this member's id, draws a region of the team-leader
			// image ending at the text's left edge.
			if (UiHelper.hasUnitOfKind(roster, member.entry.getId())) {
				TextUtil.drawRegion(g, ImageBank.getTeamLeaderImage(), MapScene.speedTable[0][0],
						MapScene.speedTable[0][1], x + 6 - ImageBank.getTeamLeaderImage().getWidth(), y + 1,
						MapScene.speedTable[0][2], MapScene.speedTable[0][3], 0, 0, 0, 0);
			}

			String memberName;
			// A null member name shows as empty, giving for example "displayName      Lv12".
			if ((memberName = member.getName()) == null) {
				memberName = "";
			}

			String displayName = member.entry.name;
			if (selected) {
				StringBuffer buffer = new StringBuffer(String.valueOf(displayName)).append("   ").append(memberName)
						.append("   ").append("Lv");
				this.scrollOffset = UiHelper.drawScrollingLabel(g, buffer.append(member.entry.level).toString(),
						x + 6, y, width, color, this.scrollOffset, true, false);
				return;
			}

			g.setColor(color);
			StringBuffer buffer = new StringBuffer(String.valueOf(displayName)).append("   ").append(memberName)
					.append("   ").append("Lv");
			g.drawString(buffer.append(member.entry.level).toString(), x + 6, y, 0);
		}

	}

	public final boolean handleInput(PointerState p) {
		return this.scrollView.handleTouch(p);
	}

	public final void setListener(SelectListener listener) {
		this.listener = listener;
		// The list must already exist, and the listener is also stored so rebuilds keep it.
		this.scrollView.setTouchListener(listener);
	}

	public final void setState(byte state) {
		// Applies style 1 whatever byte is passed, and stores it for rebuilds.
		this.pendingState = 1;
		this.scrollView.setStyle((byte) 1);
	}
}
