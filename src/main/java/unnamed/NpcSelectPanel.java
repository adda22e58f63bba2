/*
 * Lists two groups of NPCs in one scrolling list and sends the player toward the chosen one.
 * setData stores the first group and unpacks each packed value into a nation icon and feature
 * icons. setOtherNpc stores the second group and must follow setData, since it sizes the list from
 * both. List positions below ids.length index the first group, and the rest index the second group
 * offset by ids.length. draw renders each row for the list, and confirmSelect passes the chosen
 * entry's level, type and name with the current map to the navigation helper.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;

import javax.microedition.lcdui.Graphics;

public final class NpcSelectPanel extends Position implements DrawCallback {

    private ScrollList4   list;
    private int  width, height;
    private int[]         ids;
    private String[] names;
    private byte[]             levels;
    /**
     * For each first-group entry, element 0 is the nation image index or -1, and the rest are
     * feature icon codes in bit-test order.
     */
    private byte[][] skillSlots;
    private byte[]             types;
    private short[]            valus;
    private byte[]             isJingY;
    private String[]           pkNames;
    private byte[]             pkLevels;
    private byte[]             pkTypes;

    /**
     * @param width  控件的宽
     * @param height 控件的高
     */
    public NpcSelectPanel(short x, short y, int width, int height) {
        super();
        posX = x;
        posY = y;
        this.width = width;
        this.height = height;
    }

    public void setData(int[] npcIDs, String[] npcNames, byte[] npcLevels, byte[] npcTypes, int[] npcValuses) {
        this.ids = npcIDs;
        this.names = npcNames;
        this.levels = npcLevels;
        this.types = npcTypes;
        skillSlots = new byte[npcValuses.length][];
        int i = 0;
        for (; i < npcValuses.length; i++) {
            int npcV = npcValuses[i];
            // Seven entries: the nation slot plus room for six feature icons; the array is trimmed
            // to the count used.
            byte[] icons = new byte[7];
            byte j = 0;
            for (; j < icons.length; j++) {
                icons[j] = -1;
            }
            byte ico = 0;
            // The top four bits pick the nation image index; values outside 1-8 give -1, which
            // draw skips.
            byte menpai = (byte) (npcV >>> 28);
            if (menpai == 1) {
                ico = 0;
            } else if (menpai == 2) {
                ico = 5;
            } else if (menpai == 3) {
                ico = 7;
            } else if (menpai == 4) {
                ico = 2;
            } else if (menpai == 5) {
                ico = 6;
            } else if (menpai == 6) {
                ico = 8;
            } else if (menpai == 7) {
                ico = 1;
            } else if (menpai == 8) {
                ico = 3;
            } else {
                ico = -1;
            }

            icons[0] = (byte) ico;
            j = 1;
            // Each set bit appends a code: bits 27, 26, 25, 24, 19, 18, 17, 13, 22, 9, 8 and 16
            // give 4, 5, 7, 9, 6, 8, 10, 11, 12, 13, 15 and 16. For 0x2A000000 the top bits give
            // 2, so 5, and bits 27 and 25 add 4 and 7, making {5, 4, 7}.
            if (((npcV >> 27) & 0x1) == 1) {
                ico = 4;
                icons[j++] = ico;
            }
            if (((npcV >> 26) & 0x1) == 1) {
                ico = 5;
                icons[j++] = ico;
            }
            if (((npcV >> 25) & 0x1) == 1) {
                ico = 7;
                icons[j++] = ico;
            }
            if (((npcV >> 24) & 0x1) == 1) {
                ico = 9;
                icons[j++] = ico;
            }
            if (((npcV >> 19) & 0x1) == 1) {
                ico = 6;
                icons[j++] = ico;

            }
            if (((npcV >> 18) & 0x1) == 1) {
                ico = 8;
                icons[j++] = ico;
            }
            if (((npcV >> 17) & 0x1) == 1) {
                ico = 10;
                icons[j++] = ico;
            }
            if (((npcV >> 13) & 0x1) == 1) {
                ico = 11;
                icons[j++] = ico;
            }
            if (((npcV >> 22) & 0x1) == 1) {
                ico = 12;
                icons[j++] = ico;
            }
            if (((npcV >> 9) & 0x1) == 1) {
                ico = 13;
                icons[j++] = ico;
            }
            if (((npcV >> 8) & 0x1) == 1) {
                ico = 15;
                icons[j++] = ico;
            }
            if (((npcV >> 16) & 0x1) == 1) {
                ico = 16;
                icons[j++] = ico;
            }
            byte[] ic = new byte[j];
            System.arraycopy(icons, 0, ic, 0, ic.length);
            skillSlots[i] = ic;

        }
    }

    public void setOtherNpc(int[] npcids, String[] npcNames, byte[] npcLevels, byte[] npcTypes, short[] npcValus, byte[] npcJingY) {
        this.pkNames = npcNames;
        this.pkLevels = npcLevels;
        this.pkTypes = npcTypes;
        this.valus = npcValus;
        this.isJingY = npcJingY;
        // Row height is the font height, but at least 20.
        int spiteh = TextUtil.font.getHeight() > 20 ? TextUtil.font.getHeight() : 20;
        // The list holds both groups: with 4 first-group entries, position 6 is second-group entry
        // 2.
        this.list = new ScrollList4(posX, posY, width, height, ids.length + npcids.length, spiteh, false, true, this);
    }

    public void paint(Graphics g) {
        if (ids == null) {
            return;
        }
        if (null != this.list) {
            this.list.paint(g);
        }
    }

    public short getSelected() {
        return (short) this.list.getCursor();
    }

    /**
     * 事件传递处理
     *
     * @param v PointerState 事件对象
     */
    public boolean handleInput(PointerState v) {
        if (null != this.list) {
            if (list.handleTouch(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 确认npc选择
     */
    public void confirmSelect() {
        // A negative cursor means no row is chosen, so only the prompt is shown.
        if (list.getCursor() >= 0) {
            ActionController.getMapScene().changeTo(0);
            short hq = GameLoop.getContext().getMapId();
            // Each value comes from the first group's arrays when the cursor is below ids.length,
            // otherwise from the second group's arrays at cursor - ids.length.
            short xx = list.getCursor() < this.ids.length ? (short) this.levels[this.list.getCursor()] : (short) this.pkLevels[this.list.getCursor() - this.ids.length];
            short rx = list.getCursor() < this.ids.length ? (short) this.types[this.list.getCursor()] : (short) this.pkTypes[this.list.getCursor() - this.ids.length];
            String mc = list.getCursor() < this.ids.length ? this.names[this.list.getCursor()] : this.pkNames[this.list.getCursor() - this.ids.length];
            UiHelper.navigateOrBlock(hq, xx, rx, null, mc);
        } else {
            PanelRegistry.getCanvas().showMessage("请选择一个NPC");
        }
    }

    /**
     * 设置选项
     *
     * @param select 选项
     */
    public void select(int select) {
        if (null != this.list) {
            this.list.setCursor(select);
        }
    }

    public void draw(Graphics g, int index, int x, int y, int w, int h, boolean sel) {
        g.setClip(x, y, w, h);
        // Selected rows get a tiled highlight in palette color 2 with text in color 0; others use
        // color 1.
        if (sel) {
            g.setColor(GameConfig.colorPaletteC[2]);
            UiHelper.clipAndDrawTiles(g, x, y - 1, w, h);
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        if (index < ids.length) {
            if (skillSlots[index][0] >= 0) {
                // The clip is widened to the full screen before the nation icon is drawn centered
                // 10 px into the row.
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(ImageBank.getNationImage(skillSlots[index][0]), x + 10, y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawString(names[index], x + 20, y, Graphics.TOP | Graphics.LEFT);
            // Feature icons run right to left from 23 px before the row end, 23 px apart, skipping
            // element 0. For {5, 4, 7}, code 7 sits at x + w - 23 and code 4 at x + w - 46.
            x += w - 23;
            int i = skillSlots[index].length - 1;
            for (; i > 0; i--) {
                // Codes start at 4, so code 4 uses pool and image 0 and code 16 uses 12.
                int id = skillSlots[index][i] - 0x4;
                TextUtil.drawRegion(g, ImageBank.getIconFrameImage(), 0, 0, ImageBank.getIconFrameImage().getWidth(), ImageBank.getIconFrameImage().getHeight(), 0, x, y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
                GameLoop.getContext();
                SpriteManager.pools[id].draw(g, ImageBank.getNpcIconImage(id), AnimCache.getNpcIconSprite(id), x, y - 2 + (h >> 1));
                x -= 23;
            }
        } else {
            String mcName = pkNames[index - ids.length];
            g.setColor(0xff0000);
            // isJingY 2, 3 and 4 append the elite, boss and great boss tags; other values add
            // none.
            if (isJingY[index - ids.length] == 2) {
                mcName += "(精英)";
            } else if (isJingY[index - ids.length] == 3) {
                mcName += "(首领)";
            } else if (isJingY[index - ids.length] == 4) {
                mcName += "(大首领)";
            }
            g.drawString(mcName, x + 20, y, Graphics.TOP | Graphics.LEFT);
            // Shift binds looser than minus, so this is (font height - 12) >> 1: a 16 px font
            // gives 2.
            int operW = g.getFont().getHeight() - 12 >> 1;
            // The level label starts 40 px before the row end, and the valus entry follows at the
            // x that drawPlainText returns.
            x = UiHelper.drawPlainText(g, "等级", x + w - 40, y + operW);
            UiHelper.drawSign(g, valus[index - ids.length], x, y + operW + 2, (byte) 0);
        }
    }

}
