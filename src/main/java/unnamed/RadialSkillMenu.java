/*
 * Shows a cross-shaped skill menu around an actor: up to four skill slots sit 45 pixels up, down,
 * left and right of a centre attack slot (index 4). Keys or touch move selectedSlot, and
 * confirming writes an auto-routing action into GameContext and returns the map scene to state 0.
 * A slot whose sprite is not visible is first requested from the server; the 0x4905 reply in
 * onPacket marks it visible and confirms it if it is still selected. A tip box with the
 * selection's name is rebuilt after every key and kept on screen each tick.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class RadialSkillMenu extends MenuScreen {

    private Actor host;
    private int centerX;
    private int centerY;
    private byte frame;
    /**
     * 0 to 3 index into slots and 4 is the centre attack slot; it starts at 4.
     */
    private int selectedSlot;
    private RichTextView tip;
    private SpriteData[] slots;
    /**
     * Side length in pixels of each square hit box and highlight box; it is also kept free as a
     * bottom margin for the tip.
     */
    private int radius = 35;
    /**
     * Indexed as [frame][slot][x or y], with slot 4 as the centre. There is one frame, so frame
     * stays 0 and the layout never animates.
     */
    private short[][][] slotOffsets = new short[][][]{
        {
            {0, -45},
            {0, 45},
            {-45, 0},
            {45, 0},
            {0, 0}
        }
    };
    /**
     * True between a press and its release, so a release only confirms when this menu also saw the
     * press.
     */
    private boolean dragging;

    public RadialSkillMenu(SpriteData[] slots, Actor host) {
        this.slots = slots;
        this.host = host;
        selectedSlot = 4;
        // Centres the menu on the actor, then clamps so a 40-pixel margin fits on screen, with 25
        // more pixels kept free at the bottom. Example: screen height 320 and actor centre y 300
        // give 300 + 40 > 295, so centerY becomes 255.
        this.centerX = (this.host.getWidth2() >> 1) + this.host.x;
        this.centerY = (this.host.getHeight2() >> 1) + this.host.y;
        if (this.centerX - 40 < 0) {
            this.centerX = 40;
        } else if (this.centerX + 40 > GameConfig.screenWidth) {
            this.centerX = (GameConfig.screenWidth - 40);
        }
        if (this.centerY - 40 < 0) {
            this.centerY = 40;
        } else if (this.centerY + 40 > GameConfig.screenHeight - 25) {
            this.centerY = (GameConfig.screenHeight - 40) - 25;
        }
        refreshTip();
    }

    @Override
    public final void reload() {
    }

    @Override
    public final void tick() {
        super.tick();
        // Without an actor the menu cannot act, so it returns the map scene to state 0.
        if (host == null) {
            ActionController.getMapScene().setState(0);
            return;
        }
        if (this.tip != null) {
            short tipWidth, tipHeight;
            tipWidth = this.tip.width;
            tipHeight = this.tip.height;
            int tipX, tipY;
            // Repeats the placement used in refreshTip: 19 pixels right of and 11 above the
            // selected slot's centre, then pulled left or up so it ends before the screen edge and
            // above the bottom radius strip.
            tipX = this.centerX + 19 + this.slotOffsets[this.frame][this.selectedSlot][0];
            tipY = this.centerY - 11 + this.slotOffsets[this.frame][this.selectedSlot][1];
            if (tipX + tipWidth >= GameConfig.screenWidth) {
                tipX = GameConfig.screenWidth - tipWidth;
            }
            if (tipY + tipHeight >= GameConfig.screenHeight - this.radius) {
                tipY = GameConfig.screenHeight - this.radius - tipHeight;
            }
            this.tip.posX = (short) tipX;
            this.tip.posY = (short) tipY;
        }
    }

    @Override
    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -22:
                ActionController.getMapScene().setState(0);
                break;
            // Keys 0 to 3 move toward slots 0 (up), 2 (left), 1 (down) and 3 (right), and the
            // direction opposite the current slot returns to the centre. Example: at slot 0, key 2
            // goes to 4, and a second key 2 goes to slot 1 if there are at least two slots.
            case 0:
                if (slots != null) {
                    if (selectedSlot == 1) {
                        selectedSlot = 4;
                    } else if (slots.length > 0) {
                        selectedSlot = 0;
                    }
                }
                break;
            case 1:
                if (slots != null) {
                    if (selectedSlot == 3) {
                        selectedSlot = 4;
                    } else if (slots.length > 2) {
                        selectedSlot = 2;
                    }
                }
                break;
            case 2:
                if (slots != null) {
                    if (selectedSlot == 0) {
                        selectedSlot = 4;
                    } else if (slots.length > 1) {
                        selectedSlot = 1;
                    }
                }
                break;
            case 3:
                if (slots != null) {
                    if (selectedSlot == 2) {
                        selectedSlot = 4;
                    } else if (slots.length > 3) {
                        selectedSlot = 3;
                    }
                }
                break;
            case 5:
                // Stays true unless a server request is sent; in that case the menu stays open for
                // the reply.
                boolean flag = true;
                switch (selectedSlot) {
                    case 4:
                        // The centre slot sets action slot 250 with a fixed range of 32.
                        GameContext.getInstance().setAutoRouting(true);
                        GameContext.getInstance().setActionSlot((short) 250);
                        GameContext.getInstance().setAttackRange((short) 32);
                        GameContext.getInstance().pending=true;
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        SpriteData sprite = this.slots[this.selectedSlot];
                        // a locked skill is requested from the server first; the menu stays open
                        if (!sprite.visible) {
                            NetSender.sendSkill(this.host.map, sprite.index);
                            PanelRegistry.getCanvas().showWaiting();
                            flag = false;
                            break;
                        }
                        GameContext.getInstance().setAutoRouting(true);
                        GameContext.getInstance().setActionSlot((short) 251);
                        // The skill range is the sprite's layer times 16, so layer 3 gives 48.
                        GameContext.getInstance().setAttackRange((short) (sprite.layer << 4));
                        GameContext.getInstance().setSprite(sprite);
                        GameContext.getInstance().pending=true;
                        break;
                }
                if (flag) {
                    ActionController.getMapScene().setState(0);
                }
                break;
        }
        // The tip is rebuilt after every key, including keys that changed nothing.
        refreshTip();
    }

    @Override
    public final void onPointer(PointerState event) {
        if (event.pressed) {
            dragging = true;
            // Press and move only change the selection; nothing is confirmed until release.
            int i = findSlot(event.startPos[0], event.startPos[1]);
            if (i >= 0) {
                selectedSlot = i;
            }
        }
        if (event.moved) {
            int i = findSlot(event.currentPos[0], event.currentPos[1]);
            if (i >= 0) {
                selectedSlot = i;
            }
        }
        if (event.tapped && dragging) {
            // A release over a slot confirms it through the same path as key 5; a release anywhere
            // else closes the menu.
            int i = findSlot(event.holdPos[0], event.holdPos[1]);
            if (i >= 0) {
                selectedSlot = i;
                onKey(5);
            } else {
                ActionController.getMapScene().setState(0);
            }
            dragging = false;
        }
    }

    /**
     * Tests the skill boxes first and then the centre box; each box spans radius pixels starting
     * 18 left of and 17 above its centre, with its edges excluded. Example: centerX 100 gives slot
     * 0 an x range from 82 to 117, both exclusive.
     */
    private int findSlot(int x, int y) {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                int nx = centerX - 18 + slotOffsets[frame][i][0];
                int ny = centerY - 17 + slotOffsets[frame][i][1];
                if (x > nx && x < nx + radius && y > ny && y < ny + radius) {
                    return i;
                }
            }
        }
        // The centre box is checked even when slots is null.
        int nx = centerX - 18;
        int ny = centerY - 17;
        if (x > nx && x < nx + radius && y > ny && y < ny + radius) {
            return 4;
        }
        return -1;
    }

    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the background and the slot images
        // are centred on their points.
        g.drawImage(ImageBank.getSSkillImage((short) 103), centerX, centerY, 3);
        if (slots != null) {
            for (byte i = 0; i < slots.length; i++) {
                int nx = centerX + slotOffsets[frame][i][0];
                int ny = centerY + slotOffsets[frame][i][1];
                if (slots[i].kind == 0) {
                    g.drawImage(slots[i].getImage(), nx, ny, 3);
                } else if (slots[i].kind == 1) {
                    g.drawImage(slots[i].getImage(), nx, ny, 3);
                }
                // Slots that are not visible get corner marks over a 20-pixel square.
                if (!slots[i].visible) {
                    UiHelper.drawSelectionCornersSized(g, nx - 10, ny - 10, 20, 20);
                }
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xde00);
        if (selectedSlot == 4) {
            g.drawRect(centerX - 18, centerY - 17, radius, radius);
        } else {
            g.drawRect(centerX - 18 + slotOffsets[frame][selectedSlot][0], centerY - 17 + slotOffsets[frame][selectedSlot][1], radius, radius);
        }
        if (tip != null) {
            tip.paint(g);
        }
        // Advances the layout frame once per paint until the last frame is reached.
        if (frame < slotOffsets.length - 1) {
            frame++;
        }
    }

    private void refreshTip() {
        if (selectedSlot < 0 || selectedSlot > 4) {
            return;
        }
        String text = null;
        int[] colors = new int[1];
        short[] size = new short[2];
        // The centre slot always gets its fixed label and colour; a skill uses its name, and a
        // second colour when it is not visible.
        if (selectedSlot == 4) {
            text = "攻击";
            colors[0] = 0xffff;
        } else {
            SpriteData sprite = slots[selectedSlot];
            text = sprite.name;

            if (sprite.visible) {
                colors[0] = 0xffff;
            } else {
                colors[0] = 0xff0000;
            }
        }
        // The box adds 18 pixels of width and 8 of height around the text.
        size[0] = (short) (TextUtil.font.stringWidth(text) + 18);
        size[1] = (short) (TextUtil.font.getHeight() + 8);
        int nx, ny;
        nx = centerX + 19 + slotOffsets[frame][selectedSlot][0];
        ny = centerY - 11 + slotOffsets[frame][selectedSlot][1];
        if (nx + size[0] >= GameConfig.screenWidth) {
            nx = GameConfig.screenWidth - size[0];
        }
        if (ny + size[1] >= GameConfig.screenHeight - radius) {
            ny = GameConfig.screenHeight - radius - size[1];
        }
        // A new view replaces the old tip each time.
        tip = new RichTextView(null, (short) nx, (short) ny, size[0], size[1], true, true);
        tip.appendColoredText(text, colors[0]);
    }

    @Override
    public final void onPacket(PacketReader reader) {
        // Reply to the request sent in onKey: the index is read before the status, and a non-zero
        // status shows the string that follows.
        if (reader.getMsgType() == 0x4905) {
            MapScene.hideMessage();
            int index = reader.readInt();
            if (reader.getStatus() == 0) {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i].index == index) {
                        slots[i].visible = true;
                        // If the slot that was just made visible is still selected, confirming it
                        // now goes through, and the menu closes.
                        if (selectedSlot == i) {
                            onKey(5);
                            return;
                        }
                        return;
                    }
                }
            } else {
                PanelRegistry.getCanvas().showMessage(reader.readString());
            }
        }
    }

    @Override
    public final void onPause() {
    }
}
