/*
 * Scrollable table panel whose layout comes from a map-file description. The renderer calls the
 * draw callbacks twice: with a null Graphics while building, to create the back button, and with a
 * real Graphics on each paint, to record the column anchors that the table rows use afterwards.
 * Each row shows a label, a value and one or two signed numbers, with a star icon and colour
 * chosen by sign. onEnter saves the pending trade selection, and onPause restores it before the
 * panel closes.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class StatTablePanel extends StateBehavior implements ItemRenderer, ActionListener {
    private ActionData table;
    /**
     * Copy of scrollPos taken at the start of each paint; rows are drawn relative to it.
     */
    private int scrollIndex;
    private int scrollPos;
    /**
     * Set only by refreshRowCount; until then it is 0 and neither scrolling nor the scroll bar is
     * active.
     */
    private int rowCount;
    private int visibleRows = 12;
    /**
     * The column anchors below are filled by drawItem during the render call at the top of paint.
     */
    private int labelX;
    private int labelY;
    private int valueX;
    private int valueY;
    private int numberX;
    private int numberY;
    private int singleX;
    private int singleY;
    private MapRenderer loader;
    private StatValues imageSet;
    private ImageButton backButton;
    private CloseButton popup;
    private ChoiceList savedState;

    public StatTablePanel(ActionData table) {
        this.table = table;
        loader = new MapRenderer("mf", "129.mf");
        imageSet = new StatValues();
        // Layout pass with a null Graphics, so drawItem can create the back button.
        loader.render(null, this, imageSet);
    }

    public void reload() {
        onEnter();
    }

    public void onEnter() {
        savedState = ActionController.getMapScene().pendingTrade.getCurrent();
        ActionController.getMapScene();
        new ChoiceList();
        ActionController.getMapScene();
    }

    public void onPause() {
        ActionController.getMapScene().pendingTrade.restore(savedState);
    }

    public void tick() {
    }

    public void paint(Graphics g) {
        // Must run first: it updates the anchors that the row drawing below reads.
        loader.render(g, this, imageSet);
        scrollIndex = scrollPos;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int i = 0; i < table.args.length; i++) {
            g.setColor(16776960);
            // Rows are 18 px apart, and only offsets 0 to visibleRows - 2 are drawn. With
            // scrollPos 3, rows 3 to 13 appear.
            if (i - scrollIndex >= 0 && i - scrollIndex < visibleRows - 1) {
                UiHelper.drawTextWithAlign(g, new StringBuffer(String.valueOf(table.args[i])).append(":").toString(), labelX, labelY + (i - scrollIndex) * 18, 0, 0);
            }
            g.setColor(15198183);
            if (i - scrollIndex >= 0 && i - scrollIndex < visibleRows - 1) {
                UiHelper.drawTextWithStyle(g, String.valueOf(table.values[i]), valueX, valueY + (i - scrollIndex) * 18 + 3, (byte) 0);
            }
            int offset = 0;
            // A one-entry row draws at the single column. A two-entry row draws its first entry 20
            // px (icon) and 10 px (number) left of numberX, and its second 44 px further right.
            for (int j = 0; j < table.table[i].length; j++) {
                g.getFont().stringWidth(Integer.toString(Math.abs(table.table[i][j])));
                if (table.table[i][j] == 0) {
                    g.setColor(15198183);
                    // Zero entries have no star icon, and this check also lets the row just above
                    // the window through.
                    if (i - scrollIndex >= -1 && i - scrollIndex < visibleRows - 1) {
                        if (table.table[i].length == 1) {
                            UiHelper.drawSign(g, table.table[i][j], singleX, singleY + (i - scrollIndex) * 18 + 3, (byte) 0);
                        } else if (table.table[i].length == 2) {
                            UiHelper.drawSign(g, table.table[i][j], numberX - 10 + offset, singleY + (i - scrollIndex) * 18 + 3, (byte) 0);
                        }
                    }
                } else if (table.table[i][j] > 0) {
                    // Positive entries are green, with star style 0 and sign style 1.
                    g.setColor(56832);
                    if (i - scrollIndex >= 0 && i - scrollIndex < visibleRows - 1) {
                        if (table.table[i].length == 1) {
                            UiHelper.drawStarIcon(g, numberX, numberY + 5 + (i - scrollIndex) * 18, 0);
                            UiHelper.drawSign(g, table.table[i][j], singleX, singleY + (i - scrollIndex) * 18 + 3, (byte) 1);
                        } else if (table.table[i].length == 2) {
                            UiHelper.drawStarIcon(g, numberX - 20 + offset, numberY + 5 + (i - scrollIndex) * 18, 0);
                            UiHelper.drawSign(g, table.table[i][j], numberX - 10 + offset, singleY + (i - scrollIndex) * 18 + 3, (byte) 1);
                        }
                    }
                } else if (table.table[i][j] < 0) {
                    // Negative entries are red, with star style 1; their absolute value is drawn
                    // with sign style 2.
                    g.setColor(16711680);
                    if (i - scrollIndex >= 0 && i - scrollIndex < visibleRows - 1) {
                        if (table.table[i].length == 1) {
                            UiHelper.drawStarIcon(g, numberX, numberY + 5 + (i - scrollIndex) * 18, 1);
                            UiHelper.drawSign(g, Math.abs(table.table[i][j]), singleX, singleY + (i - scrollIndex) * 18 + 3, (byte) 2);
                        } else if (table.table[i].length == 2) {
                            UiHelper.drawStarIcon(g, numberX - 20 + offset, numberY + 5 + (i - scrollIndex) * 18, 1);
                            UiHelper.drawSign(g, Math.abs(table.table[i][j]), numberX - 10 + offset, singleY + (i - scrollIndex) * 18 + 3, (byte) 2);
                        }
                    }
                }
                offset = 44;
            }
        }
        // Two-column tables get a divider at numberX + 16, spanning every row.
        if (table.args.length > 0 && table.table[0].length == 2) {
            g.setColor(15198183);
            g.drawLine(numberX + 16, numberY, numberX + 16, numberY + table.args.length * 18);
        }
        if (rowCount > visibleRows) {
            ScrollBar.drawScrollBar(g, (GameConfig.screenWidth + 200 >> 1) - 5, (GameConfig.screenHeight - 220 >> 1) + 17, 222, scrollPos, rowCount, visibleRows);
        }
    }

    public void refreshRowCount() {
        // The extra row counts in the scroll range: 15 entries give 16, so scrollPos can reach 4
        // with 12 visible rows.
        rowCount = table.args.length + 1;
    }

    public void onKey(int keyCode) {
        switch (keyCode) {
            case -22:
                // -22 and fire restore the saved trade selection; -21 closes without restoring and
                // sets the map scene state to 0.
                onPause();
                finished = true;
                break;
            case -21:
                finished = true;
                ActionController.getMapScene().setState(0);
                break;
            case 0:
                // Up and down scroll by one row, only when rows overflow and only within 0 to
                // rowCount - visibleRows.
                if (rowCount <= visibleRows) {
                    break;
                } else if (scrollPos > 0) {
                    scrollPos--;
                } else {
                    return;
                }
                break;
            case 2:
                if (rowCount <= visibleRows) {
                    break;
                } else if (scrollPos < rowCount - visibleRows) {
                    scrollPos++;
                } else {
                    return;
                }
                break;
            case 5:
                onPause();
                finished = true;
        }
    }

    public void onPacket(PacketReader p) {
    }

    public void onPointer(PointerState t) {
        // A touch the close button handles does not reach the back button.
        if (popup != null && popup.handleTouch(t)) {
            return;
        }
        if (backButton != null) {
            backButton.handleTouch(t);
        }
    }

    public void onHide() {
    }

    public void drawItem(Graphics g, short x, short y, short anchor, short align, int[] data) {
        // Layout pass: only the back button is created, once, at its anchor.
        if (g == null) {
            if (data[0] == 3 && backButton == null) {
                backButton = new ImageButton("返回", x + anchor, y + align, (byte) 0);
                backButton.setListener(this);
            }
            return;
        }
        // Kind 1 draws an image centred on the anchor; kind 2 draws the title or records a column
        // anchor, chosen by data[1]; kind 3 paints the back button built in the layout pass.
        if (data[0] == 1) {
            g.drawImage(ImageBank.getXianImage(), x + anchor, y + align, 3);
        } else if (data[0] == 2) {
            switch (data[1]) {
                case 0:
                    if (table != null) {
                        g.setColor(GameConfig.colorPaletteA[table.type]);
                        // The title is centred on the anchor, in the palette colour for the table
                        // type.
                        g.drawString(table.name, x + anchor - (g.getFont().stringWidth(table.name) >> 1), y + align - (g.getFont().getHeight() >> 1), 20);
                    }
                    break;
                case 1:
                    labelX = x + anchor;
                    labelY = y + align;
                    break;
                case 2:
                    valueX = x + anchor;
                    valueY = y + align;
                    break;
                case 3:
                    numberX = x + anchor;
                    numberY = y + align;
                    break;
                case 4:
                    singleX = x + anchor;
                    singleY = y + align;
                    break;
            }
        } else if (data[0] == 3) {
            backButton.paint(g);
        }
    }

    public void drawTextBlock(Graphics g, String[] lines, short x, short y, short width, short height, short posX, short posY, int lineHeight, int padding, int lineSpacing, int fontHeight, int[] data) {
        if (g == null) {
            return;
        }
        // Both kinds draw the first line at the block's far corner with alignment 4.
        if (data[0] == 1) {
            UiHelper.drawTextWithAlign(g, lines[0], x + width, y + height, 4, 0);
        } else if (data[0] == 2) {
            UiHelper.drawTextWithAlign(g, lines[0], x + width, y + height, 4, 0);
        }
    }

    public void drawItemExt(Graphics g, short x, short y, short anchor, short align, short clipW, short clipH, int[] data) {
        if (g == null) {
            return;
        }
        if (data[0] == 1 && data[1] == 0) {
            UiHelper.drawFrame(g, x + anchor, y + align, clipW, clipH, 2);
        } else if (data[0] == 30) {
            // Created lazily on the first real paint, not in the layout pass, so it cannot be
            // tapped before the panel is painted once.
            if (popup == null) {
                popup = new CloseButton(x + anchor, y + align, (byte) 30);
                popup.setListener(this);
            }
            popup.paint(g);
        }
    }

    /**
     * Any button restores the saved trade selection and closes the panel.
     */
    public void onAction(byte buttonId) {
        onPause();
        finished = true;
    }
}
