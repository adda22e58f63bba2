/*
 * Provides the automatic-combat setup screen, where the player fills three skill slots, three pet
 * slots and two consumable slots (A and B), each consumable with a count, and can then start or
 * stop auto-fighting. A MapRenderer draws the layout and calls back into drawItem, drawItemExt and
 * drawTextBlock. A call with null Graphics records touch rectangles and builds buttons, and a call
 * with real Graphics paints. Keys and taps choose a tab and slot, and handleTabAction then opens
 * an item grid, a numeric popup or a queued confirmation dialog. Reply 22793 supplies item
 * requirements and VIP time, and a successful reply 22795 copies the slots into AutoFightSettings
 * and saves them through UiHelper.saveLayout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AutoFightPanel extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, DialogCallback {

    /**
     * The listener receives this panel when close runs. If none is set, close calls reconnect
     * instead.
     */
    public final void setListener(StateBehavior actionListener) {
        listener = actionListener;
    }

    /**
     * Layout loaded from "155.mf". Its render method calls the three draw callbacks of this panel.
     */
    private MapRenderer resourceLoader;
    private StatValues menuModel;
    /**
     * Tab meanings as used by setTab and handleTabAction: 0 skills, 1 pets, 2 slot A, 3 slot B, 4
     * VIP, 5 start/stop and offline battle.
     */
    private byte tabIndex;
    private byte slotIndex;
    /**
     * Set by setTab. It is the upper bound for slotIndex when key 3 moves down.
     */
    private byte slotCount;
    /**
     * Each entry is a shortcut index from GameContext, and -1 means the slot is empty. The same
     * rule applies to petSlots.
     */
    private byte[] skillSlots;
    private byte[] petSlots;
    /**
     * Shortcut index of the slot A item, or -1. slotACount is the number typed into the tab 2
     * popup and is drawn beside the slot.
     */
    private byte slotAItem;
    private byte slotBItem;
    private byte slotACount;
    private byte slotBCount;
    /**
     * Parallel arrays from reply 22793, holding the item zOrder and the minimum character level
     * for it. While requiredIds is null, isUsable accepts any priority-1 shortcut.
     */
    private int[] requiredIds;
    private int[] requiredLevels;
    /**
     * Remaining VIP minutes from the server, or -1 until the first reply arrives. A value above
     * zero enables the marker drawn for element type 5.
     */
    private int vipMinutes;
    /**
     * While non-null, the item grid takes key and pointer input first. pageClosed is true when
     * focus has moved off the grid onto its clear action.
     */
    private ItemGridPanel itemPage;
    private boolean[] itemEnabled;
    private boolean pageClosed;
    /**
     * A value above zero means unlimited VIP: keys then skip tab 4, and the VIP text shows the
     * unlimited label. vipExpiry is the minute count for the expiry warning.
     */
    private byte vipLevel;
    private int vipExpiry;
    /**
     * Created during the layout pass in drawTextBlock. Their action ids are 1 (dialogA), 4
     * (dialogB, clear slot) and 3 (dialogC, offline battle), which are routed through
     * onAction(byte).
     */
    private ImageButton dialogA;
    private ImageButton dialogB;
    private ImageButton dialogC;
    /**
     * Close button with action id 30. It is created on the first paint of element type 7, so it is
     * null until then.
     */
    private CloseButton effect;
    // Touch areas; the index selects the tab and slot in onPointer
    private short[][] hotspots;
    /**
     * While non-null, the numeric popup receives all painting and pointer input.
     */
    private PopupPanel inputDialog;
    /**
     * Set after reload sends its request, so that only the first 22793 reply hides the waiting
     * message.
     */
    private boolean loadPending;
    /**
     * paint draws nothing while this is false. It is cleared when the offline battle screen is
     * pushed and set back to true in close.
     */
    private boolean clicked = true;
    /**
     * True only when a saved layout was found. When false, starting shows the traffic notice
     * (dialog 2) before the request is sent.
     */
    private boolean autoAllowed;

    private StateBehavior listener;

    /**
     * Order matters: hotspots must be allocated before the layout pass, because drawItem and
     * drawItemExt write into them.
     */
    public AutoFightPanel() {
        resourceLoader = new MapRenderer("mf", "155.mf");
        menuModel = new StatValues();
        reload();
        // Eleven rectangles: 0–2 skill slots, 3–5 pet slots, 6/7 slot A count and icon, 8/9 slot B
        // count and icon, 10 VIP.
        hotspots = new short[11][4];
        // A null Graphics makes this a layout pass: hotspots are recorded and dialogA/B/C are
        // built, but nothing is drawn.
        resourceLoader.render(null, this, menuModel);
    }

    /**
     * Resets every slot to empty, then refills from the saved layout when idle or from
     * AutoFightSettings when already auto-fighting. It ends by requesting fresh server info.
     */
    public final void reload() {
        skillSlots = new byte[]{-1, -1, -1};
        petSlots = new byte[]{-1, -1, -1};
        vipMinutes = -1;
        slotBItem = -1;
        slotAItem = slotBItem;
        if (!GameContext.getInstance().isAutoFighting()) {
            byte[][] layout;
            // Rows follow the saveLayout call in onPacket: row 0 skills, row 1 pets, row 2 {count,
            // item} for slot A, row 3 the same for slot B.
            if ((layout = UiHelper.loadLayout()) != null) {
                autoAllowed = true;
                // A saved layout means a previous start, so the cursor opens on the start tab.
                setTab((byte) 5);
                byte[][] rows = layout;
                byte[] row0 = new byte[rows[0].length];
                for (byte idx = 0; idx < row0.length; idx++) {
                    row0[idx] = rows[0][idx];
                }
                // Reads row0[0..2], so the row needs at least three entries. A saved skill that no
                // longer passes canEquipSkill stays -1. Pets follow the same rule.
                for (int i = 0; i < skillSlots.length; i++) {
                    if (canEquipSkill(row0[i])) {
                        skillSlots[i] = row0[i];
                    }
                }
                byte[] row1 = new byte[rows[1].length];
                for (byte idx = 0; idx < row1.length; idx++) {
                    row1[idx] = rows[1][idx];
                }
                for (int i = 0; i < petSlots.length; i++) {
                    if (canEquipPet(row1[i])) {
                        petSlots[i] = row1[i];
                    }
                }
                byte[] row2 = new byte[rows[2].length];
                for (byte idx = 0; idx < row2.length; idx++) {
                    row2[idx] = rows[2][idx];
                }
                // The count is applied only together with a still-usable item. For example, row2 =
                // {50, 7} where shortcut 7 is no longer priority 1 leaves slot A empty and
                // slotACount unchanged.
                if (isUsable(row2[1])) {
                    slotACount = row2[0];
                    slotAItem = row2[1];
                }
                byte[] row3 = new byte[rows[3].length];
                for (byte idx = 0; idx < row3.length; idx++) {
                    row3[idx] = rows[3][idx];
                }
                if (isUsable(row3[1])) {
                    slotBCount = row3[0];
                    slotBItem = row3[1];
                }
            } else {
                // Without a saved layout the screen opens on the skills tab, and starting will
                // first show the notice.
                autoAllowed = false;
                setTab((byte) 0);
            }
        } else {
            // Restores the values written at reply 22795: session key holds the skill slots,
            // session IV the pet slots, mode/rank slot A item/count, and level/count slot B
            // item/count.
            setTab((byte) 5);
            if (AutoFightSettings.getInstance().getSessionKey() != null)
                for (int i = 0; i < AutoFightSettings.getInstance().getSessionKey().length; i++) {
                    skillSlots[i] = AutoFightSettings.getInstance().getSessionKey()[i];
                }
            if (AutoFightSettings.getInstance().getSessionIv() != null)
                for (int i = 0; i < AutoFightSettings.getInstance().getSessionIv().length; i++) {
                    petSlots[i] = AutoFightSettings.getInstance().getSessionIv()[i];
                }
            // Mode -1 means slot A was saved empty, so both of its fields keep their reset values.
            if (AutoFightSettings.getInstance().getMode() != -1) {
                slotAItem = AutoFightSettings.getInstance().getMode();
                slotACount = AutoFightSettings.getInstance().getRank();
            }
            if (AutoFightSettings.getInstance().getLevel() != -1) {
                slotBItem = AutoFightSettings.getInstance().getLevel();
                slotBCount = AutoFightSettings.getInstance().getCount();
            }
        }
        new ChoiceList().items = new String[]{"开通VIP", "充值"};
        com.evrabex.king.Control.ActionController.getMapScene();
        // The waiting indicator stays up until onPacket handles reply 22793 with loadPending set.
        NetSender.requestAutoInfo();
        PanelRegistry.getCanvas().showWaiting();
        loadPending = true;
    }

    /**
     * While auto-fighting, only keys -21, -22 and 5 get through. An open item grid handles keys
     * first, and any key it does not consume falls through to the panel switch below.
     */
    public final void onKey(int key) {
        if (!(GameContext.getInstance().isAutoFighting()) || key == -21 || key == 5 || key == -22) {
            if (itemPage != null) {
                if (!pageClosed) {
                    switch (key) {
                        case -22:
                            itemPage = null;
                            return;
                        case 0:
                        case 1:
                        case 3: {
                            itemPage.moveSelection(key);
                            return;
                        }
                        case 2:
                            // moveSelection returns false at the grid edge, so focus moves to the
                            // clear action. There key 5 empties the slot and key 0 returns to the
                            // grid.
                            if (!itemPage.moveSelection(key)) {
                                pageClosed = true;
                            }
                            return;
                        case 5:
                            // Picks the highlighted index. equipItem ignores it unless its enabled
                            // flag is set.
                            equipItem(itemPage.getSelectedIndex());
                            return;
                        case 6:
                        case 7:
                            return;
                    }
                } else {
                    switch (key) {
                        case -22:
                            itemPage = null;
                            return;
                        case 0:
                            pageClosed = false;
                            return;
                        case 1:
                        case 2:
                        case 3:
                            return;
                        case 5:
                            clearItem();
                            return;
                        case 6:
                        case 7:
                            return;
                    }
                }
            }
            // Reached when no grid is open or the grid left the key unhandled. For example, key
            // -21 with a grid open still closes the whole panel.
            switch (key) {
                case -22:
                    close();
                    return;
                case -21:
                    close();
                    return;
                case 0:
                    if (tabIndex > 0) {
                        tabIndex--;
                        setTab(tabIndex);
                        // With VIP active, moving left from tab 5 lands on tab 4 and immediately
                        // steps to tab 3, so the VIP tab is never focused.
                        if (tabIndex == 4 && vipLevel > 0) {
                            tabIndex--;
                            setTab(tabIndex);
                        }
                    }
                    return;
                case 1:
                    if (slotIndex > 0) {
                        slotIndex--;
                    }
                    return;
                case 2:
                    // Tab 5 is the last tab. The same skip over tab 4 applies when moving right.
                    if (tabIndex < 5) {
                        tabIndex++;
                        setTab(tabIndex);
                        if (tabIndex == 4 && vipLevel > 0) {
                            tabIndex++;
                            setTab(tabIndex);
                        }
                    }
                    return;
                case 3:
                    if (slotIndex < slotCount - 1) {
                        slotIndex++;
                    }
                    return;
                case 5:
                    handleTabAction(tabIndex, slotIndex);
                    return;
            }
        }
    }

    public final void onPause() {
    }

    /**
     * Handles two replies: 22793 carries requirements and VIP data, and 22795 answers the start
     * request.
     */
    public final void onPacket(PacketReader inPacket) {
        switch (inPacket.getMsgType()) {
            // The body reads a short count, then count pairs of ints (id, level), then vipMinutes,
            // vipExpiry and vipLevel. A count of 0 leaves the previous requirement arrays in
            // place.
            case 22793: {
                if (loadPending) {
                    com.evrabex.king.Control.MapScene.hideMessage();
                    loadPending = false;
                }
                short count;
                if ((count = inPacket.readShort()) > 0) {
                    requiredIds = new int[count];
                    requiredLevels = new int[count];
                    for (short idx = 0; idx < count; idx++) {
                        requiredIds[idx] = inPacket.readInt();
                        requiredLevels[idx] = inPacket.readInt();
                    }
                }
                vipMinutes = inPacket.readInt();
                vipExpiry = inPacket.readInt();
                vipLevel = inPacket.readByte();
                return;
            }
            // The server's answer to the request sent by stopAutoFight. Status 0 means
            // auto-fighting may begin.
            case 22795:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (inPacket.getStatus() == 0) {
                    AutoFightSettings.getInstance().loadSlots();
                    // The skill slots are stored only if at least one is filled, so an all-empty
                    // set does not replace whatever loadSlots left. Pets follow the same rule.
                    for (int i = 0; i < skillSlots.length; i++) {
                        if (skillSlots[i] != -1) {
                            AutoFightSettings.getInstance().setSessionKey(skillSlots);
                            break;
                        }
                    }
                    for (int i = 0; i < petSlots.length; i++) {
                        if (petSlots[i] != -1) {
                            AutoFightSettings.getInstance().setSessionIv(petSlots);
                            break;
                        }
                    }
                    AutoFightSettings.getInstance().setMode(slotAItem);
                    AutoFightSettings.getInstance().setRank(slotACount);
                    AutoFightSettings.getInstance().setLevel(slotBItem);
                    AutoFightSettings.getInstance().setCount(slotBCount);
                    // Installs the battle driver on the map scene and sets the global flag. The
                    // saved layout lets the next reload restore this configuration.
                    com.evrabex.king.Control.ActionController.getMapScene().autoFight = new AutoBattle();
                    GameContext.getInstance().setAutoFighting(true);
                    UiHelper.saveLayout(skillSlots, petSlots, new byte[]{slotACount, slotAItem}, new byte[]{slotBCount, slotBItem});
                    // The auto flag is already true here, so close also resets the map scene state
                    // and pops the dialog queue.
                    close();
                    return;
                }
                // Any non-zero status carries an error text that is shown to the player.
                String message = inPacket.readString();
                PanelRegistry.getCanvas().showMessage(message);
        }
    }

    public final void paint(Graphics graphics) {
        // An open popup replaces the whole panel drawing rather than overlaying it.
        if (clicked)
            if (inputDialog == null) {
                resourceLoader.render(graphics, this, menuModel);
            } else
                inputDialog.paint(graphics);
    }

    /**
     * Always resets the slot cursor to 0. The slot count is 3 for the skill and pet tabs, 2 for
     * tabs 2 and 3, and 1 for tabs 4 and 5.
     */
    private void setTab(byte tab) {
        tabIndex = tab;
        slotIndex = 0;
        switch (tabIndex) {
            case 0:
                slotCount = (byte) skillSlots.length;
                return;
            case 1:
                slotCount = (byte) petSlots.length;
                return;
            case 2:
                slotCount = 2;
                return;
            case 3:
                slotCount = 2;
                return;
            case 4:
                slotCount = 1;
                return;
            case 5:
                slotCount = 1;
        }
    }

    /**
     * Sends the start request and shows waiting, and turns off auto-routing and routing. Reply
     * 22795 completes the start.
     */
    private void stopAutoFight() {
        NetSender.sendAutoStart();
        PanelRegistry.getCanvas().showWaiting();
        if (GameContext.getInstance().isAutoRouting()) {
            GameContext.getInstance().setAutoRouting(false);
        }
        GameContext.getInstance().routing = false;
    }

    /**
     * Negative input counts as 0. For example, 125 gives "2小时5分钟", 120 gives "2小时" and 45 gives
     * "45分钟，" with a trailing comma.
     */
    private static String formatMinutes(int minutes) {
        if (minutes < 0) {
            minutes = 0;
        }
        int hours;
        if ((hours = minutes / 60) > 0) {
            int rest = minutes % 60;
            return new StringBuffer(String.valueOf(hours)).append("小时")
                    .append(rest > 0 ? new StringBuffer(String.valueOf(rest)).append("分钟").toString() : "")
                    .toString();
        }
        return new StringBuffer(String.valueOf(minutes)).append("分钟，").toString();
    }

    /**
     * Here action is the slot index within the tab. Tabs 0–3 open editors, tab 4 offers a VIP
     * upgrade, and tab 5 starts, stops or opens the offline battle screen.
     */
    private void handleTabAction(byte tab, byte action) {
        switch (tab) {
            case 0:
                resetItemList();
                // One flag is set per shortcut index, so the grid can show every shortcut with
                // only valid ones enabled for picking.
                for (int i = 0; i < GameContext.getInstance().getShortcuts().length; i++) {
                    itemEnabled[i] = canEquipSkill((byte) i);
                }
                itemPage.setPickedFlags(itemEnabled);
                return;
            case 1:
                resetItemList();
                for (int i = 0; i < GameContext.getInstance().getShortcuts().length; i++) {
                    itemEnabled[i] = canEquipPet((byte) i);
                }
                itemPage.setPickedFlags(itemEnabled);
                return;
            case 2:
                // Slot 0 edits the count through a numeric popup, and slot 1 picks the item.
                // onAction stores the popup result in slotACount under toastId 1.
                if (action == 0) {
                    (inputDialog = new PopupPanel("请输入生命值百分比", 2, 100)).setMode((byte) 1);
                    inputDialog.setListener(this);
                    return;
                }
                if (action == 1) {
                    openItemList();
                    return;
                }
                return;
            case 3:
                if (action == 0) {
                    (inputDialog = new PopupPanel("请输入法力值百分比", 2, 100)).setMode((byte) 2);
                    inputDialog.setListener(this);
                    return;
                }
                if (action == 1) {
                    openItemList();
                    return;
                }
                return;
            case 4:
                // The upgrade prompt appears only when there is neither VIP level nor remaining
                // minutes. A yes answer arrives in onResult as who 1.
                if (vipLevel <= 0 && vipMinutes <= 0) {
                    MessageDialog dialog = new MessageDialog("您当前不是VIP,无法使用该功能,是否升级成为VIP?", true, true);
                    ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 1);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
                }
                return;
            case 5:
                // Action 1 comes from dialogC. Painting stops while the offline screen sits on
                // top, until close resets clicked.
                if (action != 0) {
                    if (action == 1) {
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new OfflineBattleScreen());
                        clicked = false;
                    }
                } else {
                    // Checks run in this order: battlefield blocks outright, kill mode asks first
                    // (dialog 3, then the notice), no saved layout shows the notice (dialog 2),
                    // otherwise the start request is sent at once.
                    if (!GameContext.getInstance().isAutoFighting()) {
                        if (GameContext.getInstance().isInBattlefield()) {
                            PanelRegistry.getCanvas().showMessage("您在战场中,无法进行挂机操作.");
                        } else if (GameContext.getInstance().killMode) {
                            MessageDialog dialog = new MessageDialog("您已开启杀戮模式，挂机将不受保护，是否继续？", true, true);
                            ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 3);
                            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
                        } else if (!(autoAllowed)) {
                            MessageDialog dialog = new MessageDialog("开启自动战斗后，为减少流量消耗，您的状态和环境显示效果可能会有所下降，但并不影响实际效果。", true, false);
                            ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 2);
                            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
                        } else {
                            stopAutoFight();
                        }
                    } else {
                        // When already auto-fighting, the same button stops it: the driver and
                        // settings are cleared locally and the stop is sent.
                        com.evrabex.king.Control.ActionController.getMapScene().autoFight = null;
                        AutoFightSettings.reset();
                        GameContext.getInstance().setAutoFighting(false);
                        NetSender.sendAutoStop();
                    }
                }
        }
    }

    /**
     * A fresh grid is created each time, so any previous selection and focus state are discarded.
     */
    private void resetItemList() {
        itemPage = new ItemGridPanel();
        itemEnabled = new boolean[GameContext.getInstance().getShortcuts().length];
        pageClosed = false;
    }

    /**
     * Used for consumable slots A and B. The enabled flags come from isUsable.
     */
    private void openItemList() {
        resetItemList();
        for (int i = 0; i < GameContext.getInstance().getShortcuts().length; i++) {
            itemEnabled[i] = isUsable((byte) i);
        }
        itemPage.setPickedFlags(itemEnabled);
    }

    /**
     * Requires a priority-1 shortcut. When requirements exist, its zOrder must be listed with a
     * level the player has reached. For example, ids {5} and levels {30} reject a zOrder 5 item at
     * level 29.
     */
    private boolean isUsable(byte id) {
        if (id == -1) {
            return false;
        }
        ShortcutEntry item;
        if ((item = GameContext.getInstance().getShortcut((int) id)) != null && item.priority == 1) {
            if (requiredIds == null) {
                return true;
            }
            for (int i = 0; i < requiredIds.length; i++) {
                if (requiredIds[i] == item.zOrder && requiredLevels[i] <= GameContext.getInstance().getStats().getLevel()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The grid closes even when the picked index is disabled, in which case no slot changes.
     */
    private void equipItem(byte itemId) {
        itemPage = null;
        if (itemEnabled[itemId]) {
            if (tabIndex == 0) {

                byte[] skills = skillSlots;
                byte target = itemId;
                byte[] arr = skills;
                // Removes the skill from any other slot first, so each skill appears once. For
                // example, {4,-1,-1} with 4 placed in slot 2 becomes {-1,-1,4}.
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] == target) {
                        arr[i] = -1;
                    }
                }
                skillSlots[slotIndex] = itemId;
            } else if (tabIndex == 1) {
                // Pet slots do not clear duplicates, so the same pet index may appear in several
                // slots.
                petSlots[slotIndex] = itemId;
            } else if (tabIndex == 2) {
                slotAItem = itemId;
            } else if (tabIndex == 3) {
                slotBItem = itemId;
            }
        }
    }

    /**
     * The shortcut must have priority 0 and is then treated as a SkillSlot. It qualifies when
     * maxLevel is 0, or when maxLevel is 4 and flag is 0.
     */
    private boolean canEquipSkill(byte itemId) {
        if (itemId == -1) {
            return false;
        }
        ShortcutEntry item;
        SkillSlot slot;
        if ((item = GameContext.getInstance().getShortcut((int) itemId)) != null && item.priority == 0 && ((slot = (SkillSlot) item).maxLevel == 0 ? true : slot.maxLevel == 4 && slot.flag == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Same priority-0 rule as for skills, but it qualifies when maxLevel is 1 or 2, or otherwise
     * when flag is 1 or 3.
     */
    private boolean canEquipPet(byte itemId) {
        if (itemId == -1) {
            return false;
        }
        ShortcutEntry item;
        SkillSlot slot;
        if ((item = GameContext.getInstance().getShortcut((int) itemId)) != null && item.priority == 0 && ((slot = (SkillSlot) item).maxLevel == 1 || slot.maxLevel == 2 ? true : slot.flag == 1 || slot.flag == 3)) {
            return true;
        }
        return false;
    }

    /**
     * Marks the screen finished and hands it to the listener, or reconnects when none is set.
     * While auto-fighting it also resets the map scene state and pops the top of the dialog queue.
     */
    private void close() {
        clicked = true;
        finished = true;
        if (listener == null) {
            reconnect();
        } else {
            listener.accept(this);
        }
        if (GameContext.getInstance().isAutoFighting()) {
            com.evrabex.king.Control.ActionController.getMapScene().setState(0);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.pop();
        }
    }

    /**
     * Callback that re-requests auto info, so a later 22793 reply refreshes the requirement and
     * VIP fields.
     */
    public final void accept(Object object) {
        NetSender.requestAutoInfo();
    }

    /**
     * The who values match the ReviveMenu ids used in handleTabAction: 1 VIP upgrade, 2 traffic
     * notice, 3 kill-mode warning.
     */
    public final void onResult(boolean yes, boolean alwaysAllow, byte who) {
        if (who == 1) {
            if (yes) {
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new TradeRequest(this, vipLevel, this));
            }
        } else if (who == 2) {
            // The notice continues to the start request whatever the answer.
            stopAutoFight();
        } else if (who == 3 && yes) {
            // Accepting the kill-mode warning chains into the same traffic notice, so both prompts
            // appear before starting.
            MessageDialog dialog = new MessageDialog("开启自动战斗后，为减少流量消耗，您的状态和环境显示效果可能会有所下降，但并不影响实际效果。", true, false);
            ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 2);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
        }
    }

    /**
     * During the layout pass, type 3 elements with subtype 1, 2 or 3 record hotspots 6, 8 and 10
     * at their full size. During the paint pass it draws frames, tracks, counts, VIP text, the
     * grid frame and the close button.
     */
    public final void drawItemExt(Graphics graphics, short posX, short posY, short dx, short dy, short width, short height, int type[]) {
        if (graphics == null) {
            if (type[0] == 3) {
                if (type[1] == 1) {
                    hotspots[6][0] = (short) (posX + dx);
                    hotspots[6][1] = (short) (posY + dy);
                    hotspots[6][2] = width;
                    hotspots[6][3] = height;
                } else if (type[1] == 2) {
                    hotspots[8][0] = (short) (posX + dx);
                    hotspots[8][1] = (short) (posY + dy);
                    hotspots[8][2] = width;
                    hotspots[8][3] = height;
                } else if (type[1] == 3) {
                    hotspots[10][0] = (short) (posX + dx);
                    hotspots[10][1] = (short) (posY + dy);
                    hotspots[10][2] = width;
                    hotspots[10][3] = height;
                }
            }
            return;
        }
        if (type[0] == 1) {
            if (type[1] == 0) {
                UiHelper.drawFrame(graphics, posX + dx, posY + dy, width, height, 0);
            } else {
                UiHelper.drawFrame(graphics, posX + dx, posY + dy, width, height, 1);
            }
        } else if (type[0] == 2) {
            UiHelper.drawHorizontalTrack(graphics, posX + dx, posY + dy, width);
        } else if (type[0] == 4) {
            if (type[1] == 0) {
                UiHelper.drawFrame(graphics, posX + dx, posY + dy, width, height, 3);
                // The count is drawn inside a type-3 frame, 2 pixels right and 8 pixels down from
                // its corner.
                UiHelper.drawNumberAt(graphics, (int) slotACount, posX + dx + 2, posY + dy + 8, (byte) 0);
            } else if (type[1] == 1) {
                UiHelper.drawFrame(graphics, posX + dx, posY + dy, width, height, 3);
                UiHelper.drawNumberAt(graphics, (int) slotBCount, posX + dx + 2, posY + dy + 8, (byte) 0);
            } else if (type[1] == 2) {
                graphics.setColor(16777215);
                // The text is centred vertically in the element: y offset equals (height minus
                // font height) divided by 2.
                graphics.drawString(vipLevel > 0 ? "VIP无限" : formatMinutes(vipMinutes), posX + dx, posY + dy + (height - graphics.getFont().getHeight()) / 2, 20);
            } else if (type[1] == 3 && vipExpiry > 0 && vipExpiry < 2880) {
                graphics.setColor(16711680);
                graphics.drawString(new StringBuffer("VIP即将到期:剩余").append(formatMinutes(vipExpiry)).toString(), posX + dx, posY + dy, 20);
            }
        } else if (type[0] == 5) {
            graphics.setColor(15198183);
            graphics.drawRect(posX + dx, posY + dy, width, height);

            if (vipMinutes > 0 || vipLevel > 0) {
                UiHelper.drawTargetMarker(graphics, posX + dx, posY + dy);
            }
        } else if (type[0] == 6) {
            if (itemPage != null) {
                UiHelper.drawFrame(graphics, posX + dx, posY + dy, width, height, 2);
            }
        } else if (type[0] == 7) {
            // The button is created at the position of its first paint, and later paints reuse
            // that position.
            if (effect == null) {
                (effect = new CloseButton(posX + dx, posY + dy, (byte) 30)).setListener(this);
            }
            effect.paint(graphics);
        }
    }

    /**
     * During the layout pass, subtypes 0, 2 and 3 create dialogA, dialogB and dialogC at the
     * element position. During the paint pass, subtype 0 shows dialogA with its label only when
     * idle and subtype 1 only when auto-fighting, so one button serves both start and stop.
     */
    public final void drawTextBlock(Graphics graphics, String text[], short posX, short posY, short dx, short dy, short width, short height, int targetX, int targetY, int lineHeight, int style, int type[]) {
        if (graphics == null) {
            if (type[0] == 3) {
                switch (type[1]) {
                    case 0:
                        (dialogA = new ImageButton(text[0], posX + dx, posY + dy, (byte) 1)).setListener(this);
                        return;
                    case 2:
                        (dialogB = new ImageButton(text[0], posX + dx, posY + dy, (byte) 4)).setListener(this);
                        return;
                    case 3:
                        (dialogC = new ImageButton(text[0], posX + dx, posY + dy, (byte) 3)).setListener(this);
                    default:
                }
            }
            return;
        }
        if (type[0] == 1) {
            UiHelper.drawTextWithAlign(graphics, text[0], posX + dx, posY + dy, 4, 1);
        } else if (type[0] == 2) {
            UiHelper.drawTextWithAlign(graphics, text[0], posX + dx, posY + dy, 0, 0);
        } else if (type[0] == 3) {
            if (type[1] == 0) {
                if (!(GameContext.getInstance().isAutoFighting())) {
                    dialogA.setLabel(text[0]);
                    dialogA.paint(graphics);
                }
            } else if (type[1] == 1) {
                if ((GameContext.getInstance().isAutoFighting())) {
                    dialogA.setLabel(text[0]);
                    dialogA.paint(graphics);
                }
            } else if (type[1] == 2) {
                if (itemPage != null) {
                    dialogB.paint(graphics);
                }
            } else if (type[1] == 3) {
                dialogC.paint(graphics);
            }
        }
    }

    /**
     * During the layout pass, type 1 records 40x40 slot rectangles at index type[1] (0–5), and
     * type 2 records the A and B item rectangles at 7 and 9. During the paint pass, subtypes below
     * 3 draw skill slots and the rest draw pet slot type[1]-3.
     */
    public final void drawItem(Graphics graphics, short posX, short posY, short dx, short dy, int type[]) {
        if (graphics == null) {
            if (type[0] == 1) {
                hotspots[type[1]][0] = (short) (posX + dx);
                hotspots[type[1]][1] = (short) (posY + dy);
                hotspots[type[1]][2] = 40;
                hotspots[type[1]][3] = 40;
            } else {
                if (type[0] == 2) {
                    if (type[1] == 0) {
                        hotspots[7][0] = (short) (posX + dx);
                        hotspots[7][1] = (short) (posY + dy);
                        hotspots[7][2] = 40;
                        hotspots[7][3] = 40;
                    } else if (type[1] == 1) {
                        hotspots[9][0] = (short) (posX + dx);
                        hotspots[9][1] = (short) (posY + dy);
                        hotspots[9][2] = 40;
                        hotspots[9][3] = 40;
                    }
                }
            }
            return;
        }
        if (type[0] == 1) {
            if (type[1] < 3) {
                graphics.drawImage(ImageBank.getTouchPointImage(4), posX + dx, posY + dy, 20);
                if (type[1] < skillSlots.length && skillSlots[type[1]] != -1) {
                    // The icon is inset 2 pixels inside the slot background.
                    graphics.drawImage(GameContext.getInstance().getShortcut((int) skillSlots[type[1]]).getOwner().getImage(), posX + dx + 2, posY + dy + 2, 20);
                }
            } else {
                graphics.drawImage(ImageBank.getTouchPointImage(4), posX + dx, posY + dy, 20);
                if (type[1] - 3 < petSlots.length && petSlots[type[1] - 3] != -1) {
                    graphics.drawImage(GameContext.getInstance().getShortcut((int) petSlots[type[1] - 3]).getOwner().getImage(), posX + dx + 2, posY + dy + 2, 20);
                }
            }
        } else if (type[0] == 2) {
            graphics.drawImage(ImageBank.getTouchPointImage(4), posX + dx, posY + dy, 20);
            if (type[1] == 0) {
                if (slotAItem != -1 && GameContext.getInstance().getShortcut((int) slotAItem) != null) {
                    graphics.drawImage(GameContext.getInstance().getShortcut((int) slotAItem).getOwner().getImage(), posX + dx + 2, posY + dy + 2, 20);
                }
            } else if (type[1] == 1) {
                if (slotBItem != -1 && GameContext.getInstance().getShortcut((int) slotBItem) != null) {
                    graphics.drawImage(GameContext.getInstance().getShortcut((int) slotBItem).getOwner().getImage(), posX + dx + 2, posY + dy + 2, 20);
                }
            }
        } else if (type[0] == 3) {
            // The grid is painted from within the layout, so it appears at the position of this
            // element.
            if (itemPage != null) {
                itemPage.paint(graphics);
            }
        }
    }

    /**
     * Input goes to one layer in priority order: popup, then item grid (clear button first), then
     * the close, start and offline buttons, then the slot hotspots.
     */
    public final void onPointer(PointerState pointerEvent) {
        if (inputDialog != null) {
            inputDialog.onPointer(pointerEvent);
        } else if (itemPage != null) {
            if (!dialogB.handleTouch(pointerEvent)) {
                byte hit = itemPage.handlePointer(pointerEvent);
                // With the grid open, a tap outside any cell closes the grid without changing a
                // slot.
                if (pointerEvent.tapped) {
                    if (hit != -1) {
                        equipItem(hit);
                    } else {
                        itemPage = null;
                    }
                }
                return;
            }
        } else if (!(effect != null && effect.handleTouch(pointerEvent)) && !(dialogA != null && dialogA.handleTouch(pointerEvent)) && !(dialogC != null && dialogC.handleTouch(pointerEvent))) {
            if (pointerEvent.tapped) {
                System.out.println(itemPage);
                short x = pointerEvent.holdPos[0];
                short y = pointerEvent.holdPos[1];
                for (int i = 0; i < hotspots.length; i++) {
                    short py = y;
                    short px = x;
                    short[] rect = hotspots[i];
                    short left = hotspots[i][0];
                    short top = rect[1];
                    short rw = rect[2];
                    short rh = rect[3];
                    // Bounds are inclusive on all edges, and the first matching rectangle wins
                    // because the method returns after it.
                    if (!(px >= left && px <= left + rw && py >= top && py <= top + rh)) {
                        continue;
                    }
                    byte hotspot = (byte) i;
                    // Maps a hotspot to its tab and slot. For example, hotspot 4 selects tab 1,
                    // slot 1, and hotspot 9 selects tab 3, slot 1 (the item picker).
                    switch (hotspot) {
                        case 0:
                        case 1:
                        case 2:
                            setTab((byte) 0);
                            slotIndex = hotspot;
                            handleTabAction((byte) 0, slotIndex);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            setTab((byte) 1);
                            slotIndex = (byte) (hotspot - 3);
                            handleTabAction((byte) 1, slotIndex);
                            break;
                        case 6:
                        case 7:
                            setTab((byte) 2);
                            slotIndex = (byte) (hotspot - 6);
                            handleTabAction((byte) 2, slotIndex);
                            break;
                        case 8:
                        case 9:
                            setTab((byte) 3);
                            slotIndex = (byte) (hotspot - 8);
                            handleTabAction((byte) 3, slotIndex);
                            break;
                        case 10:
                            setTab((byte) 4);
                            slotIndex = 0;
                            handleTabAction((byte) 4, slotIndex);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Popup results: toastId 1 sets the slot A count and 2 the slot B count. Only code 1 stores
     * the value, but the popup is dismissed either way.
     */
    public final void onAction(PointerState pointerEvent, byte toastId, int code) {
        if (toastId == 1) {
            if (code == 1) {
                // The value is narrowed to a byte, so it must stay within byte range to be stored
                // unchanged.
                slotACount = (byte) inputDialog.getValue();
            }
            inputDialog = null;
        } else if (toastId == 2) {
            if (code == 1) {
                slotBCount = (byte) inputDialog.getValue();
            }
            inputDialog = null;
        }
    }

    /**
     * Button ids: 1 start or stop, 3 offline battle, 4 clear the current slot, 30 close.
     */
    public final void onAction(byte id) {
        switch (id) {
            case 1:
                handleTabAction((byte) 5, (byte) 0);
                return;
            case 3:
                handleTabAction((byte) 5, (byte) 1);
                return;
            case 4:
                clearItem();
                return;
            case 30:
                close();
        }
    }

    /**
     * Empties the slot chosen by tabIndex and slotIndex and closes the grid. Tabs 4 and 5 change
     * nothing.
     */
    private void clearItem() {
        itemPage = null;
        if (tabIndex == 0) {
            skillSlots[slotIndex] = -1;
        } else if (tabIndex == 1) {
            petSlots[slotIndex] = -1;
        } else if (tabIndex == 2) {
            slotAItem = -1;
        } else if (tabIndex == 3) {
            slotBItem = -1;
        }
    }
}
