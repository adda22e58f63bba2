/*
 * Shows the requirements for upgrading the player's legion and lets the player ask the server to
 * upgrade it. The constructor runs the layout once with a null Graphics, and in that pass the
 * callbacks only create the upgrade button and the info text view. Later paint calls run the same
 * callbacks with a real Graphics to draw those pieces. canUpgrade checks the three legion funds
 * against the three requirements, and hasPermission checks permission bit 3. The button, the keys
 * and touch send an upgrade request only when both are true. Message 14433 refreshes the funds and
 * fills the info text, and 14377 shows a hint and closes the panel through its owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GroupUpgradePanel extends MenuScreen implements WaitTimeoutListener, ItemRenderer, ActionListener, DialogCallback {
    private boolean canUpgrade;
    private boolean hasPermission;
    private RichTextView infoBox;
    private Consumer owner;
    private MapRenderer resource;
    private StatValues settings;
    private ImageButton upgradeButton;

    public GroupUpgradePanel(Consumer parent, MapRenderer sm, int index) {
        this.owner = parent;
        this.resource = sm;
        this.settings = new StatValues();
        this.settings.mode = 6;
        this.resource.render(null, this, this.settings);
        // All three funds must reach their requirement; coins 500 against 400 but honor 100
        // against 200 gives false.
        this.canUpgrade = GameContext.getInstance().legion.fundCoins >= GameContext.getInstance().legion.needGold && GameContext.getInstance().legion.fundHonor >= GameContext.getInstance().legion.needMetal && GameContext.getInstance().legion.fundJustice >= GameContext.getInstance().legion.needSecret;
        this.hasPermission = MessageData.hasBit(GameContext.getInstance().legion.permissions, (byte) 3);
    }

    public final void reload() {
        NetSender.requestGroupInfo();
        // Registers this panel as the timeout listener for the waiting indicator.
        PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            // -22 closes the panel. -21 and 5 both try to upgrade and do nothing when a condition
            // fails.
            case -22:
                close();
                return;
            case -21:
            case 5:
                if (this.canUpgrade && this.hasPermission) {
                    NetSender.sendUpgrade();
                    PanelRegistry.getCanvas().showWaiting();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void close() {
        // finished is set before owner.accept, so the owner receives a screen already marked done.
        this.finished = true;
        this.owner.accept(this);
    }

    public final void onPacket(PacketReader reader) {
        switch (reader.getMsgType()) {
            case 14377:
                com.evrabex.king.Control.MapScene.hideMessage();
                PanelRegistry.getCanvas().showHint(reader.readString());
                close();
                return;
            case 14433:
                com.evrabex.king.Control.MapScene.hideMessage();
                String description = reader.readString();
                // Three ints follow the description in the order coins, honor, justice. They are
                // written to GameContext before the status check, so a failure reply still updates
                // the funds.
                GameContext.getInstance().legion.fundCoins = reader.readInt();
                GameContext.getInstance().legion.fundHonor = reader.readInt();
                GameContext.getInstance().legion.fundJustice = reader.readInt();
                // A non-zero status shows the description as a hint, drops the button and closes
                // the panel.
                if (reader.getStatus() != 0) {
                    PanelRegistry.getCanvas().showHint(description);
                    this.upgradeButton = null;
                    close();
                    return;
                }
                // Recomputed from the funds just received; hasPermission is not read again.
                this.canUpgrade = GameContext.getInstance().legion.fundCoins >= GameContext.getInstance().legion.needGold && GameContext.getInstance().legion.fundHonor >= GameContext.getInstance().legion.needMetal && GameContext.getInstance().legion.fundJustice >= GameContext.getInstance().legion.needSecret;
                StringBuffer sb = new StringBuffer();
                sb.append("升级");
                // The target level is the current level + 1, so a level 3 legion reads
                // "升级4级军团需要：". The <br> and <color=...|...> markup is for RichTextView.
                sb.append(GameContext.getInstance().legion.level + 1);
                sb.append("级军团需要：");
                sb.append("<br>");
                sb.append(GameContext.getInstance().legion.needGold);
                sb.append("金币，");
                sb.append(GameContext.getInstance().legion.needMetal);
                sb.append("生铁，");
                sb.append(GameContext.getInstance().legion.needSecret);
                sb.append("秘银。");
                sb.append("<br>");
                if (!this.canUpgrade) {
                    sb.append("<color=0xff0000|(当前资源不足)>");
                }
                sb.append("<br>");
                sb.append("获得功能:");
                sb.append("<br>");
                sb.append(description);
                sb.append("<br>");
                if (!this.hasPermission) {
                    sb.append("<color=0xff0000|(您没有升级军团权限)>");
                }
                // Assumes the layout created infoBox during the constructor's null pass.
                this.infoBox.addText(sb.toString());
                return;
            default:
                return;
        }
    }

    public final void onPause() {
    }

    public final void onResult(boolean cancelled, boolean timeout, byte context) {
    }

    public final void execute(byte action) {
        close();
    }

    /**
     * A null Graphics means the layout-only pass, so nothing is drawn. For tag 1, a non-zero
     * tag[1] icon is always drawn, and the zero icon only when upgrading is allowed.
     */
    public final void drawItem(Graphics g, short x, short y, short maxWidth, short maxHeight, int[] tag) {
        if (g == null) {
            return;
        }
        if (tag[0] == 1) {
            if (tag[1] != 0) {
                g.drawImage(ImageBank.getTickCrossImage(tag[1]), x + maxWidth, y + maxHeight, 20);
            } else if (this.canUpgrade && this.hasPermission) {
                g.drawImage(ImageBank.getTickCrossImage(tag[1]), x + maxWidth, y + maxHeight, 20);
            }
        } else if (tag[0] == 2 && tag[1] == 0) {
            g.drawImage(ImageBank.getXianImage(), x + maxWidth, y + maxHeight, 3);
            g.setColor(16777215);
            // Anchor 33 is BOTTOM|HCENTER, placing the caption 5 px above the point.
            g.drawString("升级军团", x + maxWidth, y + maxHeight - 5, 33);
        }
    }

    /**
     * With a null Graphics, tag 1 creates the button at the layout point with action code 0. With
     * a real Graphics, the button is painted only while upgrading is allowed.
     */
    public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short maxWidth, short maxHeight, short vAlign, short hAlign, int firstLine, int maxLines, int lineHeight, int maxWidth2, int[] tag) {
        if (g == null) {
            switch (tag[0]) {
                case 1:
                    this.upgradeButton = new ImageButton(texts[0], x + maxWidth, y + maxHeight, (byte) 0);
                    this.upgradeButton.setListener(this);
                    return;
                default:
                    return;
            }
        } else {
            switch (tag[0]) {
                case 1:
                    if (this.upgradeButton != null && this.canUpgrade && this.hasPermission) {
                        this.upgradeButton.paint(g);
                        return;
                    }
                    return;
                case 2:
                    g.setColor(16777215);
                    // Anchor 17 is TOP|HCENTER. x is centred across the box width vAlign, and y is
                    // centred in height hAlign; a 30 px box and a 16 px font give a 7 px offset.
                    g.drawString(texts[0], (x + maxWidth) + (vAlign / 2), (y + maxHeight) + ((hAlign - g.getFont().getHeight()) / 2), 17);
                    return;
                default:
                    return;
            }
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short maxWidth, short maxHeight, short vAlign, short hAlign, int[] tag) {
        if (g == null) {
            // The view is created only once, on the first null pass that reaches tag 2.
            if (tag[0] == 2 && this.infoBox == null) {
                this.infoBox = new RichTextView(null, (short) (x + maxWidth), (short) (y + maxHeight), vAlign, hAlign, false, false);
            }
        } else if (tag[0] == 1) {
            UiHelper.drawFrame(g, x + maxWidth, y + maxHeight, vAlign, hAlign, 3);
        } else if (tag[0] == 2 && this.infoBox != null) {
            this.infoBox.paint(g);
        }
    }

    public final void paint(Graphics g) {
        this.resource.render(g, this, this.settings);
    }

    public final void onPointer(PointerState state) {
        // Touches reach the button only while it exists and upgrading is allowed.
        if (this.upgradeButton != null && this.canUpgrade && this.hasPermission) {
            this.upgradeButton.handleTouch(state);
        }
    }

    public final void onAction(byte actionCode) {
        switch (actionCode) {
            // Action 0 comes from the upgrade button, which only receives touches when both
            // conditions hold.
            case 0:
                NetSender.sendUpgrade();
                PanelRegistry.getCanvas().showWaiting();
                return;
            default:
                return;
        }
    }
}
