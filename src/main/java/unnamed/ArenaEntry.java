/*
 * Holds one arena choice decoded from a server packet: an id, a display name, an optional fill
 * colour and a description, plus the rectangle where the description is drawn. decode builds the
 * entry and also stores a description shortened to fit that rectangle. paintPage draws a framed
 * button with the name centred, and inside the rectangle shows either the full description
 * scrolling (while active) or the shortened copy. Key code 5 or a tap that starts and ends inside
 * the hit area sends the entry id to the server and shows the waiting indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArenaEntry extends PageCell {
    private Rect bounds;
    /**
     * Fill colour used when the packet's colour string is null or blank.
     */
    private int color = 4426714;
    private String description;
    private int scrollOffset;
    private short entryId;
    private String name;
    private String shortDescription;
    private boolean touched;

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * Fields are read in the fixed wire order short id, name, colour string, description, so this
     * order must match the sender. The colour is parsed as base 16, and text that is not hex
     * throws NumberFormatException.
     */
    public static ArenaEntry decode(PacketReader reader, boolean flag, Rect bounds2) {
        ArenaEntry entry = new ArenaEntry();
        entry.entryId = reader.readShort();
        entry.name = reader.readString();
        String tmp = reader.readString();
        if (tmp != null && tmp.trim().length() > 0) {
            entry.color = Integer.parseInt(tmp, 16);
        }
        entry.description = reader.readString();
        entry.bounds = bounds2;
        entry.shortDescription = entry.description;
        if (entry.bounds != null) {
            // Subtracting 20 leaves room for the "<" marker and the 15 px text indent that
            // paintPage draws inside the same rectangle.
            entry.shortDescription = UiHelper.truncateText(entry.shortDescription, entry.bounds.getW() - 20);
        }
        return entry;
    }

    public final void paintPage(Graphics g, Rect r) {
        int backgroundColor = 7434866;
        int backgroundColor2 = 775422;
        int fillColor = this.color;
        if (this.active) {
            MapScreen4.drawBevelFrame(g, r.getX(), r.getY(), r.getW(), r.getH(), 0, backgroundColor, fillColor, backgroundColor2, 0);
        } else {
            MapScreen4.drawFrame(g, r.getX(), r.getY(), r.getW(), r.getH(), 0, backgroundColor, fillColor);
        }
        g.setColor(16777215);
        String name2 = this.name;
        // Only the exact name "P战斗" is swapped for "PVP战斗"; every other name is drawn unchanged.
        if (this.name.equals("P战斗")) {
            name2 = "PVP战斗";
        }
        // Anchor 20 is TOP|LEFT, so centring is done by hand: with r at x=10, w=100 and a 40 px
        // wide name, x = 10 + 50 - 20 = 40.
        g.drawString(name2, (r.getX() + (r.getW() / 2)) - (g.getFont().stringWidth(name2) / 2), (r.getY() + (r.getH() / 2)) - (g.getFont().getHeight() / 2), 20);
        if (this.bounds != null) {
            g.drawRect(this.bounds.getX(), this.bounds.getY(), this.bounds.getW(), this.bounds.getH());
            g.drawString("<", this.bounds.getX() + 2, r.getY(), 20);
            if (this.active) {
                // scrollOffset is carried from frame to frame so the label keeps moving, and it is
                // reset to 0 while inactive so scrolling restarts from the beginning.
                this.scrollOffset = UiHelper.drawScrollingLabel(g, this.description, this.bounds.getX() + 15, r.getY(), this.bounds.getW() - 20, 15198183, this.scrollOffset, true, false);
            } else {
                this.scrollOffset = 0;
                g.drawString(this.shortDescription, this.bounds.getX() + 15, r.getY(), 20);
            }
        }
        // Restores the full-screen clip, since the scrolling label helper may have narrowed it.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == 5) {
            NetSender.sendSelectEntry(this.entryId);
            PanelRegistry.getCanvas().showWaiting();
        }
        return super.handleKey(keyCode);
    }

    public final short getEntryId() {
        return this.entryId;
    }

    /**
     * touched is set only when a press starts inside the hit area, and move or tap events are
     * ignored until then. The method returns true for every event of a gesture owned by this
     * entry. A tap sends the selection only if holdPos is still inside the area, and touched is
     * cleared on every tap.
     */
    public final boolean handleEvent(PointerState event, RectHitArea hitArea, PageScreen page) {
        if (event.pressed) {
            this.touched = false;
            if (hitArea.contains(event.startPos[0], event.startPos[1])) {
                this.touched = true;
                notifyListener();
            }
        }
        if (!this.touched) {
            return false;
        }
        if (event.moved && hitArea.contains(event.currentPos[0], event.currentPos[1])) {
            notifyListener();
        }
        if (event.tapped) {
            if (hitArea.contains(event.holdPos[0], event.holdPos[1])) {
                NetSender.sendSelectEntry(this.entryId);
                PanelRegistry.getCanvas().showWaiting();
            }
            this.touched = false;
        }
        return true;
    }
}
