/*
 * Holds a list of action blocks built from message 23040 and draws only the first block whose
 * conditions match the current menu state; message 23041 discards them. For each block the packet
 * gives a condition id list, an optional excluded id list and a list of actions, each with numeric
 * fields and a text label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardPanel extends MenuScreen {
    private ActionBlock[] panels;

    public final void draw(Graphics g) {
        if (panels == null) {
            return;
        }
        for (int i = 0; i < panels.length; i++) {
            // drawIfMatched returns true once it has drawn, so an earlier block takes priority
            // over any later block that also matches.
            if (panels[i].drawIfMatched(g, currentState)) {
                return;
            }
        }
    }

    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 23040:
                // Clearing first turns off the highlight and the HUD selection left over from the
                // previous set before the new blocks are parsed.
                reset();
                byte panelCount = packet.readByte();
                // The block count is a signed byte, so a value above 127 arrives negative and the
                // array allocation throws.
                panels = new ActionBlock[panelCount];
                for (int panelIndex = 0; panelIndex < panelCount; panelIndex++) {
                    panels[panelIndex] = new ActionBlock();
                    byte conditionCount = packet.readByte();
                    int[] conditions = new int[conditionCount];
                    int conditionIndex;
                    for (conditionIndex = 0; conditionIndex < conditionCount; conditionIndex++) {
                        conditions[conditionIndex] = packet.readInt();
                    }
                    panels[panelIndex].setConditions(conditions);
                    byte excludeCount = packet.readByte();
                    // When the count is zero no excluded array is set, and the block keeps
                    // whatever default it starts with.
                    if (excludeCount > 0) {
                        int[] excluded = new int[excludeCount];
                        for (conditionIndex = 0; conditionIndex < excludeCount; conditionIndex++) {
                            excluded[conditionIndex] = packet.readInt();
                        }
                        panels[panelIndex].setExcludedIds(excluded);
                    }
                    byte actionCount = packet.readByte();
                    // Each action row holds four ints read in wire order: a byte widened to int,
                    // two ints, then (after the label string, stored in the parallel text array) a
                    // final int in slot 3.
                    int[][] actions = new int[actionCount][4];
                    String[] actionText = new String[actionCount];
                    for (conditionIndex = 0; conditionIndex < actionCount; conditionIndex++) {
                        actions[conditionIndex][0] = packet.readByte();
                        actions[conditionIndex][1] = packet.readInt();
                        actions[conditionIndex][2] = packet.readInt();
                        actionText[conditionIndex] = packet.readString();
                        actions[conditionIndex][3] = packet.readInt();
                    }
                    panels[panelIndex].setActions(actions);
                    panels[panelIndex].setTexts(actionText);
                }
                break;
            case 23041:
                reset();
                break;
        }
    }

    public final void onKey(int keyCode) {
    }

    public final void onPause() {
    }

    public final void reload() {
    }

    /**
     * Setting panels to null makes draw return immediately until the next 23040 message.
     */
    private void reset() {
        panels = null;
        UiHelper.highlightEnabled = false;
        HudOverlay.clearSelection();
    }
}
