/*
 * Decides whether a scripted block applies to the current session and, if it does, runs the
 * block's action rows against the shared SessionState and HudOverlay. All four setters must run
 * before drawIfMatched. conditionIds needs at least one entry, and textLines is read by the same
 * row index as actionRows. drawIfMatched first tests map depth (required or excluded), then the
 * grouped conditions, and only on a match walks the rows. Labels built along the way are cached in
 * textItems across calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ActionBlock {
    /**
     * Entry 0 is a required map depth when positive. Each later entry is compared whole against a
     * session value chosen by its hundreds digit.
     */
    private int[] conditionIds;
    private int[] excludedIds;
    private int[][] actionRows;
    private String[] textLines;
    /**
     * Lazily built labels, one slot per text line; setTexts discards them all by allocating a
     * fresh array.
     */
    private RichTextView[] textItems;

    final void setConditions(final int[] a) {
        this.conditionIds = a;
    }

    final void setExcludedIds(final int[] a) {
        this.excludedIds = a;
    }

    final void setActions(final int[][] a) {
        this.actionRows = a;
    }

    final void setTexts(final String[] a) {
        this.textLines = a;
        this.textItems = new RichTextView[this.textLines.length];
    }

    final boolean drawIfMatched(final Graphics graphics, final int n) {
        boolean matched = false;
        // Any break out of this labelled block leaves matched false, so the block does nothing and
        // returns false.
        check:
        {
            if (this.conditionIds[0] > 0) {
                if (SessionState.getInstance().currentMap == null) {
                    break check;
                }
                if (this.conditionIds[0] != SessionState.getInstance().currentMap.depth) {
                    break check;
                }
            } else if (this.excludedIds != null && SessionState.getInstance().currentMap != null) {
                // With no required depth, a current map depth listed in excludedIds rejects the
                // block. Without a current map, nothing is excluded.
                for (int i = 0; i < this.excludedIds.length; ++i) {
                    if (this.excludedIds[i] == SessionState.getInstance().currentMap.depth) {
                        break check;
                    }
                }
            }
            // each condition group (hundreds digit 2 to 5) is checked at most once
            final boolean[] seen = new boolean[4];
            int index = 1;
            while (true) {
                if (index >= this.conditionIds.length) {
                    matched = true;
                    break;
                }
                int group;
                // The whole value is compared, not just the remainder: 205 falls in group 2 (205 /
                // 100) and matches only when mapY is exactly 205. A repeated group, or a group
                // outside 2 to 5, drops to the final branch and fails the block.
                if ((group = this.conditionIds[index] / 100) == 2 && !seen[0]) {
                    seen[0] = true;
                    if (this.conditionIds[index] != SessionState.getInstance().mapY) {
                        break;
                    }
                } else if (group == 3 && !seen[1]) {
                    seen[1] = true;
                    if (this.conditionIds[index] != SessionState.getInstance().tileCount) {
                        break;
                    }
                } else if (group == 4 && !seen[2]) {
                    seen[2] = true;
                    if (this.conditionIds[index] != SessionState.getInstance().getChannel()) {
                        break;
                    }
                } else {
                    if (group != 5 || seen[3]) {
                        break;
                    }
                    seen[3] = true;
                    if (this.conditionIds[index] != SessionState.getInstance().mapX) {
                        break;
                    }
                }
                ++index;
            }
        }
        if (matched) {
            final Graphics g = graphics;
            // Highlight is reset on every matching call, so it ends up on only if a type 8 row
            // turns it on and no later type 9 row turns it off.
            UiHelper.highlightEnabled = false;
            for (int j = 0; j < this.actionRows.length; ++j) {
                final int actionType = this.actionRows[j][0];
                final int primaryArg = this.actionRows[j][1];
                final int secondaryArg = this.actionRows[j][2];
                final int extraArg = this.actionRows[j][3];
                if (actionType == 6) {
                    PanelRegistry.getCanvas().changeTo(0);
                } else if (actionType == 7) {
                    if (this.textLines[j] != null) {
                        // On the first matching call the label is only built; it is drawn from the
                        // next matching call onward.
                        if (this.textItems[j] == null) {
                            this.textItems[j] = HudOverlay.createLabel(secondaryArg, this.textLines[j]);
                        } else {
                            HudOverlay.drawCursorFor(g, (byte) primaryArg, (byte) secondaryArg, this.textItems[j]);
                        }
                    }
                } else if (actionType == 8) {
                    UiHelper.highlightEnabled = true;
                    SessionState.getInstance().mapFlags = primaryArg;
                } else if (actionType == 9) {
                    UiHelper.highlightEnabled = false;
                } else if (actionType == 10 && this.textLines[j] != null) {
                    // Type 10 draws on every call, building its label once when the text is
                    // non-empty. secondaryArg is lowered by one before the byte cast, so 3 becomes
                    // 2.
                    if (this.textItems[j] == null && !this.textLines[j].equals("")) {
                        this.textItems[j] = HudOverlay.createLabel(secondaryArg, this.textLines[j]);
                    }
                    HudOverlay.drawForSprite(g, primaryArg, (byte) (secondaryArg - 1), this.textItems[j], (byte) extraArg);
                }
            }
            // A match returns true even when there are no action rows.
            return true;
        }
        return false;
    }
}
