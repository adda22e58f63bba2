/*
 * Collects rectangles from a map layout and answers hit tests and simple pointer-gesture checks.
 * The constructors render the map with no Graphics and this object as the callback. Each
 * drawItemExt call of the matching kind adds a six-int row, and buildRegions then freezes the rows
 * into the regions array. recordSample and directionOf keep separate state of their own: a
 * three-sample ring and the last direction returned.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HitRegionMap implements ItemRenderer {
    private MapRenderer resourceMap;
    private StatValues layout;
    private int offsetX;
    private int offsetY;
    /**
     * values[0] must equal this for an item to become a region; the no-argument constructor sets
     * -1 and builds no regions.
     */
    private int targetKind;
    private Vector regionList;
    /**
     * Each row holds values[1], values[2], x, y, width and height; whether the first entry is 0
     * decides whether regionAt or containsPoint looks at the row.
     */
    private int[][] regions;
    private int historyIndex;
    /**
     * The last three samples, with -1 meaning empty; historyIndex is the next slot to be written.
     */
    private int[] history = {-1, -1, -1};
    private int tolerance = 10;
    private int lastDirection;

    public HitRegionMap() {
        targetKind = -1;
    }

    public HitRegionMap(MapRenderer resourceMap, int kind, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.targetKind = kind;
        this.resourceMap = resourceMap;
        layout = new StatValues();
        buildRegions();
    }

    /**
     * The two trailing coordinates are unused: offsets stay 0, and the caller's layout is rendered
     * instead of a new one.
     */
    public HitRegionMap(MapRenderer resourceMap, StatValues layout, int kind, int ignoredX, int ignoredY) {
        offsetX = 0;
        offsetY = 0;
        this.targetKind = kind;
        this.resourceMap = resourceMap;
        this.layout = layout;
        buildRegions();
    }

    private void buildRegions() {
        regionList = new Vector();
        // A null Graphics here only drives the drawItemExt callbacks that fill regionList.
        resourceMap.render(null, this, layout);
        regions = new int[regionList.size()][6];
        for (int index = 0; index < regions.length; index++) {
            regions[index] = (int[]) regionList.elementAt(index);
        }
        regionList = null;
    }

    /**
     * Returns the first row with a nonzero first entry whose interior holds the point, or null if
     * none does. Edges miss, so with x=10 and width=20 only x from 11 to 29 hits.
     */
    public final int[] regionAt(int x, int y) {
        for (int index = 0; index < regions.length; index++) {
            if (regions[index][0] != 0) {
                int rx = regions[index][2];
                int ry = regions[index][3];
                int rw = regions[index][4];
                int rh = regions[index][5];
                if (x > rx && x < rx + rw && y > ry && y < ry + rh) {
                    return regions[index];
                }
            }
        }
        return null;
    }

    /**
     * Tests the point only against the first row whose first entry is 0, using the same strict
     * edges as regionAt. The loop reads row 0 before checking the length, so at least one region
     * must exist.
     */
    public final boolean containsPoint(int x, int y) {
        int index = 0;
        do {
            if (regions[index][0] == 0) {
                int rx = regions[index][2];
                int ry = regions[index][3];
                int rw = regions[index][4];
                int rh = regions[index][5];
                if (x <= rx || x >= rx + rw || y <= ry || y >= ry + rh) {
                    return false;
                }
                return true;
            }
            index++;
        } while (index < regions.length);
        return false;
    }

    public final void drawItemExt(Graphics graphics, short left, short top, short padX, short padY, short width, short height, int[] values) {
        int x = left + padX + offsetX;
        int y = top + padY + offsetY;
        short rw = width;
        short rh = height;
        if (values[0] == targetKind) {
            int[] region = new int[6];
            region[0] = values[1];
            region[1] = values[2];
            region[2] = (int) x;
            region[3] = (int) y;
            region[4] = rw;
            region[5] = rh;
            regionList.addElement(region);
        }
    }

    /**
     * Stores the sample, then checks that the current sample is within tolerance 10 of the
     * previous one, and the previous within 10 of the one before. For example 100, 105, 112
     * returns true, while 100, 105, 120 returns false.
     */
    public final boolean recordSample(int sample) {
        this.history[(int) this.historyIndex] = sample;
        int current = this.historyIndex;
        int prev = (this.historyIndex - 1 < 0 ? this.history.length - 1 : this.historyIndex - 1);
        int prev2 = (prev - 1 < 0 ? this.history.length - 1 : prev - 1);
        this.historyIndex = this.historyIndex >= this.history.length - 1 ? 0 : this.historyIndex + 1;
        if (this.history[current] >= this.history[prev] - this.tolerance && this.history[current] <= this.history[prev] + this.tolerance && this.history[prev] >= this.history[prev2] - this.tolerance && this.history[prev] <= this.history[prev2] + this.tolerance) {
            return true;
        }
        return false;
    }

    /**
     * Clears the samples but keeps historyIndex, so writing resumes at the same slot.
     */
    public final void resetHistory() {
        this.history[0] = -1;
        this.history[1] = -1;
        this.history[2] = -1;
    }

    /**
     * Returns -1 if any coordinate is negative, and repeats the last answer when both distances
     * are under 15. Otherwise the larger axis wins, with ties going vertical: y less than ty gives
     * 2, greater gives 0; x less than tx gives 3, greater gives 1. Example: (10,50) against
     * (20,10) has dx 10 and dy 40, so the result is 0.
     */
    public final int directionOf(int x, int y, int tx, int ty) {
        int direction = -1;
        if (x >= 0 && y >= 0 && tx >= 0 && ty >= 0) {
            int dx = x - tx < 0 ? tx - x : x - tx;
            int dy = y - ty < 0 ? ty - y : y - ty;
            if (dx < 15 && dy < 15) {
                int dir;
                return dir = this.lastDirection;
            } else {
                if (dx - dy <= 0) {
                    if (y - ty < 0) {
                        direction = 2;
                    } else if (y - ty > 0) {
                        direction = 0;
                    }
                } else if (dx - dy > 0) {
                    if (x - tx < 0) {
                        direction = 3;
                    } else if (x - tx > 0) {
                        direction = 1;
                    }
                }
                this.lastDirection = direction;
                return direction;
            }
        }
        return -1;
    }

    public final void drawItem(Graphics graphics, short x, short y, short w, short height, int[] values) {
    }

    public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short w,
            short height, short marginX, short marginY, int lineGap, int lineCount, int textColor,
            int shadowColor, int[] values) {
    }
}
