/*
 * Represents one shop entry in a paged grid. readFrom decodes it from a packet and prepares its
 * display text, price label and a list view of its bundle contents; paintPage draws the cell, and
 * the key and touch handlers act on it. Pressing select opens a shared three-option popup, which
 * paintPage positions under the cell and handleKey resolves: the first option buys and the second
 * requests details. A tap requests details for a single-entry item, or pushes a bundle screen when
 * it holds several entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopItem extends PageCell{
    private short itemId;
    public String name;
    public byte quality;
    public String title;
    private byte statusType;
    private int amount;
    private short iconId;
    private byte value;
    private byte kind;
    private byte level;
    private short entryCount;
    private String priceText;
    private boolean menuOpen = false;
    private boolean menuShown = false;
    /**
     * Shared by every ShopItem; each opening resets its items, position and selection.
     */
    private static ChoiceList helper = new ChoiceList();
    private Region panel;
    private RichTextView listView;
    private int maxWidth;
    private int scrollOffset;
    private String displayText;
    private ImageHolder iconImage;
    public ShopEntry[] entries;
    private boolean touchHeld;

    public final short getItemId() {
        return itemId;
    }
    /**
     * Reads fields in a fixed wire order, including an int after amount and a short after level
     * that are read and dropped. The order must match the sender exactly, or every later field
     * shifts.
     */
    public static ShopItem readFrom(PacketReader reader, final int maxWidth) {
        final ShopItem item;
        item = new ShopItem();
        item.itemId = reader.readShort();
        item.name = reader.readString();
        item.quality = reader.readByte();
        item.title = reader.readString();
        item.statusType = reader.readByte();
        item.amount = reader.readInt();
        reader.readInt();
        item.value = reader.readByte();
        item.kind = reader.readByte();
        item.iconId = reader.readShort();
        item.iconImage = ImageBank.createItemSprite(item.iconId);
        item.level = reader.readByte();
        // Levels above 6 fall back to 1; lower values are kept.
        if (item.level > 6) {
            item.level = 1;
        }
        reader.readShort();
        item.entryCount = reader.readShort();
        // A negative count becomes zero so the entries array can be allocated.
        if (item.entryCount < 0) {
            item.entryCount = 0;
        }
        item.maxWidth = maxWidth;
        item.entries = new ShopEntry[item.entryCount];
        for (int i = 0; i < item.entryCount; i++) {
            item.entries[i] = new ShopEntry();
            item.entries[i].id = reader.readInt();
            item.entries[i].name = reader.readString();
            item.entries[i].count = reader.readShort();
        }
        // Centres a 180 by 220 panel: on a 240 by 320 screen it sits at 30, 50. The shift applies
        // after the subtraction.
        item.panel = new Region(
                (short) (GameConfig.screenWidth - 180 >> 1),
                (short) (GameConfig.screenHeight - 220 >> 1), (short) 180, (short) 220);
        item.panel.setStyle((byte) 2);
        // The list starts 24 pixels below the panel top and is that much shorter.
        item.listView = new RichTextView(null, item.panel.posX,
                (short) (item.panel.posY + 24), item.panel.width,
                (short) (item.panel.height - 24), false, false);
        item.listView.setStyle((byte) 2);
        // Only multi-entry items get a list: the title, then one name-times-count line per entry.
        if (item.entries.length > 1) {
            item.listView.addText(item.title);
            for (int i = 0; i < item.entries.length; i++) {
                item.listView.addText(new StringBuffer(
                        String.valueOf(item.entries[i].name)).append("×")
                        .append(item.entries[i].count).toString());
            }
        }
        item.displayText = item.name;
        // Trimmed to maxWidth minus 35 so it fits beside the icon when the cell is drawn inactive.
        item.displayText = UiHelper.truncateText(item.displayText, maxWidth
                - 15 - 20);
        // Kind 3 items show value as tenths followed by a one-character suffix: 85 becomes "8.5"
        // and 80 becomes "8".
        if (item.kind == 3) {
            item.priceText = new StringBuffer().append(item.value / 10)
                    .toString();
            if (item.value % 10 > 0) {
                item.priceText = new StringBuffer(String.valueOf(item.priceText))
                        .append(".").append(item.value % 10).toString();
            }
            final String priceText = item.priceText;
            item.priceText = new StringBuffer(String.valueOf(priceText)).append("折")
                    .toString();
        }
        return item;
    }
    @Override
    public final boolean handleKey(final int key) {
        // Base handling always runs first, but its result is returned only when the popup is
        // closed.
        final boolean handled = super.handleKey(key);
        if (this.menuOpen) {
            // Key -22 just closes the popup.
            if (key != -22) {
                int actionKey = key;
                // a choice confirmed in the popup counts as the select key
                if (helper.syncSelection(actionKey)) {
                    actionKey = 5;
                }
                // Any other key that the popup does not confirm leaves it open and is consumed.
                if (actionKey != 5) {
                    return true;
                }
                switch (helper.selectedIndex) {
                case 0:
                    NetSender.buyItem(this.itemId);
                    PanelRegistry.getCanvas().showWaiting();
                    break;
                case 1:
                    // The detail request is sent only for a single entry; with several entries
                    // this option just closes the popup.
                    if (this.entries.length == 1) {
                        NetSender.requestItemDetail(this.entries[0].id);
                        PanelRegistry.getCanvas().showWaiting();
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            this.menuOpen = false;
            this.menuShown = false;
            return true;
        }
        // Select on a closed cell opens the popup, and paintPage lays it out on the next frame.
        if (key == 5) {
            this.menuOpen = true;
        }
        return handled;
    }
    @Override
    public final void paintPage(final Graphics graphics, final Rect rect) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        final int fillColor = 11053481;
        final int accentColor = 775422;
        final int lineColor = 2565927;
        // Active cells get the bevelled frame with an accent colour.
        if (this.active) {
            MapScreen4.drawBevelFrame(graphics, rect.getX(), rect.getY(),
                    rect.getW(), rect.getH(), 0, fillColor, lineColor, accentColor, 0);
        } else {
            MapScreen4.drawFrame(graphics, rect.getX(), rect.getY(),
                    rect.getW(), rect.getH(), 0, fillColor, lineColor);
        }

        // The icon is centred on the line a quarter of the way down the cell, where the name is
        // also centred.
        graphics.drawImage(ImageBank.getItemImage(this.iconId), rect.getX() + 5,
                rect.getY() + rect.getH() / 4
                - ImageBank.getItemImage(this.iconId).getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);

        // quality indexes the palette directly and the frame images at quality minus one, so it
        // must be at least 1 and within both arrays.
        final int textColor = GameConfig.colorPaletteA[this.quality];
        graphics.drawImage(ImageBank.getBagColorImages()[this.quality - 1],
                rect.getX() + 5 - 1, rect.getY() + rect.getH() / 4
                - ImageBank.getIcon(this.iconImage).getHeight()
                / 2 - 1, Graphics.TOP | Graphics.LEFT);

        if (this.active) {
            // The scroll position persists across frames while the cell is active. It resets when
            // inactive, so scrolling starts again from the beginning.
            this.scrollOffset = UiHelper.drawScrollingLabel(graphics,
                    this.name, rect.getX() + 30, rect.getY() + rect.getH() / 4
                    - graphics.getFont().getHeight() / 2, rect.getW() - 35, textColor,
                    this.scrollOffset, true, false);
        } else {
            graphics.setColor(textColor);
            this.scrollOffset = 0;
            graphics.drawString(this.displayText, rect.getX() + 30,
                    rect.getY() + rect.getH() / 4 - graphics.getFont().getHeight()
                    / 2, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Image badgeImage = null;
        // Kinds 1 to 3 pick a badge drawn on the three-quarter line; kind 3 also prints the price
        // text beside it.
        if (this.kind == 1) {
            badgeImage = ImageBank.getHotImage();
        } else if (this.kind == 2) {
            badgeImage = ImageBank.getNewBadgeImage();
        } else if (this.kind == 3) {
            badgeImage = ImageBank.getCutImage();
        }
        if (badgeImage != null) {
            graphics.drawImage(badgeImage, rect.getX() + 5,
                    rect.getY() + rect.getH() * 3 / 4 - badgeImage.getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
            if (this.kind == 3) {
                graphics.drawString(this.priceText, rect.getX() + 5 + badgeImage.getWidth() - 5,
                        rect.getY() + rect.getH() * 7 / 8 - graphics.getFont().getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Status types 2, 3 and 4 draw amount with icon styles 2, 1 and 0; other values draw
        // nothing.
        if (this.statusType == 2) {
            UiHelper.drawIconWithNumber(graphics, (byte) 2, rect.getX() + rect.getW() / 2 + 5,
                    rect.getY() + rect.getH() * 3 / 4 - 1, this.amount);
        } else if (this.statusType == 3) {
            UiHelper.drawIconWithNumber(graphics, (byte) 1, rect.getX() + rect.getW() / 2 + 5,
                    rect.getY() + rect.getH() * 3 / 4 - 1, this.amount);
        } else if (this.statusType == 4) {
            UiHelper.drawIconWithNumber(graphics, (byte) 0, rect.getX()
                    + rect.getW() / 2 + 5, rect.getY() + rect.getH() * 3 / 4 - 1, this.amount);
        }
        if (this.menuOpen) {
            // Lays out and resets the popup only once per opening, so later frames keep the
            // player's selection.
            if (!this.menuShown) {
                helper.setItemsAt(new String[] { "购买", "详情", "取消" },
                        rect.getX(), rect.getY() + rect.getH());
                helper.selectedIndex = 0;
                this.menuShown = true;
            }
            helper.paint(graphics);
        }
    }
    @Override
    public final boolean handleEvent(final PointerState pointer,
                              final RectHitArea hitArea, final PageScreen screen) {
        // A gesture is claimed only if it began inside this cell.
        if (pointer.pressed) {
            this.touchHeld = false;
            if (hitArea.contains(pointer.startPos[0], pointer.startPos[1])) {
                this.touchHeld = true;
            }
        }
        if (this.touchHeld) {
            if (pointer.tapped) {
                if (hitArea.contains(pointer.holdPos[0], pointer.holdPos[1])) {
                    // isReady decides whether the tap acts on the item or only notifies the
                    // listener.
                    if (isReady()) {
                        if (this.entries.length == 1) {
                            NetSender.requestItemDetail(this.entries[0].id);
                        } else {
                            final BundleContentsScreen listScreen = new BundleContentsScreen(this);
                            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(listScreen);
                        }
                    } else {
                        notifyListener();
                    }
                }
                this.touchHeld = false;
            }
            // Every event of a claimed gesture is consumed, not just the tap.
            return true;
        }
        return false;
    }
}
