/*
 * Runs the recharge menu. When it is shown, it requests the recharge configuration. The reply
 * fills the SMS entries and card channels, then either opens a pay page directly, reconnects login
 * and closes, or builds a two-option choice list. Keys move a selection step over four options,
 * and the select keys push the matching page onto the map scene's dialog queue. The fields
 * entries, channels, accountName and serviceReady are set only by that reply, so every page opener
 * depends on it having arrived, and finish is the only place the screen is marked finished.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class ButtonScreen extends StateBehavior implements SelectListener, ItemRenderer, ActionListener {
    /**
     * Selected option, 0 to 3; drawTextBlock also compares it with ints[1] to decide which button
     * gets the highlight frame.
     */
    private int step;
    private ItemData2[] entries;
    private ListData[] channels;
    private String accountName;
    private int[] ids;
    private String[] names;
    private int[][] minValues;
    private int[][] maxValues;
    private int[][] extraValues;
    private MapRenderer resourcePack;
    private Consumer callback;
    /**
     * Stays false until a status-0 reply to message 19457 arrives; while false, both select keys
     * only show the maintenance message.
     */
    private boolean serviceReady = false;
    /**
     * Built only in the status-0 branch, for servers other than 82 and 186 when the version check
     * fails; paint and onPointer skip it while it is null, and the choice callback reads its
     * selectedIndex.
     */
    private ChoiceList dialog;
    private CloseButton popup;
    /**
     * Choice labels; the choice callback identifies the pick by comparing the chosen item text
     * with these, so the two must match exactly.
     */
    private String[] payOptions = {"手机话费", "充值卡"};

    public ButtonScreen(Consumer callback) {
        this.callback = callback;
        this.finished = false;
    }

    public final void onShow() {
        this.reload();
    }

    public final void tick() {
        // State inherited from StateBehavior is committed only on ticks where the dirty flag is
        // set.
        if (this.dirty) {
            this.commitState();
        }
    }

    public final void reload() {
        // Sends message 19456 with no payload; only the 19457 branch of onPacket fills the
        // entries, channels and serviceReady that the select keys need.
        Navigator.send(19456, null);
        this.resourcePack = new MapRenderer("image/recharge",  "133.mf");
    }

    public final void onKey(int key) {
        // Keys -21 and 5 run identical selection logic, keys 0 and 2 move between rows, keys 1 and
        // 3 step back or forward, and -22 closes.
        switch (key) {
        case -21:
            if (!this.serviceReady) {
                PanelRegistry.getCanvas().showMessage("充值系统维护中，请稍后再试");
            } else if (this.step == 0) {
                this.openSmsPay();
            } else {
                // Step 1 is tested apart from the step 2/3 chain; since step cannot change between
                // the tests, at most one page opens per press.
                if (this.step == 1) {
                    this.openCardPay();
                }
                if (this.step == 2) {
                    this.openOrderList();
                } else if (this.step == 3) {
                    this.openConfirm();
                }
            }
            break;
        // the four options are laid out as a 2x2 grid
        case 0:
            // Moves up a row: 3 becomes 1 and 2 becomes 0; once 3 has turned into 1 the second
            // test cannot also fire in the same press.
            if (this.step == 3) {
                this.step = 1;
            }
            if (this.step == 2) {
                this.step = 0;
            }
            break;
        case 1:
            // Steps back one option and stops at 0; from 2 this lands on 1, crossing rows.
            if (this.step > 0) {
                --this.step;
            }
            break;
        case 2:
            // Moves down a row: 0 becomes 2, after which the test for 1 sees 2 and does nothing; 1
            // becomes 3.
            if (this.step == 0) {
                this.step = 2;
            }
            if (this.step == 1) {
                this.step = 3;
            }
            break;
        case 3:
            // Steps forward one option and stops at 3.
            if (this.step < 3) {
                ++this.step;
            }
            break;
        case 5:
            if (!this.serviceReady) {
                PanelRegistry.getCanvas().showMessage("充值系统维护中，请稍后再试");
            } else if (this.step == 0) {
                this.openSmsPay();
            } else {
                if (this.step == 1) {
                    this.openCardPay();
                }
                if (this.step == 2) {
                    this.openOrderList();
                } else if (this.step == 3) {
                    this.openConfirm();
                }
            }
            break;
        case -22:
            this.finish();
            break;
        }
    }

    private void finish() {
        // Marks the screen finished and hands Integer 1 to the callback when one was given; with a
        // null callback the report is skipped.
        this.finished = true;
        if (this.callback != null) {
            this.callback.accept(new Integer(1));
        }
    }

    private void openSmsPay() {
        // Each opener builds a new page from the configuration fields and pushes it onto the map
        // scene's dialog queue; this screen stays open unless finish is called afterwards.
        SmsPayPage smsPayPage = new SmsPayPage(this.resourcePack, 2, this.entries);
        ActionController.getMapScene().dialogQueue.push(smsPayPage);
    }

    private void openCardPay() {
        RechargePanel rechargePanel = new RechargePanel(this.resourcePack, 3, this.channels, this.accountName);
        ActionController.getMapScene().dialogQueue.push(rechargePanel);
    }

    private void openOrderList() {
        CrystalExchangeScreen crystalExchangeScreen = new CrystalExchangeScreen(this);
        ActionController.getMapScene().dialogQueue.push(crystalExchangeScreen);
    }

    private void openConfirm() {
        RechargeScreen4 rechargeScreen4 = new RechargeScreen4(this, this.resourcePack, 5);
        ActionController.getMapScene().dialogQueue.push(rechargeScreen4);
    }

    public final void paint(Graphics g) {
        // Nothing is drawn until the choice list exists.
        if (this.dialog != null) {
            this.dialog.paint(g);
        }
    }

    public final void onPacket(PacketReader pkg) {
        // Message 19457 carries the recharge configuration with a status, 19459 carries a recharge
        // result, and other message types are ignored.
        switch (pkg.getMsgType()) {
        case 19457:
            if (pkg.getStatus() == 0) {
                this.serviceReady = true;
                this.accountName = pkg.readString();
                // Counts are read as signed bytes, so a value above 127 arrives negative and the
                // array creation that uses it would throw.
                byte entryTotal = pkg.readByte();
                this.entries = new ItemData2[entryTotal];
                // Each entry is a name string, a short, a count byte, then count records of three
                // ints, a string and two bytes; every record field must be read so the next entry
                // starts at the right position.
                for (int i = 0; i < entryTotal; ++i) {
                    String entryName = pkg.readString();
                    short entryType = pkg.readShort();
                    byte entryCount = pkg.readByte();
                    int[][] itemIds = new int[entryTotal][entryCount];
                    int[][] itemCounts = new int[entryTotal][entryCount];
                    int[][] positions = new int[entryTotal][entryCount];
                    String[][] extraStrings = new String[entryTotal][entryCount];
                    byte[][] extraBytes0 = new byte[entryTotal][entryCount];
                    byte[][] extraBytes1 = new byte[entryTotal][entryCount];
                    for (int entryIdx = 0; entryIdx < entryCount; ++entryIdx) {
                        itemIds[i][entryIdx] = pkg.readInt();
                        itemCounts[i][entryIdx] = pkg.readInt();
                        positions[i][entryIdx] = pkg.readInt();
                        extraStrings[i][entryIdx] = pkg.readString();
                        extraBytes0[i][entryIdx] = pkg.readByte();
                        extraBytes1[i][entryIdx] = pkg.readByte();
                    }
                    this.entries[i] = new ItemData2();
                    this.entries[i].setName(entryName);
                    this.entries[i].setLevel(entryType);
                    this.entries[i].setIds(itemIds[i]);
                    this.entries[i].setCounts(itemCounts[i]);
                    this.entries[i].setPositions(positions[i]);
                    this.entries[i].setLabels(extraStrings[i]);
                }
                byte channelCount = pkg.readByte();
                this.ids = new int[channelCount];
                this.names = new String[channelCount];
                this.minValues = new int[channelCount][];
                this.maxValues = new int[channelCount][];
                this.extraValues = new int[channelCount][];
                this.minValues = new int[channelCount][];
                this.maxValues = new int[channelCount][];
                this.extraValues = new int[channelCount][];
                // Each channel is an int id, a name string, a count byte and then count triples of
                // ints.
                for (int i = 0; i < channelCount; ++i) {
                    this.ids[i] = pkg.readInt();
                    this.names[i] = pkg.readString();
                    byte valueCount = pkg.readByte();
                    this.minValues[i] = new int[valueCount];
                    this.maxValues[i] = new int[valueCount];
                    this.extraValues[i] = new int[valueCount];
                    for (int j = 0; j < valueCount; ++j) {
                        this.minValues[i][j] = pkg.readInt();
                        this.maxValues[i][j] = pkg.readInt();
                        this.extraValues[i][j] = pkg.readInt();
                    }
                }
                // The first int of each triple becomes the channel's counts, the second its ids
                // and the third its levels.
                this.channels = new ListData[channelCount];
                for (int i = 0; i < channelCount; ++i) {
                    this.channels[i] = new ListData();
                    this.channels[i].setId(this.ids[i]);
                    this.channels[i].setTitle(this.names[i]);
                    this.channels[i].setTitle(this.names[i]);
                    this.channels[i].setCounts(this.minValues[i]);
                    this.channels[i].setIds(this.maxValues[i]);
                    this.channels[i].setLevels(this.extraValues[i]);
                }
                // Servers numbered 82 and 186 go straight to card pay when any channel exists;
                // other servers either reconnect login and close, or show the two-option list.
                if (GameConfig.serverShortN != 82 && GameConfig.serverShortN != 186) {
                    if (LoginScreen2.isVersionRange()) {
                        LoginManager.getInstance().connect();
                        this.finish();
                    } else {
                        this.dialog = new ChoiceList();
                        this.dialog.setListener((SelectListener) this);
                        this.dialog.setMode((byte)2);
                        this.dialog.setItems(this.payOptions);
                    }
                } else if (this.channels.length == 0) {
                    PanelRegistry.getCanvas().showMessage("暂时没有可用的卡充值通道");
                } else {
                    // The card page is already queued when finish closes this screen.
                    this.openCardPay();
                    this.finish();
                }
            } else if (pkg.getStatus() == 1) {
                PanelRegistry.getCanvas().showMessage("系统维护中，暂时无法充值");
                this.finish();
            } else if (pkg.getStatus() == 2) {
                PanelRegistry.getCanvas().showMessage("机型超出上限");
                this.finish();
            } else if (pkg.getStatus() == 3) {
                PanelRegistry.getCanvas().showMessage("服务器忙");
                this.finish();
            }
            break;
        case 19459:
            // Status 0 is only logged and 1 to 3 show a message; the screen stays open in every
            // case.
            System.out.println("正在充值");
            System.out.println("Result is " + pkg.getStatus());
            if (pkg.getStatus() == 0) {
                System.out.println("充值成功了");
            } else if (pkg.getStatus() == 1) {
                PanelRegistry.getCanvas().showMessage("充值失败");
            } else if (pkg.getStatus() == 2) {
                PanelRegistry.getCanvas().showMessage("格式不正确");
            } else if (pkg.getStatus() == 3) {
                PanelRegistry.getCanvas().showMessage("服务器忙");
            }
        }
    }

    public final void onPointer(PointerState pointerState) {
        // Pointer input goes only to the choice list, and only once it has been built.
        if (this.dialog != null) {
            this.dialog.onPointer(pointerState);
        }
    }

    public final void onPause() {
    }

    public final void onHide() {
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int color,
            int color2, int fill) {
        // Resets the clip to the full screen, fills the box, draws two inner borders in color2 and
        // one border in color a pixel outside; e.g. x=10, w=70 gives an outer rectangle starting
        // at 9 and 72 wide.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(color2);
        g.drawRect(x, y, w, h);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(color);
        g.drawRect(x - 1, y - 1, w + 2, h + 2);
    }

    public final void drawItem(Graphics g, short x, short y, short dx, short dy, int[] ints) {
        if (ints[0] == 1) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Anchor 3 combines HCENTER and VCENTER, so the image is centred on (x+dx, y+dy).
            g.drawImage(ImageBank.getXianImage(), x + dx, y + dy, 3);
        }
    }

    public final void drawTextBlock(Graphics g, String[] strings, short x, short y, short dx,
            short dy, short dw, short w, int w2, int col, int i, int j, int[] ints) {
        // Mode 1 draws plain aligned text; mode 2 draws a 70x18 button with a two-pixel outline
        // and adds a highlight frame when ints[1] equals step.
        if (ints[0] == 1) {
            UiHelper.drawTextWithAlign(g, strings[0], x + dx, y + dy, 4, 0);
        } else if (ints[0] == 2) {
            int x_ = x + dx;
            int y_ = y + dy;
            g.setColor(4539832);
            g.fillRect(x_, y_, 70, 18);
            g.setColor(7434610);
            g.drawRect(x_ - 1, y_ - 1, 71, 19);
            g.setColor(0);
            g.drawRect(x_ - 2, y_ - 2, 73, 21);
            if (this.step == ints[1]) {
                drawFrame(g, x_, y_, 70, 18, 16766819, 0, 4539832);
            }
            g.setColor(16777215);
            // + binds tighter than >>, so the offset is (78 - cellWidth*length) / 2; with a cell
            // width of 12 and four characters that is (78-48)>>1 = 15 pixels.
            UiHelper.drawTextWithStyle(g, strings[0], x + dx + (78 - UiHelper.getCellWidth((byte)4) * strings[0].length() >> 1), y + dy + 3, 0);
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short dx, short dy, short w,
            short h, int[] ints) {
        if (ints[0] == 1) {
            UiHelper.drawFrame(g, x + dx, y + dy, w, h, 0);
        } else if (ints[0] == 30) {
            // The close button is created once, at its first painted position, and reused after
            // that; its listener is this screen, so pressing it reaches onAction(byte) with 30.
            if (this.popup == null) {
                this.popup = new CloseButton(x + dx, y + dy, (byte)30);
                this.popup.setListener(this);
            }
            this.popup.paint(g);
        } else if (ints[0] == 7) {
            UiHelper.drawHorizontalTrack(g, x + dx, y + dy, w);
        }
    }

    public final void onAction(byte actionType) {
        // Code 30 comes from the close button made in drawItemExt.
        if (actionType == 30) {
            this.finish();
        }
    }

    public final void onAction(PointerState pointerState, byte actionType, int px) {
        // Any action type 2 closes this screen. A page opens only when bit 1 of px is set, the
        // pick matches a payment label and the matching list is non-empty; an empty list shows a
        // message instead.
        switch (actionType) {
        case 2:
            if ((px & 2) != 0) {
                int selectedIndex = this.dialog.selectedIndex;
                String selectedName = this.dialog.items[selectedIndex];
                if (selectedName.equals(this.payOptions[0])) {
                    if (this.entries.length == 0) {
                        PanelRegistry.getCanvas().showMessage("暂时没有可用的短信充值通道");
                    } else {
                        this.openSmsPay();
                    }
                }
                else if (selectedName.equals(this.payOptions[1])) {
                    if (this.channels.length == 0) {
                        PanelRegistry.getCanvas().showMessage("暂时没有可用的卡充值通道");
                    } else {
                        this.openCardPay();
                    }
                }
            }
            this.finish();
            break;
        }
    }
}
