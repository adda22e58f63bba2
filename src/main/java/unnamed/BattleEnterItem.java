/*
 * A menu row for one battle choice, or for leaving the battle queue when battleId is -1. paint
 * draws the label and highlights it when selected. activate either sends a leave-queue request, or
 * checks the player before sending an enter request and showing the waiting screen. A solo player
 * only needs a level inside the battle's range. A team needs the player to be its leader, at most
 * maxMembers people, the player's level in range, and every member's level in the same tens
 * bracket. Any failed check shows a message and sends nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 进入战场或排队的按钮
 * 
 *
 */
public final class BattleEnterItem implements MenuRow {
	
    /**
     * Inclusive level bounds, compared only against the local player's level in checkLevel.
     */
    private short minLevel;
    private short maxLevel;
    private String text;
    private ObjectId parent;
    /**
     * A value of -1 makes activate leave the queue instead of asking to enter.
     */
    private byte battleId;
    /**
     * A team of exactly this many members is still allowed, because the check uses <=.
     */
    private short maxMembers;
    private boolean selected;
    
    /**
     * 设置是否选择
     * @param selected 是否选择
     */
    public final void setSelected(boolean selected){
    	this.selected = selected;
    }
   
    /**
     * 进入战场或排队的按钮
     * @param parent 进入战场选择
     * @param text 进入战场名称
     * @param battleId 战场ID
     * @param maxMembers 队员数量上线
     * @param minLevel 最小等级
     * @param maxLevel 最大等级
     */
	public BattleEnterItem(ObjectId parent, String text, byte battleId, short maxMembers, 
			short minLevel, short maxLevel) {
		this.parent = parent;
		this.battleId = battleId;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.maxMembers = maxMembers;
		this.text = text;
	}
	
	/**
	 * 绘制进入战场或退出按钮
	 * @param g    绘图工具
	 * @param x    绘图X坐标
	 * @param y    绘图Y坐标
	 */
	public final void paint(Graphics g, int x, int y) {
		// Resets the clip to the full screen so an earlier clip cannot cut off the highlight or
		// the text.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (selected) {
			// The highlight bar starts one pixel above y, is 200 wide and one font-height tall,
			// and is drawn before the text so the text sits on top of it.
			UiHelper.clipAndDrawTiles(g, x, y - 1, 200, g.getFont().getHeight());
			g.setColor(GameConfig.colorPaletteC[0]);
		} else {
			g.setColor(GameConfig.colorPaletteC[1]);
		}
		// Anchor 20 is TOP|LEFT in MIDP Graphics, so (x, y) is the text's top-left corner.
		g.drawString(text, x, y, 20);
	}

	/**
	 * 按钮事件，点击进入战场或退出战场
	 */
	public final void activate() {
		if (battleId == -1) {
			NetSender.sendLeaveQueue();
			PanelRegistry.getCanvas().showWaiting();
		} else {
			
			boolean doSend = false;
			
			GameContext ctx = GameContext.getInstance();
			if (ctx.isInTeam()) {
				
				TeamRoster team = GameContext.getInstance().getTeam();
				// 判断是否是队长
				NamedRef leader = team.getLeader();
				// Only the team leader may queue the whole team.
				if (ctx.getId() != leader.entry.getId()) {
					showMessage("你不是队长，无法进入战场排队。");
				/* 判断参加战场的人数是不是大于战场的人数上限 */
				} else if (team.getCount() <= maxMembers) {
					
					// checkLevel tests only the local player's level; the other members are
					// checked by bracket below.
					if (checkLevel()) {
						
						// 判断队员等级是不是在同一等级断里
						Vector members = team.getMembers();
						NamedRef member = (NamedRef) members.elementAt(0);
						// The bracket is level / 10. For example, levels 37 and 31 both give 3 and
						// pass, while 41 gives 4 and stops the loop.
						int level = member.entry.level / 10;
						int i;
						for (i = 1; i < members.size(); i++) {
							NamedRef m = (NamedRef) members.elementAt(i);
							if (level != m.entry.level / 10) {
								break;
							}
						}
						// The loop ran to the end without a break, so every member shares the
						// first member's bracket.
						if (i == members.size()) {
							doSend = true;
						} else {
							showMessage("战场排队失败，队员等级不在同一战场等级段内");
						}
						
					}
					
				} else {
					showMessage("战场排队失败，你的队员人数超过该战场限制人数。");
				}
				
			} else {
				// Solo players are checked only against the level range.
				doSend = checkLevel();
			}
			
			// doSend stays false after any failed check, and each of those paths has already shown
			// its own message.
			if (doSend) {
				NetSender.sendEnterBattle(this.parent, battleId);
				/* 返回界面 */
				PanelRegistry.getCanvas().showWaiting();
			}
		}
	}
	
	/**
	 * 判断等级是否在战场的等级范围内
	 */
    private boolean checkLevel() {
		// Inclusive range. With minLevel 30 and maxLevel 39, level 29 is rejected, while 30 and 39
		// are accepted.
		if (GameContext.getInstance().getStats().getLevel() < minLevel || 
			GameContext.getInstance().getStats().getLevel() > maxLevel) {
			
			showMessage("你的等级不够，尚不能加入战场。");
			return false;
		}
		return true;
	}
    
    /**
     * 显示提示信息
     * @param message  所显示的信息
     */
    private static void showMessage(String message) {
		PanelRegistry.getCanvas().showMessage(message);
	}

}
