/*
 * Shows a shop bundle's title and its entries in a scrollable text list. The resourceFile layout
 * runs once in the constructor with null Graphics, where drawItem only creates the back button. It
 * runs again on each paint, where drawItem and drawItemExt draw by the slot id in params[0]: in
 * drawItem 1 is an image, 2 the quality-coloured name and 3 the back button; in drawItemExt 1 is a
 * frame, 5 the list and 30 the close button. Keys, both buttons and onAction end the screen by
 * setting finished.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class BundleContentsScreen extends StateBehavior implements ItemRenderer, ActionListener {
    private MapRenderer resourceFile = new MapRenderer("mf", "130.mf");
    private StatValues viewState = new StatValues();
    private ShopItem info;
    private RichTextView listPanel;
    private CloseButton iconButton;
    private ImageButton backButton;

    public BundleContentsScreen(ShopItem shopItem) {
        info = shopItem;
        resourceFile.render(null, this, viewState);

        int panelWidth = 180;
        int panelHeight = 220;
        // Centred starting bounds, e.g. on a 240-wide screen left = (240 - 180) >> 1 = 30; slot 5
        // in drawItemExt replaces these bounds during paint.
        listPanel = new RichTextView(null,
                (short)((GameConfig.screenWidth - panelWidth) >> 1),
                (short)((GameConfig.screenHeight - panelHeight) >> 1),
                (short)panelWidth,
                (short)panelHeight,
                true,
                false);
        listPanel.setStyle((byte)2);

        listPanel.addColoredText(shopItem.title, GameConfig.colorPaletteA[1]);
        // Each entry becomes name×count, so an entry Gem with count 3 reads Gem×3.
        for (int i = 0; i < shopItem.entries.length; i++) {
            listPanel.addColoredText(shopItem.entries[i].name + "×" + shopItem.entries[i].count,
                    GameConfig.colorPaletteA[1]);
        }
    }

    public void reload() {
    }

    public void paint(Graphics graphics) {
        resourceFile.render(graphics, this, viewState);
    }

    public void tick() {
    }

    public void onKey(int key) {
        // -22 and 5 close the screen, -21 closes it and switches the map scene to 0, and 0–3 go to
        // the list's navigate.
        switch (key) {
            case -22:
            case 5:
                finished = true;
                break;
            case -21:
                finished = true;
                ActionController.getMapScene().changeTo(0);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                listPanel.navigate(key);
                break;
        }
    }

    public void onPacket(PacketReader reader) {
    }

    public void onPause() {
    }

    public void drawItem(Graphics graphics, short x0, short y0, short dx, short dy, int[] params) {
        if (graphics == null) {
            if (params[0] == 3 && backButton == null) {
                backButton = new ImageButton("返回", x0 + dx, y0 + dy, (byte)0);
                backButton.setListener(this);
            }
            return;
        }
        if (params[0] == 1) {
            graphics.drawImage(ImageBank.getXianImage(), x0 + dx, y0 + dy, 3);
        } else if (params[0] == 2) {
            // Centred on the layout point: x moves left by half the text width and y moves up by
            // half the font height, then anchor 20 draws from the top-left.
            if (params[1] == 0 && info != null) {
                graphics.setColor(GameConfig.colorPaletteA[info.quality]);
                graphics.drawString(info.name,
                        x0 + dx - (graphics.getFont().stringWidth(info.name) >> 1),
                        y0 + dy - (graphics.getFont().getHeight() >> 1),
                        20);
            }
        } else if (params[0] == 3) {
            backButton.paint(graphics);
        }
    }

    public void drawTextBlock(Graphics graphics, String[] texts, short x0, short y0, short dx, short dy,
                              short width, short height, int spacing, int lineHeight, int align, int colorIndex, int[] params) {
    }

    public void drawItemExt(Graphics graphics, short x0, short y0, short dx, short dy,
                            short width, short height, int[] params) {
        if (graphics == null) {
            return;
        }
        if (params[0] == 1 && params[1] == 0) {
            UiHelper.drawFrame(graphics,
                    x0 + dx, y0 + dy, width, height, 2);
        } else if (params[0] == 5) {
            if (listPanel != null) {
                // The layout sets the list's bounds on every paint, replacing the centred
                // rectangle from the constructor.
                listPanel.disableBackground(false);
                listPanel.setLeft((short)(x0 + dx));
                listPanel.setTop((short)(y0 + dy));
                listPanel.setWidth(width);
                listPanel.setHeight(height);
                listPanel.paintWithTallScrollbar(graphics);
            }
        } else if (params[0] == 30) {
            // Created on the first real paint, so onPointer skips it until then.
            if (iconButton == null) {
                iconButton = new CloseButton(x0 + dx, y0 + dy, (byte)30);
                iconButton.setListener(this);
            }
            iconButton.paint(graphics);
        }
    }

    public void onPointer(PointerState pointer) {
        if (iconButton != null && iconButton.handleTouch(pointer)) {
            return;
        }
        // The list only gets touches that neither button consumed.
        if (backButton == null || !backButton.handleTouch(pointer)) {
            listPanel.handleEvent(pointer);
        }
    }

    public void onAction(byte actionId) {
        finished = true;
    }
}
