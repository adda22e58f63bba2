/*
 * Builds and runs the menu shown when the player talks to an NPC. buildMenu reads the NPC's
 * function bit flags, turns each set bit into a labelled row, and sends requests for tasks,
 * places, title and map slots. tick holds state 0 until onPacket and setSlots have filled title,
 * places, slots, labels and entries, then moves to state 1. reload reads currentState and either
 * assembles all rows into a ButtonList or opens the one sub-screen that matches the state. While a
 * sub-screen is set, ticks, painting, keys and packets go to it first; showText turns a chosen
 * label back into a state number, and accept returns to the menu.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import com.evrabex.king.Control.NpcMenuScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Holds at most one active sub-screen beside its own menu; the state numbers set by showText or by
 * packets are turned into screens by reload.
 */
public final class TaskOwner extends MenuScreen implements WaitTimeoutListener, StringListener {
    // Sub-screen (active child screen)
    private MenuScreen subScreen;

    // Reference to controller
    public NpcMenuScreen control;

    // Main menu panel
    private ButtonList menuPanel;

    // Menu items & arrays
    private MenuRow[] widgets;
    /**
     * Place rows, filled from message 9985 with status 0, or set empty when the NPC has none of
     * raw flag bits 28 to 31; null while a request is outstanding.
     */
    private MenuItem2[] places;
    /**
     * Map slot sprites, supplied through setSlots or set empty when the NPC is not blocked;
     * message 18693 looks them up by their index.
     */
    private SpriteData[] slots;
    /**
     * Talk groups decoded from message 13825 and handed to SelectTalkPanel.
     */
    private Slot[] groups;
    /**
     * Talk entries from message 13829; set to an empty array on failure or when neither task bit
     * is set, so tick's null check can still pass.
     */
    private NpcTalkEntry[] entries;
    /**
     * Function labels, with each row's type at the same position in labelTypes; -1 marks a label
     * with no assigned type.
     */
    private String[] labels;
    private byte[] labelTypes;

    // Task data
    private String title;
    /**
     * Task detail decoded from message 9995 and passed to TaskPanel in state 23.
     */
    private ItemData taskInfo;

    // State flags
    private boolean started;

    // Menu labels, indexed from the highest function bit down
    private final String[] menuLabels = {
            "任务",       // 0 - Task
            "对话",       // 1 - Talk/Chat
            "修理",       // 2 - Repair
            "交易",       // 3 - Trade
            "仓库",       // 4 - Warehouse
            "附魔",       // 5 - Enchant
            "精炼",       // 6 - Refine
            "战场",       // 7 - Battlefield
            "荣誉商店",   // 8 - Honor shop
            "军团",       // 9 - Corps/Guild
            "调查",       // 10 - Investigate
            "邮箱",       // 11 - Mail
            "传送",       // 12 - Teleport
            "宝石合成",   // 13 - Gem compose
            "打孔",       // 14 - Socketing
            "拍卖",       // 15 - Auction
            "活力兑换",   // 16 - Energy exchange
            "训练",       // 17 - Training
            "没有",       // 18 - None
            "通缉",       // 19 - Wanted
            "黑市",       // 20 - Black market
            "分解重铸",   // 21 - Decompose/recast
            "军团宣战",   // 22 - Corps war declare
            "军团建设",   // 23 - Corps construction
            "离开据点",   // 24 - Leave base
            "据点传送",   // 25 - Base teleport
            "装备合成",   // 26 - Equip compose
            "装备铭刻",   // 27 - Equip inscribe
            "装备附魔",   // 28 - Equip enchant
            "",           // 29 - empty
            "",           // 30 - empty
            "",           // 31 - empty
            "高级精炼"    // 32 - Advanced refine
    };

    // Cached class for the exact-class check
    private static Class ccClass;

    // =============================================
    // CONSTRUCTOR
    // =============================================

    public TaskOwner(NpcMenuScreen control) {
        this.control = control;
        // started stays false until the first state-1 reload, which is the only pass that may
        // auto-activate a lone row.
        this.started = false;
        // buildMenu sends the data requests right away; tick moves to state 1 only after all
        // replies land.
        buildMenu();
    }

    // =============================================
    // MENU BUILDER
    // =============================================

    private void buildMenu() {
        // Cleared first so that tick waits for a task list, unless the else branch below sets it
        // empty.
        entries = null;

        // Task info (bit 30)
        int flags = (control.npc.checkMoveable() & 268435455) << 3;
        // Only the low 28 raw bits are kept and shifted up by 3, so the usable bits are 3 to 30
        // and bits 0 to 2 and 31 are always zero; raw bit 27 becomes bit 30 and raw bit 18 becomes
        // bit 21. Either of those two bits requests the task list. Bit 30 wins when both are set,
        // and bit 21 then stays in the flags and still becomes a label.
        if ((flags >> 30 & 1) == 1) {
            Navigator.requestTasks(control.npc.templateId);
            // Clearing the bit keeps it from also becoming a 对话 row in the loop below.
            flags &= -1073741825; // clear bit 30
        } else if ((flags >> 21 & 1) == 1) {
            // When only bit 21 is set, that bit is consumed instead, so no 调查 row appears.
            Navigator.requestTasks(control.npc.templateId);
            flags &= -2097153; // clear bit 21
        } else {
            entries = new NpcTalkEntry[0];
        }

        // Sized 32: at most 28 flag bits plus the extra advanced-refine row can be set, so count
        // cannot go past 29.
        String[] menuNames = new String[32];
        byte[] menuTypes = new byte[32];
        for (int i = 0; i < menuTypes.length; i++) {
            // -1 stays in place for labels the chain below does not map, such as bits 6 to 9.
            menuTypes[i] = -1;
        }

        int count = 0;
        // Walks from bit 31 downward, so rows appear in menuLabels order, highest bit first.
        int idx = menuNames.length - 1;
        while (idx >= 0) {
            int bit = (flags >> idx) & 1;
            if (bit == 1) {
                // Bit idx maps to menuLabels[31 - idx]; for example, bit 29 gives index 2 (修理) and
                // bit 3 gives index 28 (装备附魔).
                menuNames[count] = menuLabels[menuNames.length - idx - 1];

                if (idx == 30) {
                    menuTypes[count] = 4;       // 对话
                } else if (idx == 29) {
                    menuTypes[count] = 5;       // 修理
                } else if (idx == 28) {
                    menuTypes[count] = 7;       // 交易
                } else if (idx == 27) {
                    menuTypes[count] = 9;       // 仓库
                } else if (idx == 22) {
                    menuTypes[count] = 6;       // 军团
                } else if (idx == 21) {
                    menuTypes[count] = 8;       // 调查
                } else if (idx == 20) {
                    menuTypes[count] = 10;      // 邮箱
                } else if (idx == 16) {
                    menuTypes[count] = 11;      // 拍卖
                } else if (idx == 25) {
                    // Special: two consecutive entries (精炼, 高级精炼)
                    menuTypes[count] = 12;
                    // Bit 25 (精炼) adds a second row right after it for 高级精炼 at index 32, and both
                    // rows get type 12; this is the only bit that yields two rows.
                    count++;
                    menuNames[count] = menuLabels[32];
                    menuTypes[count] = 12;
                } else if (idx == 12) {
                    menuTypes[count] = 13;      // 通缉
                } else if (idx == 11) {
                    menuTypes[count] = 15;      // 黑市
                } else if (idx == 19) {
                    menuTypes[count] = 16;      // 传送
                } else if (idx == 17) {
                    menuTypes[count] = 5;       // 打孔
                } else if (idx == 14) {
                    menuTypes[count] = 6;       // 训练
                } else if (idx == 18) {
                    menuTypes[count] = 11;      // 宝石合成
                } else if (idx == 10) {
                    menuTypes[count] = 5;       // 分解重铸
                } else if (idx == 9 || idx == 8 || idx == 7 || idx == 6) {
                    // type stays -1
                } else if (idx == 5) {
                    menuTypes[count] = 11;      // 装备合成
                } else if (idx == 4) {
                    menuTypes[count] = 12;      // 装备铭刻
                } else if (idx == 3) {
                    menuTypes[count] = 12;      // 装备附魔
                }
                count++;
            }
            idx--;
        }

        // Copies only the first count slots, so labels and labelTypes carry no null tail.
        labelTypes = new byte[count];
        String[] trimmedNames = new String[count];
        System.arraycopy(menuNames, 0, trimmedNames, 0, count);
        System.arraycopy(menuTypes, 0, labelTypes, 0, count);
        labels = trimmedNames;

        // Place info (bits 29, 31, 28, 30)
        int mapFlags = control.npc.checkMoveable();
        // Place flags are read from the raw value without the shift, so these are the top four raw
        // bits, which the menu mask above drops.
        boolean hasPlaceOrSlot = (mapFlags >> 29 & 1) == 1
                || (mapFlags >> 31 & 1) == 1
                || (mapFlags >> 28 & 1) == 1
                || (mapFlags >> 30 & 1) == 1;
        if (hasPlaceOrSlot) {
            Navigator.requestPlaces(control.npc.templateId);
        } else {
            places = new MenuItem2[0];
        }

        // Title
        if (title == null) {
            // The title is requested only while it is null, and reset keeps it, so a rebuild does
            // not ask again. Message 13831 fills it, using an empty string on failure, so tick
            // never waits on it forever.
            Navigator.requestTitle(control.npc.templateId);
            PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
        }

        // Slots
        if (control.npc.isBlocked()) {
            // A blocked NPC asks for map info, and slots stay null until setSlots supplies them;
            // otherwise the slot list is empty.
            Navigator.showMapInfo(control.npc.map);
            PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
        } else {
            slots = new SpriteData[0];
        }

        // Any open sub-screen is paused and dropped so that the rebuilt menu is shown.
        if (subScreen != null) {
            subScreen.onPause();
            subScreen = null;
        }
    }

    // =============================================
    // SCREEN LIFECYCLE
    // =============================================

    @Override
    public void tick() {
        // Once a sub-screen is set, it takes every tick and the readiness check below is skipped.
        super.tick();
        if (subScreen != null) {
            subScreen.tick();
            return;
        }
        // State 0 moves to the menu only when all six data fields are non-null; each async reply
        // or fallback fills one of them.
        if (currentState == 0 && title != null && places != null && slots != null && labels != null && entries != null) {
            setState(1);
        }
    }

    /**
     * State 1 builds or reuses the menu; every other listed state creates one sub-screen; an
     * unlisted state leaves subScreen unchanged.
     */
    @Override
    public void reload() {
        MenuScreen sub = null;
        switch (currentState) {
            case 1:
                // Main menu state
                subScreen = null;
                // The widget array is rebuilt only the first time or after reset nulls it;
                // otherwise the existing panel and its selection are reused.
                if (widgets == null || menuPanel == null) {
                    // Rows are laid out as places, then talk entries, then function labels, then
                    // slots, with the exit button last. For 1 place, 2 entries, 3 labels and 0
                    // slots, the rows sit at 0, 1 to 2 and 3 to 5, and the exit is at 6 of 7.
                    widgets = new MenuRow[places.length + labels.length + slots.length + entries.length + 1];

                    for (int i = 0; i < places.length; i++) {
                        widgets[i] = new ItemCell(places[i]);
                    }

                    for (int i = 0; i < entries.length; i++) {
                        widgets[i + places.length] = entries[i];
                    }

                    for (int i = 0; i < labels.length; i++) {
                        widgets[i + places.length + entries.length] =
                                new ChatLine(labels[i], labelTypes[i], this);
                    }

                    for (int i = 0; i < slots.length; i++) {
                        widgets[i + places.length + labels.length + entries.length] =
                                new SlotMenuItem(slots[i], this);
                    }

                    ExitButton exitBtn = new ExitButton(this);
                    widgets[widgets.length - 1] = exitBtn;

                    menuPanel = new ButtonList(title, widgets, control.npc.name);
                }

                // On later visits, a menu with a single real row (length 2 counting the exit) is
                // kept only if that row is a place of type 0 or 3, or the lone slot. Otherwise, or
                // when there are no real rows, the screen moves to state 25 and hands control back
                // to the map scene.
                if (started) {
                    if (widgets.length == 2) {
                        boolean hasValidMenu;
                        if (places.length == 1) {
                            hasValidMenu = (places[0].type == 0 || places[0].type == 3);
                        } else {
                            hasValidMenu = (slots.length == 1);
                        }
                        if (!hasValidMenu) {
                            stateValue = 0;
                            currentState = 25;
                            ActionController.getMapScene().changeTo(0);
                        }
                    } else if (widgets.length <= 1) {
                        stateValue = 0;
                        currentState = 25;
                        ActionController.getMapScene().changeTo(0);
                    }
                } else if (widgets.length == 2 && slots.length <= 0) {
                    // On the first visit, a lone row that is not a slot is activated at once, in
                    // state 25, without waiting for a key press.
                    currentState = 25;
                    widgets[0].activate();
                    // The class is compared exactly, so a subclass of ItemCell would not match.
                    Class cls = widgets[0].getClass();
                    Class ccC = ccClass;
                    // The Class object is looked up once and cached in the static ccClass.
                    if (ccC == null) {
                        try {
                            ccC = Class.forName("unnamed.ItemCell");
                        } catch (ClassNotFoundException e) {
                            // Rethrown as NoClassDefFoundError with the same message, since this
                            // method declares no checked exceptions.
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        ccClass = ccC;
                    }
                    // An ItemCell of level 3 or more sends the player straight back to the map
                    // scene and reloads it, skipping the started flag below.
                    if (cls.equals(ccC) && ((ItemCell) widgets[0]).getLevel() >= 3) {
                        ActionController.getMapScene().changeTo(0);
                        ActionController.getMapScene().reload();
                        return;
                    }
                }

                new ChoiceList();
                ActionController.getMapScene();
                // Marks the first menu pass as done, so the auto-activate branch above never runs
                // again for this screen, even after reset.
                this.started = true;
                return;

            case 2: { sub = new NpcTeleportPanel(control.npc.map); break; }
            case 3: { sub = new CorpsScreen(this, control.npc.map); break; }
            case 4: { sub = new WarehouseScreen(this, control.npc.map); break; }
            case 5: { sub = new RepairTradeScreen(this, control.npc.map); break; }
            case 6: { sub = new ShopTradeScreen(this, control.npc.map, 0); break; }
            case 7: { sub = new BattlefieldScreen(control.npc.map, this); break; }
            case 10:
            // Refine and advanced refine share NpcRefineScreen; the state number 10 or 32 is
            // passed so the screen can tell them apart.
            case 32: { sub = new NpcRefineScreen(this, control.npc.map, currentState); break; }
            case 12: { sub = new CraftMenu(this, control.npc.map); break; }
            case 13: { sub = new EquipInlayScreen(this, control.npc.map); break; }
            case 16: { sub = new MailboxPanel(this, control.npc.map); break; }
            case 18: { sub = new ShopTradeScreen(this, control.npc.map, 1); break; }
            case 20: {
                // Relies on the panel's selected row being a NpcTalkEntry; its order is passed
                // along with the groups from message 13825.
                NpcTalkEntry item = (NpcTalkEntry) widgets[menuPanel.selected];
                sub = new SelectTalkPanel(this, control.npc.map, groups, item.order);
                break;
            }
            case 21: { sub = new AuctionPage(this, control.npc.map, (byte) 21); break; }
            case 23: { sub = new TaskPanel(this, taskInfo); break; }
            case 24:
                PanelRegistry.getCanvas().showMessage("通缉功能近期开放");
                setState(1);
                // fall through
            case 27: { sub = new ScoreBoostScreen(this, control.npc.map); break; }
            case 26: { sub = new AuctionPage(this, control.npc.map, (byte) 26); break; }
            case 29: { sub = new EquipForgeScreen(this, control.npc.map); break; }
            case 33: { sub = new WarDeclarePanel(this, control.npc.name); break; }
            case 34: { sub = new TeleportScreen(this, control.npc.name); break; }
            case 35: { sub = new UpgradePanel(this); break; }
            case 36: { sub = new ComposePanel(this, control.npc.map); break; }
            case 37: { sub = new EngravePanel(this, control.npc.map); break; }
            case 38: { sub = new EnchantScreen(this, control.npc.map); break; }
            default:
                break;
        }

        // A state that builds nothing leaves any current sub-screen in place.
        if (sub != null) {
            subScreen = sub;
        }
    }

    @Override
    public void paint(Graphics g) {
        // The channel is set on every frame, before the sub-screen check.
        SessionState.getInstance().setChannel(428);
        if (subScreen != null) {
            subScreen.paint(g);
            return;
        }
        // Without a sub-screen, the menu is drawn only in states 1 and 33; every other state draws
        // nothing.
        if (currentState == 1 || currentState == 33) {
            if (menuPanel != null) {
                menuPanel.paintList(g);
            }
        }
    }

    @Override
    public void onKey(int keyCode) {
        // When a sub-screen is set, it alone gets the key; the menu reacts only in state 1.
        if (subScreen != null) {
            subScreen.onKey(keyCode);
            return;
        }
        if (currentState == 1) {
            switch (keyCode) {
                // -22 zeroes stateValue and returns to the map scene; 0 and 2 move the selection;
                // 5 activates it; any other code is ignored.
                case -22:
                    stateValue = 0;
                    ActionController.getMapScene().changeTo(0);
                    break;
                case 0:
                    if (menuPanel != null) { menuPanel.selectPrevious(); }
                    break;
                case 2:
                    if (menuPanel != null) { menuPanel.selectNext(); }
                    break;
                case 5:
                    if (menuPanel != null) { menuPanel.activateSelected(); }
                    break;
            }
        }
    }

    @Override
    public void onPacket(PacketReader pkt) {
        // A sub-screen, when set, receives every packet instead of the handlers below.
        if (subScreen != null) {
            subScreen.onPacket(pkt);
            return;
        }

        int msgId = pkt.getMsgType();
        switch (msgId) {
            case 9985: {
                MapScene.hideMessage();
                // Only status 0 carries a place list; other statuses leave places as it was, so a
                // null value keeps tick waiting.
                byte subtype = pkt.getStatus();
                int waypointId = SpriteManager.getInstance().getMapId();
                if (subtype == 0) {
                    places = PacketDecoder.readSortedEntries(pkt);
                    for (int i = 0; i < places.length; i++) {
                        // If a place targets the map the player is already on, the map scene gets
                        // value 0 and the search stops at the first match.
                        if (waypointId == places[i].targetId) {
                            ActionController.getMapScene().onValue((byte) 0);
                            return;
                        }
                    }
                    return;
                }
                break;
            }

            case 9987: {
                byte subtype = pkt.getStatus();
                // Status 0 or 1 rebuilds the whole menu through reset; other statuses are ignored.
                if (subtype == 1 || subtype == 0) {
                    reset();
                }
                break;
            }

            case 9995: {
                byte result = pkt.getStatus();
                if (result == 0) {
                    PanelRegistry.getCanvas().showMessage((String) null);

                    // Fields are read in the fixed order the stream carries them; reading one
                    // field too many or too few shifts every later read.
                    ItemData task = new ItemData();
                    task.isNew = true;
                    task.count = pkt.readInt();
                    task.name = pkt.readString();
                    task.category = pkt.readByte();

                    // Categories 1 and 2 carry text plus two labelled lists; category 0 carries
                    // stats plus two item lists; any other category has only count, name and
                    // category.
                    if (task.category == 1 || task.category == 2) {
                        task.description = pkt.readString();
                        task.iconPath = pkt.readString();
                        // Counts are read as signed bytes, so each list holds at most 127 entries.
                        byte count = pkt.readByte();
                        task.options = new String[count];
                        task.optionTypes = new byte[count];
                        for (int i = 0; i < count; i++) {
                            task.options[i] = pkt.readString();
                            task.optionTypes[i] = pkt.readByte();
                        }
                        byte count2 = pkt.readByte();
                        task.tags = new String[count2];
                        task.tagTypes = new byte[count2];
                        for (int i = 0; i < count2; i++) {
                            task.tags[i] = pkt.readString();
                            task.tagTypes[i] = pkt.readByte();
                        }
                    } else if (task.category == 0) {
                        task.description = pkt.readString();
                        task.effect = pkt.readString();
                        // Category 0 tasks are always marked bound; the six ints that follow come
                        // in this fixed order.
                        task.isBound = true;
                        task.requiredLevel = pkt.readInt();
                        task.quality = pkt.readInt();
                        task.minValue = pkt.readInt();
                        task.maxValue = pkt.readInt();
                        task.stackCount = pkt.readInt();
                        task.durability = pkt.readInt();

                        byte itemCount1 = pkt.readByte();
                        task.rewards = new ItemInfo2[itemCount1];
                        for (int i = 0; i < itemCount1; i++) {
                            task.rewards[i] = new ItemInfo2();
                            task.rewards[i].owner = PacketDecoder.readBlock8(pkt);
                            task.rewards[i].setIconId(pkt.readShort());
                            // One byte between the icon id and the label is read and discarded to
                            // keep later reads aligned.
                            pkt.readByte(); // skipped
                            task.rewards[i].label = pkt.readString();
                            task.rewards[i].slot = pkt.readShort();
                            task.rewards[i].tier = pkt.readByte();
                        }

                        byte itemCount2 = pkt.readByte();
                        task.materials = new ItemInfo2[itemCount2];
                        for (int i = 0; i < itemCount2; i++) {
                            task.materials[i] = new ItemInfo2();
                            task.materials[i].owner = PacketDecoder.readBlock8(pkt);
                            task.materials[i].setIconId(pkt.readShort());
                            pkt.readByte(); // skipped
                            task.materials[i].label = pkt.readString();
                            task.materials[i].slot = pkt.readShort();
                            task.materials[i].tier = pkt.readByte();
                        }
                    }

                    // State 23 makes reload open TaskPanel with this data.
                    taskInfo = task;
                    setState(23);
                } else {
                    // On failure, a notice is shown and the menu is rebuilt from scratch.
                    PanelRegistry.getCanvas().showMessage("没有这个任务");
                    reset();
                }
                break;
            }

            case 13825: {
                MapScene.hideMessage();
                byte result = pkt.getStatus();
                if (result == 0) {
                    // Each group is an id, a name, a type and an option count, followed by an id,
                    // a name and a value for each option.
                    byte count = pkt.readByte();
                    Slot[] newGroups = new Slot[count];
                    for (int i = 0; i < count; i++) {
                        newGroups[i] = new Slot();
                        newGroups[i].id = pkt.readInt();
                        newGroups[i].name = pkt.readString();
                        newGroups[i].type = pkt.readByte();
                        byte subCount = pkt.readByte();
                        newGroups[i].optionNames = new String[subCount];
                        newGroups[i].optionValues = new int[subCount];
                        newGroups[i].optionIds = new int[subCount];
                        for (int j = 0; j < subCount; j++) {
                            newGroups[i].optionIds[j] = pkt.readInt();
                            newGroups[i].optionNames[j] = pkt.readString();
                            newGroups[i].optionValues[j] = pkt.readInt();
                        }
                    }
                    // The groups are replaced as a whole only after every read finishes; state 20
                    // then opens the talk panel.
                    groups = newGroups;
                    setState(20);
                }
                break;
            }

            case 13829: {
                MapScene.hideMessage();
                byte result = pkt.getStatus();
                if (result == 0) {
                    byte count = pkt.readByte();
                    entries = new NpcTalkEntry[count];
                    for (int i = 0; i < count; i++) {
                        int id = pkt.readInt();
                        String name = pkt.readString();
                        // Each entry arrives as an int id followed by its name.
                        entries[i] = new NpcTalkEntry(name, id, this);
                    }
                } else {
                    // A failure still sets an empty array so that tick can leave state 0.
                    entries = new NpcTalkEntry[0];
                }
                break;
            }

            case 13831: {
                MapScene.hideMessage();
                byte result = pkt.getStatus();
                if (result == 0) {
                    title = pkt.readString();
                } else {
                    title = "";
                }
                break;
            }

            case 14467: {
                MapScene.hideMessage();
                byte result = pkt.getStatus();
                // A non-zero result carries a message string, which is shown as is.
                if (result != 0) {
                    PanelRegistry.getCanvas().showMessage(pkt.readString());
                }
                if (result == 0) ActionController.getMapScene().changeTo(0);   // 离开据点 done: back to the map, as 据点传送 goes
                break;
            }

            case 18693: {
                MapScene.hideMessage();
                // The slot id is read before the status, unlike the other messages handled here.
                int slotId = pkt.readInt();
                byte result = pkt.getStatus();
                if (result == 0) {
                    // Slots are matched by index and only the first match is updated; with no
                    // match, the screen stays as it is.
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i].index == slotId) {
                            slots[i].visible = true;
                            GameContext.getInstance().removeSlot(slots[i]);
                            GameContext.getInstance().addSlot(slots[i]);
                            ActionController.getMapScene().changeTo(0);
                            return;
                        }
                    }
                } else {
                    PanelRegistry.getCanvas().showMessage(pkt.readString());
                }
                break;
            }
        }
    }

    /**
     * Drops the built rows and the place, label and slot data, returns to state 0 and runs
     * buildMenu again, so tick waits for fresh replies. title, groups and taskInfo are kept;
     * entries is reset inside buildMenu, and menuPanel is rebuilt because widgets is null.
     */
    public void reset() {
        // Places are requested in every case; if the NPC has no place bits, buildMenu still sets
        // an empty list, which a later 9985 reply with status 0 may replace.
        Navigator.requestPlaces(control.npc.templateId);
        setState(0);
        labels = null;
        labelTypes = null;
        widgets = null;
        places = null;
        slots = null;
        buildMenu();
    }

    @Override
    public void onPointer(PointerState evt) {
        // Pointer events go to the sub-screen when one is set and, in state 1, also to the menu
        // panel.
        if (subScreen != null) {
            subScreen.onPointer(evt);
        }
        if (currentState == 1) {
            if (menuPanel != null) {
                menuPanel.handlePointer(evt);
            }
        }
    }

    /**
     * Pausing this screen does nothing; buildMenu pauses the sub-screen itself when it drops it.
     */
    @Override
    public void onPause() {
        // Empty
    }

    // =============================================
    // MENU ITEM HANDLER
    // =============================================

    @Override
    public void showText(String label) {
        // Maps a chosen row's text back to a state by comparing it with menuLabels, so a row's
        // text must match its menuLabels entry exactly; 对话 and 调查 both lead to state 20.
        if (label.equals(menuLabels[1])) {
            setState(20);        // 对话
        } else if (label.equals(menuLabels[2])) {
            setState(5);         // 修理
        } else if (label.equals(menuLabels[3])) {
            setState(6);         // 交易
        } else if (label.equals(menuLabels[4])) {
            setState(4);         // 仓库
        } else if (label.equals(menuLabels[9])) {
            setState(3);         // 军团
        } else if (label.equals(menuLabels[10])) {
            setState(20);        // 调查
        } else if (label.equals(menuLabels[11])) {
            setState(16);        // 邮箱
        } else if (label.equals(menuLabels[15])) {
            setState(21);        // 拍卖
        } else if (label.equals(menuLabels[16])) {
            setState(27);        // 活力兑换
        } else if (label.equals(menuLabels[6])) {
            setState(10);        // 精炼
        } else if (label.equals(menuLabels[32])) {
            setState(32);        // 高级精炼
        } else if (label.equals(menuLabels[19])) {
            setState(24);        // 通缉
        } else if (label.equals(menuLabels[20])) {
            setState(26);        // 黑市
        } else if (label.equals(menuLabels[12])) {
            setState(2);         // 传送
        } else if (label.equals(menuLabels[13])) {
            setState(12);        // 宝石合成
        } else if (label.equals(menuLabels[14])) {
            setState(13);        // 打孔
        } else if (label.equals(menuLabels[17])) {
            // 训练 only shows a notice and leaves the state unchanged.
            PanelRegistry.getCanvas().showMessage("此功能尚未开放");        // 训练
        } else if (label.equals(menuLabels[7])) {
            setState(7);         // 战场
        } else if (label.equals(menuLabels[8])) {
            setState(18);        // 荣誉商店
        } else if (label.equals(menuLabels[21])) {
            setState(29);        // 分解重铸
        } else if (label.equals(menuLabels[22])) {
            setState(33);        // 军团宣战
        } else if (label.equals(menuLabels[23])) {
            setState(35);        // 军团建设
        } else if (label.equals(menuLabels[24])) {
            // Leaving the base sends a request and shows a waiting indicator; message 14467
            // handles the reply.
            Navigator.leaveBase();
            PanelRegistry.getCanvas().showWaiting();
        } else if (label.equals(menuLabels[25])) {
            setState(34);        // 据点传送
        } else if (label.equals(menuLabels[26])) {
            setState(36);        // 装备合成
        } else if (label.equals(menuLabels[27])) {
            setState(37);        // 装备铭刻
        } else if (label.equals(menuLabels[28])) {
            setState(38);        // 装备附魔
        } else {
            // Any other label, such as 任务, 附魔 or 没有, only shows a not-yet-open notice.
            PanelRegistry.getCanvas().showMessage("此功能尚未开放");
        }
    }

    // =============================================
    // NAVIGATION LISTENER CALLBACK
    // =============================================

    @Override
    public void accept(Object result) {
        // Every result returns to the main menu state; its value is not read.
        setState(1); // Return to main menu
    }

    // =============================================
    // PUBLIC ACCESSORS
    // =============================================

    public void setSlots(SpriteData[] newSlots) {
        // Supplies the slot list; a non-null value is one of the conditions tick waits for in
        // state 0.
        slots = newSlots;
    }

    @Override
    public void execute(byte command) {
        // Every command returns to the map scene; the byte itself is not read.
        ActionController.getMapScene().changeTo(0);
    }
}
