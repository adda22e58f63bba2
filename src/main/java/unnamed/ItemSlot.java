/*
 * Shows an obtained-item result screen through a MapRenderer, which calls back drawItem,
 * drawTextBlock and drawItemExt with tag arrays that pick what to draw. The item label is drawn
 * plainly when it fits in 98 pixels. A longer label is truncated for three seconds after tick
 * starts a timer, then scrolls, and each completed scroll pass restarts the timer. Key 5 or -22,
 * or action 31 from the confirm button, hands the screen back to the owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSlot extends MenuScreen implements ItemRenderer,ActionListener {
    private Consumer owner;
    private MapRenderer renderer;
    private StatValues data;
    private ImageButton tip;
    private ItemInfo2 item;
    private long startTime;
    private boolean started;
    /**
     * Becomes true once three seconds have passed since the timer started. It switches a long
     * label from truncated to scrolling.
     */
    private boolean timeoutReached;
    private int scrollPos;
    /**
     * Set when the scroll offset goes negative, so that the next non-negative offset counts as a
     * finished pass.
     */
    private boolean flag;

    public ItemSlot(Consumer owner, MapRenderer renderer) {
        this.owner = owner;
        this.renderer = renderer;
        this.data = new StatValues();
        // The stat set goes to the renderer on every paint, with mode set to 1 before the first
        // paint.
        this.data.mode = 1;
    }

    public final void onKey(int key) {
        switch (key) {
            default:
                break;
            case 5:
            case -22:
                this.owner.accept(this);
                break;
        }
    }

    public final void paint(Graphics g) {
        this.renderer.render(g, this, this.data);
    }

    public final void reload() {
    }

    /**
     * The first tick after a reset records the start time. After 3000 ms the scroll position goes
     * back to 0 and scrolling is enabled. While scrolling, tick does nothing until drawItem clears
     * timeoutReached.
     */
    public final void tick() {
         if (!timeoutReached) {
         if (!started) {
         startTime = System.currentTimeMillis();
         started = true;
         }
         if (System.currentTimeMillis() - startTime > 3000) {
         scrollPos = 0;//初始位置
         flag = false;
         timeoutReached = true;
         }
         }
    }

    public final void onPacket(PacketReader r) {
    }

    public final void onPause() {
    }

    /**
     * Touches are ignored until drawTextBlock has created the button.
     */
    public final void onPointer(PointerState t) {
        if (this.tip != null) {
            this.tip.handleTouch(t);
        }
    }

    /**
     * Action 31 comes from the confirm button. It sets finished before returning the screen to the
     * owner.
     */
    public final void onAction(byte id) {
        switch (id) {
            default:
                break;
            case 31:
                finished = true;
                this.owner.accept(this);
                break;
        }
    }

    public final void setItem(ItemInfo2 item) {
        this.item = item;
    }

    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] tags) {
        // Resets the clip to the full screen so clipping left over from the renderer does not cut
        // this element.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // tags[0] picks the element group and tags[1] the part within it. Group 11 draws panel
        // corners or the item icon, group 12 the result background, label and caption, and group
        // 13 a single image.
        if (tags[0] == 11) {
            if (tags[1] == 0) {
                UiHelper.drawPanelCorner(g, x + offsetX, y + offsetY, 0);
            } else if (tags[1] == 1) {
                UiHelper.drawPanelCorner(g, x + offsetX, y + offsetY, 1);
            } else if (tags[1] == 2) {
                UiHelper.drawItemIcon(g, this.item, x + offsetX + 1, y + offsetY + 1);
            }
        } else if (tags[0] == 12) {
            if (tags[1] == 0) { //背景
                g.drawImage(ImageBank.getComposeResultImage(), x + offsetX, y + offsetY, 3);
            } else if (tags[1] == 1 && item != null) { //文本
                g.setColor(GameConfig.colorPaletteA[item.tier]); //字体颜色
                // Labels wider than 98 pixels are truncated until the timeout, then scrolled.
                if (g.getFont().stringWidth(item.label) > 98) {
                    if (timeoutReached) {
                        // drawScrollingLabel returns the next offset, and it is stored so each
                        // frame continues the scroll from where the last one stopped.
                        scrollPos = UiHelper.drawScrollingLabel(g, item.label, x + offsetX, y + offsetY - (g.getFont().getHeight() >> 1), 98,
                                GameConfig.colorPaletteA[item.tier], scrollPos, true, false);
                        if (scrollPos < 0) {
                            flag = true;
                        }
                        // A negative offset followed by a non-negative one marks a finished pass.
                        // The timer restarts, and the label shows truncated for another three
                        // seconds.
                        if (scrollPos >= 0) {
                            if (flag) {
                                startTime = System.currentTimeMillis(); //开始计时
                                started = true;
                                timeoutReached = false;
                                flag = false;
                            }
                        }
                    } else {
                        g.drawString(UiHelper.truncateText(item.label, 98), x + offsetX, y + offsetY - (g.getFont().getHeight() >> 1), 20);
                    }
                } else {
                    UiHelper.drawShadowText(g, this.item.label, x + offsetX,
                            y + offsetY - (g.getFont().getHeight() >> 1), GameConfig.colorPaletteA[item.tier], 0, 20);
                }
            }
            if (tags[1] == 2) { // 文本
                String tips = "您已经获得";
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0x00ff);
                // Centres the caption on x + offsetX by subtracting half its width.
                UiHelper.drawTextWithStyle(g, tips, x + offsetX - (g.getFont().stringWidth(tips) >> 1), y + offsetY + 4, 5);
            }
        } else if (tags[0] == 13) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(ImageBank.getXianImage(), x + offsetX, y + offsetY, 3);
        }

        // Tag 1 draws the item icon inside a frame, offset by one pixel. It is skipped while no
        // item is set.
        if (this.item != null && tags[0] == 1) { // 技能
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(ImageBank.getIconFrameImage(), x + offsetX, y + offsetY, 20);
            g.drawImage(ImageBank.getIcon(this.item.getIcon()), x + offsetX + 1, y + offsetY + 1, 20);
        }
    }

    public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short offsetX, short offsetY, short width, short height,
             int textIndex, int textPoiX, int textPoiY, int anchor, int[] tags) {
        // The button is created on the first group-12 text block, at that position and with action
        // id 31, and is then reused. Later position changes are therefore not applied.
        if (tags[0] == 12) {
            if (this.tip == null) {
                this.tip = new ImageButton(texts[0], x + offsetX, y + offsetY, (byte) 31);
                this.tip.setListener(this);
            }
            this.tip.paint(g);
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] tags) {
        if (tags[0] == 11) {
            UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, tags[1]);
        }
    }
}
