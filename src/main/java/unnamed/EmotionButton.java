/*
 * Shows one emotion icon in a page cell and, when a press starts inside the cell, posts that
 * emotion's tag to the chat panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmotionButton extends PageCell {
    
	private int emotionId;
    private MenuPanel chatSink;

    public EmotionButton(int emotionId, MenuPanel panel) {
        this.emotionId = emotionId;
        this.chatSink = panel;
    }

    @Override
	public final void paintPage(Graphics g, Rect rect) {
        // The icon is centred horizontally and placed 10 pixels below the vertical centre of the
        // cell.
        PanelRegistry.drawTab(g, emotionId, rect.getX() + rect.getW() / 2, rect.getY() + rect.getH() / 2 + 10);
        if(active) {
            UiHelper.drawSelectionCornersSized(g, rect.getX(), rect.getY(), rect.getW(), rect.getH());
        }

    }

    @Override
	public final boolean handleEvent(PointerState s, RectHitArea rect, PageScreen s2) {

        // Only a press whose start point lies inside the cell is handled. When the cell is ready,
        // emotion id 3 sends "<e3>"; otherwise the listener is notified. Either way the event is
        // consumed.
        if(s.pressed) {
            if(!rect.contains(s.startPos[0], s.startPos[1])) {
                return false;
            }
            if(isReady()) {
                if(chatSink != null) {
                    chatSink.onMessage("<e" + emotionId + ">");
                }
            } else {
                notifyListener();
            }
            return true;
        }

        return false;
    }
    
}
