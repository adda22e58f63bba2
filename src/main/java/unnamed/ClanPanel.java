/*
 * Renders a clan information panel for a MapRenderer layout and handles its touches. The layout
 * calls the three draw callbacks with a state array: element 0 picks the element kind and element
 * 1 a sub-part. The member field supplies every piece of clan data, and painting does nothing for
 * those parts while it is null. The description list, its scroll bar and the join button are
 * created lazily on first paint, so touch handling only reaches what painting has built. The
 * scroll bar reports back through the ProgressListener methods, which move the list's first
 * visible line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClanPanel implements ItemRenderer, ProgressListener {
    private ScrollableMenu drawer;
    MapRenderer loader;
    StatValues scriptState;
    ScrollTextList textScroller;
    ClanMember member;
    private ImageButton joinButton;
    private ActionListener host;
    private ScrollBar scrollBar;
    
    /**
     * Stores the layout loader, the drawer that case 5 of drawItem paints, and the listener that
     * is handed to the join button; scriptState is created with mode 1.
     */
    ClanPanel(MapRenderer loader, ScrollableMenu drawer, ActionListener host) {
        final String[] grades = {"F", "E", "D", "C", "B", "A", "S"};
        this.loader = loader;
        this.scriptState = new StatValues();
        this.scriptState.mode = 1;
        this.drawer = drawer;
        this.host = host;
    }
    
    /**
     * Dispatches on s[0] as the element kind. Each branch places its element at x + w, y + h.
     * Kinds 3 and 6 draw nothing until member is set.
     */
    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] s) {

        switch(s[0]) {
        	case 1:
                if(s[1] == 0) {
                    UiHelper.drawIcon(g, x + w, y + h);
                }
                return;
            case 2:
                g.drawImage(ImageBank.getXianImage(), x + w, y + h, 17);
                return;
            case 3:
                if(member == null) {
                    return;
                }
                if(s[1] == 0) {
                    g.setColor(0xFFFFFF);
                    // Centres the name on the point: with a string 60 pixels wide and a font 16
                    // high, the text starts 30 pixels left of and 8 pixels above x + w, y + h.
                    g.drawString(member.getName(), x + w - (g.getFont().stringWidth(member.getName()) >> 1), y + h - (g.getFont().getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                    return;
                }
                if (member.getDescription() != null)
                    if(s[1] == 1) {
                        g.setColor(0xFFFFFF);
                    }
                return;
            case 4:
                int th = g.getFont().getHeight();
                switch(s[1]) {
                    case 0:
                        return;
                    case 1:
                        return;
                    default:
                        return;
                }
            case 5:
                drawer.draw(g, (short)(x + w), (short)(y + h), (short)0);
                return;
            case 6:
            	// The join button is shown only when a member is set and the player has no legion.
            	// It is built once, at the position of the first paint, so a later change of
            	// position does not move it.
            	if (member != null)
            	if(!GameContext.getInstance().hasLegion()) {
                if(this.joinButton == null) {
                    this.joinButton = new ImageButton("申请加入", x + w, y + h,(byte) 1);
                    this.joinButton.setListener(this.host);
                }
                this.joinButton.paint(g);
            }
            return;
        }
        
    }

    /**
     * Only kind 1 draws anything. Sub-parts 0 to 2 draw the label centred, 3 appends the member
     * level with the 级 suffix, and 4 appends a count such as "12 / 30". Each value starts right
     * after the label's pixel width.
     */
    public final void drawTextBlock(Graphics g, String[] args, short x, short y, short w, short h, short halign, short valign, int style, int arcWidth, int arcHeight, int align, int[] state) {

        switch(state[0]) {
        	case 1:
                switch(state[1]) {
                    case 0:
                    case 1:
                    case 2:
                        UiHelper.drawTextWithAlign(g, args[0], x + w, y + h, 4, 0);
                        return;
                    case 3:
                        g.setColor(0xFFFFFF);
                        g.drawString(args[0], x + w, y + h, Graphics.LEFT | Graphics.TOP);
                        if(member != null) {
                            g.drawString(member.getLevel() + "级", x + w + g.getFont().stringWidth(args[0]), y + h ,Graphics.LEFT | Graphics.TOP);
                        }
                        return;
                    case 4:
                        g.setColor(0xFFFFFF);
                        g.drawString(args[0], x + w, y + h, Graphics.LEFT | Graphics.TOP);
                        if(member != null) {
                            g.drawString(Integer.toString(member.getMemberCount()) + " / " + member.getMemberLimit(), x + w + g.getFont().stringWidth(args[0]), y + h, Graphics.LEFT | Graphics.TOP);
                        }
                        return;
                }
                return;
        }
        
    }

    /**
     * Kind 1 draws a frame in one of two styles, kind 2 a horizontal track, kind 3 sub-part 1 the
     * description list, and kind 4 the scroll bar. Here as3 and as31 are the width and height of
     * the area.
     */
    public final void drawItemExt(Graphics g, short x, short y, short w, short h, short as3, short as31, int[] state) {

        if(state[0] == 1) {
            if(state[1] == 0) {
                UiHelper.drawFrame(g, x + w, y + h, as3, as31, 0);
                return;
            }
            if(state[1] == 1) {
                UiHelper.drawFrame(g, x + w, y + h, as3, as31, 1);
            }
        } else if(state[0] == 2) {
            UiHelper.drawHorizontalTrack(g, x + w, y + h, as3);
            return;
        } else if(state[0] == 3) {
            if(state[1] == 1) {
                if(member == null) {
                    return;
                }
                // The list is built only while textScroller is null, so a later change of member
                // keeps the old wrapped lines until the field is cleared.
                if(textScroller == null) {
                    // The visible row count is the area height divided by the font height, for
                    // example 60 / 15 = 4 rows.
                    int v = as31 / g.getFont().getHeight();
                    int textColor = 0xFFFFFF;
                    String[] lines = TextUtil.wrapText(member.getDescription(), g.getFont(), as3, false);
                    textScroller = new ScrollTextList(lines, (short)(w + x), (short)(h + y), as3, as31, textColor, (byte)v);
                    // Set to -1, which is outside every row index.
                    textScroller.selectedIndex = -1;
                }
                textScroller.paintItems(g);
                return;
            }
        } else if(state[0] == 4) {
            // The bar appears only when the wrapped lines outnumber the visible rows. It therefore
            // needs the description to have been painted first.
            if(textScroller != null && textScroller.itemCount > textScroller.visibleCount) {
                if(scrollBar == null) {
                    scrollBar = new ScrollBar(this);
                }
                // Called on every paint with the current firstIndex, so the bar follows any
                // scrolling done by the callbacks below.
                scrollBar.setup(g, w + x, y + h, as31, textScroller.firstIndex, textScroller.itemCount, textScroller.visibleCount);
            }
        }
    }

    /**
     * The join button is consulted only while the player has no legion, and a hit on it consumes
     * the touch. Otherwise the touch always goes on to the scroll bar, and the method returns
     * false.
     */
    public final boolean handleTouch(PointerState s) {
        if (!GameContext.getInstance().hasLegion()) 
        if(joinButton != null && this.joinButton.handleTouch(s)) {
            return true;
        }
        // The scroll bar result is ignored, so a scroll touch still returns false.
        if(scrollBar != null) {
            scrollBar.handleInput(s);
        }
        return false;
    }

	/**
	 * Moves the first visible line by direction and clamps it into 0 to itemCount - visibleCount.
	 * With 10 lines, 4 visible and firstIndex 5, a step of +2 gives 7; since 4 + 7 >= 10, it is
	 * set back to 6. A step of -3 from 1 gives -2, which becomes 0.
	 */
	@Override
	public void onStep(int direction) {
        if(textScroller.items != null) {
            textScroller.firstIndex += direction;
            if(textScroller.firstIndex < 0) {
                 textScroller.firstIndex = 0;
                 return;
            }
            if(textScroller.visibleCount + textScroller.firstIndex >= textScroller.itemCount) {
            	textScroller.firstIndex = (byte)(textScroller.itemCount - textScroller.visibleCount);
            }
        }		
	}

	/**
	 * Scrolls down one line, but only while at least one line remains below the visible window.
	 */
	@Override
	public void onFail() {
        if(textScroller.items != null) {
            if(textScroller.visibleCount + textScroller.firstIndex < textScroller.items.length) {
            	textScroller.firstIndex += 1;
            }
        }	
	}

	/**
	 * Scrolls up one line unless the list already shows its first line.
	 */
	@Override
	public void onComplete() {
        if(textScroller.items != null) {
            if(textScroller.firstIndex > 0) {
            	textScroller.firstIndex -= 1;
            }
        }		
	}
    

}
