/*
 * Tracks and draws a battle's status from server packets: handlePacket fills the shared
 * ItemAttributes record (level, type, per-team values, millisecond countdown, kind) and the revive
 * and notice timers. tick runs the countdown and notice timer down by TextUtil.frameDelta, and
 * paint draws the two team score lines, the time text, any revive box and any notice. Type 3
 * battles also create a MoveState owner, which flag packets update and finishFlag resets;
 * drawTeamLine reads it for the marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleStatus {
    /**
     * Shared record: amount is a countdown in milliseconds, kind is the player's 1-based team, and
     * owner is only created for type 3.
     */
    private ItemAttributes battle = new ItemAttributes();
    /**
     * Revive countdown in milliseconds, reduced in paint rather than tick, so it only falls while
     * the revive box is being drawn.
     */
    private int reviveMs;
    private String notice;
    /**
     * Milliseconds left before notice is cleared; set to 3000 per notice packet.
     */
    private int noticeTimer;

    /**
     * Puts SpriteManager in mode 0 and empties both side sprite lists, so a new battle starts
     * without sprites left from earlier.
     */
    public BattleStatus() {
        SpriteManager.getInstance().setMode((byte) 0);
        SpriteManager.getInstance().sideZeroSprites.clear();
        SpriteManager.getInstance().sideOneSprites.clear();
    }

    public final void tick() {
        // While the countdown is non-negative it drops by one frame delta, and only then does the
        // notice timer run; once negative it is clamped back to 0.
        if (this.battle.getAmount() >= 0) {
            this.battle.setAmount(this.battle.getAmount() - TextUtil.frameDelta);
            if (this.notice != null) {
                this.noticeTimer -= TextUtil.frameDelta;
                if (this.noticeTimer <= 0) {
                    this.notice = null;
                }
            }
        } else {
            this.battle.setAmount(0);
        }
    }

    public final void paint(Graphics g) {
        if (this.battle != null) {
            // Width is measured on a sample line with level in both number slots, and that single
            // width is used for both team rows.
            int bw = g.getFont().stringWidth(new StringBuffer("\u6211:").append(this.battle.getLevel()).append("/").append(this.battle.getLevel()).toString());
            int off = 0;
            // Type 3 reserves room for the bracketed marker and shifts the team text right by that
            // width.
            if (this.battle.getType() == 3) {
                off = g.getFont().stringWidth("[\u65d7]");
                bw += off;
            }
            int bx = GameConfig.screenWidth - 60 - bw;
            int by = 123;
            UiHelper.drawTiledFill(g, bx, by, bw, g.getFont().getHeight());
            this.drawTeamLine(g, (byte)0, bx + off, by);
            by += g.getFont().getHeight();
            UiHelper.drawTiledFill(g, bx, by, bw, g.getFont().getHeight());
            this.drawTeamLine(g, (byte)1, bx + off, by);
            by += g.getFont().getHeight();
            // Type two draws the time under the team rows, plus the revive box while reviveMs is
            // positive; other types centre the time and a fixed title around two fifths of the
            // screen height, e.g. 128 on a 320-high screen.
            if (this.battle.isTypeTwo()) {
                String time = this.timeText();
                UiHelper.drawTiledFill(g, bx, by, g.getFont().stringWidth(this.timeText()), g.getFont().getHeight());
                UiHelper.drawShadowText(g, time, bx, by, 16711680, 0, 20);
                if (this.reviveMs > 0) {
                    this.drawRevive(g);
                    this.reviveMs -= TextUtil.frameDelta;
                }
            } else {
                String time = this.timeText();
                int bw2 = g.getFont().stringWidth(time);
                UiHelper.drawTiledFill(g, GameConfig.screenWidth / 2 - g.getFont().stringWidth(time) / 2, (GameConfig.screenHeight << 1) / 5 - g.getFont().getHeight(), bw2, g.getFont().getHeight());
                UiHelper.drawShadowText(g, time, GameConfig.screenWidth / 2, (GameConfig.screenHeight << 1) / 5, 16711680, 0, 33);
                String title = "\u6218\u573a\u5f00\u542f";
                int bw3 = g.getFont().stringWidth(title);
                UiHelper.drawTiledFill(g, GameConfig.screenWidth / 2 - g.getFont().stringWidth(title) / 2, (GameConfig.screenHeight << 1) / 5 - (g.getFont().getHeight() << 1), bw3, g.getFont().getHeight());
                UiHelper.drawShadowText(g, title, GameConfig.screenWidth / 2, (GameConfig.screenHeight << 1) / 5 - g.getFont().getHeight(), 16711680, 0, 33);
            }
        }
        if (this.notice != null) {
            String[] lines = TextUtil.wrapText(this.notice, g.getFont(), GameConfig.screenWidth >> 1);
            int cx = GameConfig.screenWidth >> 1;
            int startY = (GameConfig.screenHeight >> 1) - 30;
            // Resets the clip to the full screen, because drawRevive leaves it clipped to its box.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            for (int i = 0; i < lines.length; ++i) {
                UiHelper.drawShadowText(g, lines[i], cx, startY + g.getFont().getHeight() * i, 16711680, 0, 17);
            }
        }
    }

    public final void handlePacket(PacketReader p) {
        switch (p.getMsgType()) {
            case 23557: {
                this.battle.setLevel(p.readByte());
                this.battle.setType(p.readByte());
                // The countdown arrives in seconds and is stored in milliseconds, e.g. 30 becomes
                // 30000.
                this.battle.setAmount(p.readInt() * 1000);
                this.battle.setKind(p.readByte());
                if (this.battle.isTypeOne()) {
                    GameContext.getInstance().setInBattle(true);
                } else {
                    GameContext.getInstance().setInBattle(false);
                }
                // A fresh MoveState replaces any earlier owner only when the battle is type 3;
                // other types keep whatever owner was there.
                if (this.battle.getType() != 3) break;
                MoveState moveState = new MoveState();
                this.battle.owner = moveState;
                break;
            }
            case 23558: {
                byte index = p.readByte();
                short value = p.readShort();
                this.battle.setValueAt(index, value);
                break;
            }
            case 23559: {
                this.battle.setLevel(p.readShort());
                break;
            }
            case 23560: {
                // Switches to type 2 with a new countdown and clears the in-battle flag.
                this.battle.setType((byte) 2);
                this.battle.setAmount(p.readInt() * 1000);
                GameContext.getInstance().setInBattle(false);
                break;
            }
            case 23568: {
                byte type = p.readByte();
                short x = p.readShort();
                short y = p.readShort();
                byte extra = p.readByte();
                // Every field is read before the owner check, so the reader is consumed the same
                // way whether or not an owner exists.
                if (this.battle.owner == null) break;
                this.battle.owner.setState(type, x, y, extra);
                break;
            }
            case 23571: {
                int xSpread = p.readShort() * 1000;
                int hp = p.readInt();
                String name = p.readString();
                short x = p.readShort();
                short y = p.readShort();
                String extra = p.readString();
                if (this.battle.owner == null) break;
                this.battle.owner.setData(xSpread, hp, name, extra, x, y);
                break;
            }
            case 14086: {
                this.reviveMs = p.readInt() * 1000;
                break;
            }
            case 23574: {
                this.notice = p.readString();
                this.noticeTimer = 3000;
                break;
            }
        }
    }

    /**
     * Draws "label:value/level" for one team in its colour; in type 3 the marker is drawn for the
     * player's team when the owner is in mode one, and for the enemy when it is in mode two. Type
     * 3 is only set by the 23557 packet, which also creates the owner this line relies on.
     */
    private void drawTeamLine(Graphics g, byte team, int x, int y) {
        StringBuffer sb = new StringBuffer(String.valueOf(this.isMine(team) ? "\u6211" : "\u654c")).append(":");
        UiHelper.drawShadowText(g, sb.append(new StringBuffer(String.valueOf(this.battle.getValueAt((int) team))).append("/").append(this.battle.getLevel()).toString()).toString(), x, y, this.colorOf(team), 0, 20);
        if (this.battle.getType() == 3 && (this.isMine(team) && this.battle.owner.isModeOne() || !this.isMine(team) && this.battle.owner.isModeTwo())) {
            UiHelper.drawShadowText(g, "[\u65d7]", x, y, this.colorOf(team), 0, 24);
        }
    }

    public final boolean isMine(byte team) {
        // kind is 1-based, so kind 1 makes team 0 the player's and kind 2 makes team 1; kind 0
        // matches neither team.
        if (this.battle.getKind() - 1 == team) {
            return true;
        }
        return false;
    }

    private int colorOf(byte team) {
        if (this.isMine(team)) {
            return 41193;
        }
        return 16711680;
    }

    /**
     * From one minute up it shows whole minutes plus one, e.g. 90000 ms gives 1 + 1 = 2. Below
     * that it shows whole seconds, e.g. 59999 gives 59. Under 1000 ms it shows one of two fixed
     * texts, chosen by isTypeOne.
     */
    private String timeText() {
        int minutes;
        int limit = this.battle.getAmount();
        if ((minutes = limit / 60000) > 0) {
            return new StringBuffer(String.valueOf(minutes + 1)).append("\u5206\u949f").toString();
        }
        int seconds = limit / 1000;
        if (seconds <= 0) {
            if (this.battle.isTypeOne()) {
                return "\u6218\u6597\u5f00\u59cb";
            }
            return "\u6218\u6597\u7ed3\u675f";
        }
        if (this.battle.isTypeOne()) {
            return new StringBuffer("\u5269\u4f59").append(seconds).append("\u79d2").toString();
        }
        return new StringBuffer(String.valueOf(seconds)).append("\u79d2").toString();
    }

    private void drawRevive(Graphics g) {
        // Text is wrapped at 320 pixels inside a 340-wide box centred horizontally; subtraction
        // binds before the shift, so x is (screenWidth - 340) / 2.
        String[] wrapped = TextUtil.wrapText(new StringBuffer("\u590d\u6d3b\u5269\u4f59").append(this.reviveMs / 1000).append("\u79d2").toString(), TextUtil.font, 320, false);
        int boxW = 340;
        int x = GameConfig.screenWidth - boxW >> 1;
        int y = GameConfig.screenHeight - g.getFont().getHeight() * wrapped.length - 12 >> 1;
        int boxH = 22 + g.getFont().getHeight() * wrapped.length;
        // The middle band is tiled in rows counted by 26 from boxH - 20, each row mirrored to the
        // right half; the remainder becomes one shorter slice. E.g. a 16-pixel font with one line
        // gives boxH 38, so 18 / 26 = 0 full rows and an 18-high slice.
        for (int row = 0; row < (boxH - 20) / 26; ++row) {
            TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), ImageBank.getWImage(1).getHeight(), 0, x, y + 10 + ImageBank.getWImage(1).getHeight() * row, 20);
            TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), ImageBank.getWImage(1).getHeight(), 2, x + ImageBank.getWImage(1).getWidth(), y + 10 + ImageBank.getWImage(1).getHeight() * row, 20);
        }
        if ((boxH - 20) % 26 > 0) {
            TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), (boxH - 20) % 26, 0, x, y + 10 + ImageBank.getWImage(1).getHeight() * ((boxH - 20) / 26), 20);
            TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), (boxH - 20) % 26, 2, x + ImageBank.getWImage(1).getWidth(), y + 10 + ImageBank.getWImage(1).getHeight() * ((boxH - 20) / 26), 20);
        }
        // Image 0 supplies the top and bottom edges, each drawn twice with different transforms
        // for the left and right halves.
        TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 0, x, y, 20);
        TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 2, x + ImageBank.getWImage(0).getWidth(), y, 20);
        TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 1, x, y + boxH, 36);
        TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 3, x + ImageBank.getWImage(0).getWidth(), y + boxH, 36);
        // The clip stays set to the box after return; paint's notice step resets it.
        g.setClip(x, y, boxW, boxH);
        g.setColor(16777215);
        for (int i = 0; i < wrapped.length; ++i) {
            // Anchor 17 is HCENTER | TOP, so each line is centred at x + 170, half of the
            // 340-pixel box.
            g.drawString(wrapped[i], x + 170, y + 11 + g.getFont().getHeight() * i, 17);
        }
    }

    /**
     * Returns the live record, so callers share and can change the state this class draws.
     */
    public final ItemAttributes getBattle() {
        return this.battle;
    }

    /**
     * Only type 3 has an owner to reset; the finish message is sent after the reset.
     */
    public final void finishFlag() {
        if (this.battle.getType() == 3) {
            this.battle.owner.reset();
            NetSender.sendFinishFlag();
        }
    }
}
