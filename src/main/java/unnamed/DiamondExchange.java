/*
 * Lets the player type a diamond amount on a key pad and shows that amount times unitPrice, then
 * confirm or cancel. A MapRenderer walks a layout resource and calls back into drawItem,
 * drawTextBlock and drawItemExt for each element. The constructor runs a first pass with a null
 * Graphics, which only builds the key icons and the confirm and cancel buttons; later passes paint
 * them. onPointer routes touches to the close button, the keys and the buttons, and each widget
 * reports back through onAction, which edits amount and recomputes total.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DiamondExchange implements ItemRenderer, ActionListener {
    /**
     * Diamond count typed so far, built digit by digit and capped in onAction; drawn centred in
     * frame 1.
     */
    private int amount;
    private int unitPrice;
    private MapRenderer renderer;
    private StatValues stats;
    private TouchHandler touchHandler;
    private IconSprite[] icons;
    /**
     * 1 while a key icon owns the touch stream, so that moves go to touchHandler; 0 otherwise.
     */
    private byte activeMode;
    private boolean iconHeld;
    private CloseButton closeButton;
    private ImageButton confirmButton;
    private ImageButton cancelButton;
    /**
     * amount × unitPrice, recomputed in onAction and drawn only when non-zero.
     */
    private int total;
    private CrystalExchangeScreen screen;
    private Consumer callback;
    public static DiamondExchange create(int price) {
        DiamondExchange d = new DiamondExchange();
        d.unitPrice = price;
        return d;
    }

    private DiamondExchange() {
        renderer = new MapRenderer("image/recharge", "133.mf");
        stats = new StatValues();
        stats.mode = 6;
        // The HitRegionMap is built only for its effect on renderer and stats; no reference to it
        // is kept.
        new HitRegionMap(renderer, stats, 3, 0, 0);
        // A render with null Graphics is the build pass: drawItem creates the key icons and
        // buttons without drawing anything, so onPointer has widgets to test.
        renderer.render(null, this, stats);
        amount = 0;
    }

    public final void setHost(CrystalExchangeScreen screen, Consumer callback) {
        this.screen = screen;
        this.callback = callback;
    }

    public final void paint(Graphics g) {
        renderer.render(g, this, stats);
    }

    /**
     * contextKey[0] picks the element group and contextKey[1] picks the item in it: 1 is the
     * header image, 2 the icon rows, 3 the key icons indexed by digit, and 4 the confirm (1) and
     * cancel (2) buttons. Each element sits at originX+offsetX, originY+offsetY.
     */
    public final void drawItem(Graphics g, short originX, short originY, short offsetX, short offsetY, int[] contextKey) {
        if (g == null) {
            if (contextKey[0] == 3) {
                if (icons == null) icons = new IconSprite[12];
                // contextKey[1] is both the array slot and the icon id, so it must lie in 0..11; a
                // repeated build pass keeps the icon that already exists.
                byte digit = (byte)contextKey[1];
                if (icons[digit] == null) {
                    icons[digit] = new IconSprite(digit, originX + offsetX, originY + offsetY, digit);
                    icons[digit].setListener(this);
                }
            } else if (contextKey[0] == 4) {
                if (contextKey[1] == 1) {
                    if (confirmButton == null) {
                        confirmButton = new ImageButton("", originX + offsetX, originY + offsetY, (byte)31);
                        confirmButton.setListener(this);
                    }
                } else if (contextKey[1] == 2) {
                    if (cancelButton == null) {
                        cancelButton = new ImageButton("", originX + offsetX, originY + offsetY, (byte)32);
                        cancelButton.setListener(this);
                    }
                }
            }
            return;
        }
        if (contextKey[0] == 1) {
            if (contextKey[1] == 0) {
                g.drawImage(ImageBank.getXianImage(), originX + offsetX, originY + offsetY, 17);
            }
        } else if (contextKey[0] == 2) {
            if (contextKey[1] == 0) {
                UiHelper.drawIconAndWidth(g, (byte)2, originX + offsetX, originY + offsetY);
            } else if (contextKey[1] == 1) {
                UiHelper.drawIconAndWidth(g, (byte)1, originX + offsetX, originY + offsetY);
                if (total != 0) UiHelper.drawPlainText(g, new StringBuffer().append(total).toString(), originX + offsetX + 8 + 3, originY + offsetY);
            } else if (contextKey[1] == 2) {
                UiHelper.drawIconAndWidth(g, (byte)2, originX + offsetX, originY + offsetY);
                // Row 2 draws the rate line: an icon, "1", "=", the other icon and unitPrice. Each
                // piece starts at the right edge returned by the previous draw.
                int leftEnd = UiHelper.drawPlainText(g, "1", originX + offsetX + 3 + 8 + 4, originY + offsetY - 2);
                leftEnd = UiHelper.drawPlainText(g, "=", leftEnd + 1, originY + offsetY - 4 - 2);
                leftEnd = UiHelper.drawIconAndWidth(g, (byte)1, leftEnd - 3, originY + offsetY);
                UiHelper.drawPlainText(g, new StringBuffer().append(Integer.toString(unitPrice)).toString(), leftEnd + 3, originY + offsetY - 2);
            }
        } else if (contextKey[0] == 3) {
            icons[contextKey[1]].paint(g);
        } else if (contextKey[0] == 4) {
            if (contextKey[1] == 1) confirmButton.paint(g);
            else if (contextKey[1] == 2) cancelButton.paint(g);
        }
    }

    public final void drawTextBlock(Graphics g, String[] texts, short originX, short originY, short width, short height, short cx, short cy, int regionIndex, int r2, int color, int scale, int[] contextKey) {
        if (g == null) return;
        if (contextKey[0] == 1) {
            if (contextKey[1] == 0) UiHelper.drawTextWithAlign(g, texts[0], originX + width, originY + height, 4, 0);
        } else if (contextKey[0] == 2) {
            if (contextKey[1] == 0) UiHelper.drawPlainText(g, texts[0], originX + width, originY + height);
            else if (contextKey[1] == 1) UiHelper.drawPlainText(g, texts[0], originX + width, originY + height);
            else if (contextKey[1] == 2) UiHelper.drawPlainText(g, texts[0], originX + width, originY + height);
        }
    }

    public final void drawItemExt(Graphics g, short originX, short originY, short width, short height, short cx, short cy, int[] contextKey) {
        if (g == null) return;
        if (contextKey[0] == 1) {
            if (contextKey[1] == 0) {
                UiHelper.drawFrame(g, originX + width, originY + height, cx, cy, 0);
            } else if (contextKey[1] == 1) {
                UiHelper.drawFrame(g, originX + width, originY + height, cx, cy, 1);
                // The typed amount is centred inside frame 1, 5 pixels below its top.
                UiHelper.drawCenteredNumber(g, amount, originX + width + cx / 2, originY + height + 5);
            }
        } else if (contextKey[0] == 7) {
            UiHelper.drawHorizontalTrack(g, originX + width, originY + height, cx);
        } else if (contextKey[0] == 30) {
            // Built lazily on the first real paint, because this method returns early on the build
            // pass; until then onPointer skips the close button.
            if (closeButton == null) {
                closeButton = new CloseButton(originX + width, originY + height, (byte)30);
                closeButton.setListener(this);
            }
            closeButton.paint(g);
        }
    }

    /**
     * Order matters here. The close button sees the event first. A press is then offered to each
     * key icon, and the icon that accepts it becomes touchHandler and gets the later moves while
     * activeMode is 1. A tap ends that hold. Confirm and cancel are tried only when no key holds
     * the touch.
     */
    public final void onPointer(PointerState event) {
        if (closeButton != null && closeButton.handleTouch(event)) return;
        PointerState ev = event;
        if (ev.pressed) {
            this.iconHeld = false;
            for (int i = 0; i < this.icons.length; i++) {
                if (this.icons[i].handleTouch(ev)) {
                    this.touchHandler = this.icons[i];
                    byte b = 1;
                    this.activeMode = b;
                    this.iconHeld = true;
                    break;
                }
            }
        } else if (this.activeMode == 0);
        else if (this.activeMode == 1) this.touchHandler.handleTouch(ev);
        boolean handled;
        // iconHeld is cleared on every press and set only when a key accepts it; it stays set
        // until the tap, so events in between never reach the buttons.
        if (!this.iconHeld) handled = false;
        else {
            if (ev.tapped) {
                byte b = 0;
                this.activeMode = b;
                this.iconHeld = false;
            }
            handled = true;
        }
        if (!handled) {
            if (confirmButton != null && confirmButton.handleTouch(event)) return;
            if (cancelButton != null && cancelButton.handleTouch(event)) return;
        }
    }

    public final void onAction(byte actionId) {
        // Close (30) is handled before the diamond check, so it works with zero diamonds. Cancel
        // (32) closes the same way, but only after that check.
        if (actionId == 30) {
            screen.close();
            callback.accept(new Integer(1));
            return;
        }
        if (GameContext.getInstance().getDiamonds() == 0) {
            PanelRegistry.getCanvas().showMessage("当前没有钻石币进行兑换");
            return;
        }
        switch (actionId) {
        case 10:
            // Deletes the last digit by integer division: 125 becomes 12.
            amount /= 10;
            break;
        case 11:
            amount = 0;
            break;
        case 31:
            // Sends the amount through Navigator and shows the waiting indicator; this branch does
            // not close the screen.
            Navigator.navigate((byte)2, amount, (byte)3);
            PanelRegistry.getCanvas().showWaiting();
            break;
        case 32:
            screen.close();
            callback.accept(new Integer(1));
            break;
        default:
            {
                // Any other id appends its last decimal digit, so amount 12 with id 5 or 15
                // becomes 125. The result is capped at the smaller of the balance and 200000000:
                // with a balance of 500, amount 60 followed by key 7 gives 607, which becomes 500.
                // A negative result is replaced by the cap.
                int maxAffords = Math.min(200000000, GameContext.getInstance().getDiamonds());
                amount = amount * 10 + actionId % 10;
                if (amount < 0) amount = maxAffords;
                if (amount > maxAffords) amount = maxAffords;
                break;
            }
        }
        // Recomputed after every action that passes the diamond check, including confirm and
        // cancel.
        total = amount * unitPrice;
    }
}
