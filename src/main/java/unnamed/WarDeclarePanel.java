/*
 * Lets the player pick a legion territory to attack, or buy more attacker places, through a
 * ButtonList built from server replies. Mode 0 lists targets followed by fixed details and exit
 * rows. Mode 1 lists the two expansion rows and exit. showText turns a chosen row into a
 * confirmation dialog, and onResult sends the matching request using menu.selected. Successful
 * changes request the war info again, so the list is rebuilt by the next reply. close hands this
 * panel back to owner.accept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class WarDeclarePanel extends MenuScreen implements SelectListener, StringListener, DialogCallback {

    /**
     * Looked up by territory id minus one, for ids 1 to 10. Any other id is labelled with a
     * generic word followed by the number.
     */
    static final String[] territoryNames = new String[]{"帕拉农领地", "克雷领地", "图萨领地", "伊萨领地", "烈风领地", "拉克兹领地", "冰封领地", "麒麟领地", "龙脊领地", "象牙领地"};
    private Consumer owner;
    private String title;
    /**
     * territoryIds, ownerNames and descriptions run parallel to the first menu rows. Mode 1 reuses
     * descriptions for its two row texts.
     */
    private int[] territoryIds;
    private String[] ownerNames;
    private String[] descriptions;
    private MenuRow[] options;
    /**
     * In mode 0, menu.selected indexes territoryIds directly, which is why the details and exit
     * rows are appended after the targets.
     */
    private ButtonList menu;
    private int mode; // 0 = territory selection, 1 = attacker capacity expansion
    /**
     * grainCount, grainLimit, weaponCount and weaponLimit come from the 14469 reply, and a 14461
     * reply overwrites one count. A count below its limit keeps the matching expansion row
     * offered.
     */
    private int grainCount;
    private int grainLimit;
    private int weaponCount;
    private int weaponLimit;

    public WarDeclarePanel(Consumer owner, String title) {
        this.owner = owner;
        this.title = title;
        NetSender.requestWarInfo(2);
    }

    public void reload() {
    }

    public void paint(Graphics g) {
        if (this.options != null && this.menu != null) {
            this.menu.paintList(g);
        }
    }

    /**
     * Every branch hides the pending message first. Replies 14457 and 14469 drop the old menu and
     * switch mode before reading, and a failed status there closes the panel.
     */
    public void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 14457:
                com.evrabex.king.Control.MapScene.hideMessage();
                this.options = null;
                this.menu = null;
                this.mode = 0;
                if (packet.getStatus() == 0) {
                    // A leading string and int are read and discarded to reach the target count.
                    packet.readString();
                    packet.readInt();
                    // A count of 0 still builds a menu, holding only the details and exit rows.
                    int targetCount = packet.readInt();
                    this.territoryIds = new int[targetCount];
                    this.ownerNames = new String[targetCount];
                    this.options = new MenuRow[2 + targetCount];

                    this.descriptions = new String[targetCount];
                    for (int i = 0; i < targetCount; ++i) {
                        this.territoryIds[i] = packet.readInt();
                        this.ownerNames[i] = packet.readString();
                        // Owner names are wrapped in parentheses only when non-empty, so an
                        // unowned territory shows its label alone.
                        if (this.ownerNames[i].length() > 0) {
                            this.ownerNames[i] = new StringBuffer("(").append(this.ownerNames[i]).append(")").toString();
                        }

                        if (this.territoryIds[i] > 0 && this.territoryIds[i] <= territoryNames.length) {
                            this.descriptions[i] = territoryNames[this.territoryIds[i] - 1];
                        } else {
                            this.descriptions[i] = new StringBuffer("据点").append(this.territoryIds[i]).toString();
                        }

                        this.options[i] = new ChatLine(new StringBuffer(String.valueOf(this.descriptions[i])).append(this.ownerNames[i]).toString(), (byte) -1, this);
                    }

                    this.options[this.options.length - 2] = new ChatLine("详情说明", (byte) -1, this);
                    this.options[this.options.length - 1] = new ChatLine("退出", (byte) -1, this);
                    this.menu = new ButtonList("请选择您想进攻的军团据点", this.options, this.title);
                } else {
                    close();
                    PanelRegistry.getCanvas().showMessage(packet.readString());
                }
                break;
            case 14459:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (packet.getStatus() == 0) {
                    PanelRegistry.getCanvas().showMessage("宣战成功");
                    NetSender.requestWarInfo(2);
                } else {
                    // On failure an int precedes the server's error text, so it is read and
                    // skipped.
                    packet.readInt();
                    PanelRegistry.getCanvas().showMessage(packet.readString());
                }
                break;
            case 14461:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (packet.getStatus() == 0) {
                    int boosterType = packet.readInt();
                    // Type 0 updates the grain count and any other type updates the weapon count.
                    // Both then refresh the whole list.
                    if (boosterType == 0) {
                        this.grainCount = packet.readInt();
                    } else {
                        this.weaponCount = packet.readInt();
                    }

                    NetSender.requestWarInfo(2);
                } else {
                    packet.readInt();
                    packet.readInt();
                    PanelRegistry.getCanvas().showMessage(packet.readString());
                }
                break;
            case 14469:
                com.evrabex.king.Control.MapScene.hideMessage();
                this.options = null;
                this.menu = null;
                this.mode = 1;
                if (packet.getStatus() == 0) {
                    this.grainCount = packet.readInt();
                    this.grainLimit = packet.readInt();
                    this.weaponCount = packet.readInt();
                    this.weaponLimit = packet.readInt();
                    this.options = new MenuRow[3];
                    this.descriptions = new String[2];
                    // Each row offers two more places for a fixed crystal price until its count
                    // reaches its limit. From then on it shows a maximum-level text that showText
                    // refuses to act on.
                    if (this.grainCount < this.grainLimit) {
                        this.descriptions[0] = "粮草库人数+2，20000水晶币";
                    } else {
                        this.descriptions[0] = "粮草库已到最高级";
                    }

                    if (this.weaponCount < this.weaponLimit) {
                        this.descriptions[1] = "军械库人数+2，20000水晶币";
                    } else {
                        this.descriptions[1] = "军械库已到最高级";
                    }

                    this.options[0] = new ChatLine(this.descriptions[0], (byte) -1, this);
                    this.options[1] = new ChatLine(this.descriptions[1], (byte) -1, this);
                    this.options[2] = new ChatLine("退出", (byte) -1, this);
                    this.menu = new ButtonList("请选择增加进攻人数的区域", this.options, "军团建设");
                } else {
                    close();
                    PanelRegistry.getCanvas().showMessage("没有可宣战领地");
                }
                break;
            case 14471:
                com.evrabex.king.Control.MapScene.hideMessage();
                break;
            case 14476:
                com.evrabex.king.Control.MapScene.hideMessage();
                // On success the server text is pushed as a RechargePage dialog.
                if (packet.getStatus() == 0) {
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new RechargePage(packet.readString()));
                }
        }

    }

    /**
     * Rows are matched by their text, and the exit and details rows are checked first. In mode 0
     * the confirmation uses action 0 and the selected target's description. In mode 1 a row ending
     * in the maximum-level suffix is ignored, and any other row uses action 1.
     */
    public void showText(String text) {
        if (text.equals("退出")) {
            close();
        } else if (text.equals("详情说明")) {
            NetSender.requestWarDetails();
            PanelRegistry.getCanvas().showWaiting();
        } else if (this.mode == 0) {
            this.showConfirm(new StringBuffer("是否确定要进攻：").append(this.descriptions[this.menu.selected]).toString(), 0);
        } else if (this.mode == 1 && !text.endsWith("已到最高级")) {
            this.showConfirm("是否确定要花费20000水晶币扩充进入人数？", 1);
        }

    }

    public void close() {
        this.owner.accept(this);
    }

    /**
     * Only a confirmation acts. Action 0 declares war on the selected target's id. Action 1 sends
     * the selected row index, where 0 is the grain row and 1 the weapon row, matching the type
     * read back in reply 14461.
     */
    public void onResult(boolean left, boolean cancelled, byte index) {
        if (left) {
            if (index == 0) {
                NetSender.declareWar(this.territoryIds[this.menu.selected]);
                PanelRegistry.getCanvas().showWaiting();
            } else if (index == 1) {
                NetSender.expandAttackers(this.menu.selected);
                PanelRegistry.getCanvas().showWaiting();
            }
        }

    }

    /**
     * The action code becomes the dialog code, which comes back to onResult as index.
     */
    private void showConfirm(String text, int action) {
        MessageDialog dialog = new MessageDialog(text, true, true);
        ReviveMenu id = new ReviveMenu(this, dialog, (byte) action);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(id);
    }

    /**
     * -22 closes the panel. Codes 0 and 2 move the selection, and 5 activates the selected row.
     * Navigation is skipped while no menu is built.
     */
    public void onKey(int keyCode) {
        switch (keyCode) {
            case -22:
                this.close();
                break;
            case 0:
                if (this.menu != null) {
                    this.menu.selectPrevious();
                }
                break;
            case 2:
                if (this.menu != null) {
                    this.menu.selectNext();
                }
                break;
            case 5:
                if (this.menu != null) {
                    this.menu.activateSelected();
                }
        }

    }

    public void onPause() {
    }

    public void onPointer(PointerState event) {
        if (this.options != null && this.menu != null) {
            this.menu.handlePointer(event);
        }

    }

    public void onAction(PointerState source, byte action, int id) {
    }
}
