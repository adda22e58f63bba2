/*
 * Draws a column of eight shortcut slots at the right screen edge and handles touches on it; two
 * pages cover shortcut indices 0 to 15. drawBar paints the current page or slides in the other
 * one, places the two picker menus beside a tapped empty slot, advances slot effects and counts
 * down the highlight. onTouches and onTouch lock a pointer pressed on a slot, flip the page on a
 * swipe, and on a tap select the slot and ask the game control to use it. The page lives in
 * BarConfig.pageIndex, shared with other code, and getInstance returns the single instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionBar implements ItemRenderer, ActionListener {
    private static ActionBar instance;
    private byte slotWidth;
    private byte slotHeight;
    private Image slotImage;
    private Image selectImage;
    private short slotX;
    private byte slotY;
    private byte slotGap;
    private Rect clipArea;
    private boolean scrolling;
    /**
     * Distance in pixels a page slides; set to the clip width, which is slotWidth + 6.
     */
    private short scrollRange;
    /**
     * Pixels added to scrollOffset per drawBar call; startScroll sets it to minus half of
     * scrollRange.
     */
    private short scrollSpeed;
    private short scrollOffset;
    /**
     * Shortcut index the picker menus are attached to, or -1 when closed; itemMenu and skillMenu
     * are non-null exactly when this is not -1.
     */
    private byte menuIndex;
    private TextSprite itemMenu;
    private TextSprite skillMenu;
    /**
     * Counted down by TextUtil.frameDelta in each drawBar; reaching zero or below drops the
     * highlight.
     */
    private short hideTimer;
    /**
     * Shortcut index (0 to 15) drawn with the selection frame, or -1 for none.
     */
    private byte selectedSlot = -1;
    /**
     * getPhase values of the pointers held by the slots, the item menu and the skill menu, each -1
     * when none.
     */
    private byte touchSlot = -1;
    private byte itemTouchSlot = -1;
    private byte skillTouchSlot = -1;
    /**
     * Set by any pointer movement after a press on a slot, so the release counts as a drag rather
     * than a tap.
     */
    private boolean dragging;
    /**
     * Armed by a press on a slot and cleared after the first swipe flip, so one long drag flips
     * the page only once.
     */
    private boolean moved;

    private ActionBar() {
        slotImage = ImageBank.getTouchPointImage(4);
        selectImage = ImageBank.getTouchPointImage(24);
        slotWidth = (byte) slotImage.getWidth();
        slotHeight = (byte) slotImage.getHeight();
        // Eight slots share the height left after a 6-pixel margin, with seven gaps between them:
        // screenHeight 320 and slotHeight 37 give gap (320-6-296)/7 = 2, totalHeight 8*39-2 = 310
        // and slotY (320-6-310)/2 = 2. Both are stored as bytes, so they only hold results up to
        // 127.
        slotGap = (byte) ((GameConfig.screenHeight - 6 - 8 * slotHeight) / 7);
        int totalHeight = 8 * (slotHeight + slotGap) - slotGap;
        slotY = (byte) ((GameConfig.screenHeight - 6 - totalHeight) / 2);
        // Right-aligned with a 6-pixel margin; the clip then runs from slotX to the screen edge.
        slotX = (short) (GameConfig.screenWidth - slotWidth - 6);
        clipArea = new Rect(slotX, slotY, GameConfig.screenWidth - slotX, totalHeight);
        scrolling = false;
        // A slide moves a page by the full clip width, so the incoming page starts just outside
        // the clip.
        scrollRange = clipArea.getW();
        setSelectedSlot((byte) -1);
        openMenus((byte) -1);
    }

    public static ActionBar getInstance() {
        if (instance == null) {
            instance = new ActionBar();
        }
        return instance;
    }

    public void drawBar(Graphics graphics) {
        // All slot drawing is kept inside the bar's column.
        graphics.setClip(clipArea.getX(), clipArea.getY(), clipArea.getW(), clipArea.getH());
        // Only the incoming page is painted during a slide. With scrollRange 40 the speed is -20:
        // the first call draws it at +40, just outside the clip, and moves the offset to -20; the
        // second draws it at +20 and reaches -40, which ends the scroll and advances pageIndex,
        // wrapping 1 back to 0; the next call draws that page at rest.
        if (scrolling) {
            // while sliding, the next page is drawn shifted by the scroll offset
            drawSlots(graphics, (byte) ((BarConfig.pageIndex == 0 ? 1 : 0)), scrollOffset > 0 ? scrollOffset - scrollRange : scrollOffset + scrollRange, 0);
            scrollOffset += scrollSpeed;
            if (Math.abs(scrollOffset) >= scrollRange) {
                stopScroll();
                if(++BarConfig.pageIndex >= 2) {
                    BarConfig.pageIndex = 0;
                }
            }
        } else {
            drawSlots(graphics, BarConfig.pageIndex, 0, 0);
        }
        // The menus are drawn left of the bar, so the clip is widened to the whole screen first.
        if (menuIndex >= 0) {
            Graphics menuGraphics = graphics;
            ActionBar bar = this;
            menuGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // menuIndex is a shortcut index, so % 8 gives its row on the page; centerY is the
            // vertical middle of that slot.
            int row = bar.menuIndex % 8;
            int centerY = bar.slotY + row * (bar.slotHeight + bar.slotGap) + bar.slotHeight / 2;
            int menuX = bar.clipArea.getX() - bar.itemMenu.getWidth() - 2;
            int itemY;
            // The item menu sits just above the slot's middle, 2 pixels left of the bar, and is
            // clamped to the top edge.
            if ((itemY = centerY - 2 - bar.itemMenu.getHeight()) < 0) {
                itemY = 0;
            }
            bar.itemMenu.paintAt(menuGraphics, menuX, itemY);
            int skillY;
            // The skill menu goes below it at itemY + 4 + its own height, and is pulled up if it
            // would run past the screen bottom.
            if ((skillY = itemY + 4 + bar.skillMenu.getHeight()) > GameConfig.screenHeight) {
                skillY = GameConfig.screenHeight - bar.skillMenu.getHeight();
            }
            bar.skillMenu.paintAt(menuGraphics, menuX, skillY);
        }
        // Effects are drawn in drawSlots before this loop advances them; one that has shown its
        // last frame is removed instead of advanced, so it is not drawn again.
        int effectCount = GameContext.getInstance().slotEffects.length;
        for (int i = 0; i < effectCount; ++i) {
            if (GameContext.getInstance().slotEffects[i] != null) {
                if (GameContext.getInstance().slotEffects[i].isLastFrame()) {
                    GameContext.getInstance().slotEffects[i] = null;
                } else {
                    GameContext.getInstance().slotEffects[i].advanceFrame();
                }
            }
        }
        ActionBar bar = this;
        // A tap's highlight lasts 1500 units of TextUtil.frameDelta, after which the selection is
        // cleared.
        if (bar.hideTimer > 0) {
            bar.hideTimer -= TextUtil.frameDelta;
            if (bar.hideTimer <= 0) {
                bar.setSelectedSlot((byte) -1);
            }
        }

    }

    /**
     * Paints one page of eight slots shifted by offsetX; pageIndex picks the block of eight
     * shortcut indices (page 1, slot 3 is index 11). Each slot gets its background, its shortcut
     * icon, a cooldown or disabled overlay, the selection frame and any running slot effect.
     */
    private void drawSlots(Graphics graphics, short pageIndex, int offsetX, int offsetY) {
        for (int slot = 0; slot < 8; ++slot) {
            int x = slotX + offsetX;
            int y = slotY + slot * (slotHeight + slotGap);
            int index = slot + (pageIndex << 3);
            Graphics canvas = graphics;
            ActionBar bar = this;
            canvas.setClip(bar.clipArea.getX(), bar.clipArea.getY(), bar.clipArea.getW(), bar.clipArea.getH());
            canvas.drawImage(bar.slotImage, x, y, 20);
            ShortcutEntry slotItem = GameContext.getInstance().getShortcut(index);
            // Icon and overlays sit 2 pixels inside the slot background; the selection frame below
            // undoes this offset.
            x += 2;
            y += 2;
            if (slotItem != null) {
                boolean enabled = slotItem.dirty;
                Image image = null;
                // priority 3 entries take a set image numbered zOrder - 1; all others use their
                // owner's image, leaving null when there is no owner.
                if (slotItem.priority != 3) {
                    if (slotItem.getOwner() != null) {
                        image = slotItem.getOwner().getImage();
                    }
                } else {
                    image = ImageBank.getSetImage(slotItem.zOrder - 1);
                }
                int total = 0;
                int done = 0;
                // Skill entries (priority 0) and Stats entries (priority 1 or 2) give total = posY
                // and done = posY - posX; other kinds keep both at 0 and show no progress.
                if (slotItem.priority == 0) {
                    done = (total = ((SkillSlot) slotItem).getPosY()) - ((SkillSlot) slotItem).getPosX();
                } else if (slotItem.priority == 1 || slotItem.priority == 2) {
                    done = (total = ((Stats) slotItem).getPosY()) - ((Stats) slotItem).getPosX();
                }
                if (image != null) {
                    canvas.drawImage(image, x, y, 20);
                    // While a page slides in, the overlay's left edge is clamped to the clip's
                    // left edge.
                    int clipX = x < bar.clipArea.getX() ? (int) bar.clipArea.getX() : x;
                    // A full overlay marks entries that are not dirty, skills blocked by
                    // restriction 2 or 3, hidden entries of any kind, and priority 1 entries
                    // blocked by restriction 4.
                    if (!enabled) {
                        UiHelper.drawTiledFill(canvas, clipX, y, 35, 37);
                    } else if (slotItem.priority == 0 && GameContext.getInstance().getRestrictions()[2]
                            || slotItem.priority == 0 && GameContext.getInstance().getRestrictions()[3] || !slotItem.isVisible()) {
                        UiHelper.drawTiledFill(canvas, clipX, y, 35, 37);
                    } else if (slotItem.priority == 1 && GameContext.getInstance().getRestrictions()[4]) {
                        UiHelper.drawTiledFill(canvas, clipX, y, 35, 37);
                    } else if (done < total && total > 0) {
                        int filled = done * 37 / total;
                        UiHelper.drawTiledFill(canvas, clipX + filled, y, 35 - filled, 37);
                        int remaining;
                        // Long timers also show a single-digit count, hidden while sliding: total
                        // 6000 and done 2000 give (6000-2000-100)/1000+1 = 4; a count of 10 or
                        // more is not drawn.
                        if (total > 5000 && !bar.scrolling
                                && (remaining = (total - done - 100) / 1000 + 1) < 10) {
                            ImageBank.drawDamageNumber(canvas, remaining, (short) (x + bar.slotWidth / 5),
                                    (short) (y + bar.slotHeight / 5), (byte) 1, 0, 23, false);
                        }
                    }
                } else {
                    // An entry with no image still shows a placeholder icon.
                    canvas.drawImage(ImageBank.getUnknownBItemImage(), x, y, 20);
                }
            }
            canvas.setClip(bar.clipArea.getX(), bar.clipArea.getY(), bar.clipArea.getW(), bar.clipArea.getH());
            // selectedSlot is a shortcut index, so the frame follows the entry and only shows on
            // the page that holds it.
            if (index == bar.selectedSlot) {
                canvas.drawImage(bar.selectImage, x - 2, y - 2, 20);
            }
            // slotEffects is indexed by shortcut index, so it must hold at least 16 entries once
            // page 1 is drawn.
            if (GameContext.getInstance().slotEffects[index] != null) {
                GameContext.getInstance().slotEffects[index].setOffsetX((short) (x + bar.slotWidth / 5));
                GameContext.getInstance().slotEffects[index].setOffsetY((short) (y + bar.slotHeight / 5));
                GameContext.getInstance().slotEffects[index].draw(canvas, ImageBank.getStarImage(), AnimCache.getExpSprite(), 0, 0);
            }
        }
    }

    /**
     * Offers each pointer whose getPhase is not -1 to the bar and returns true only if every one
     * was taken. Unlocked pointers go through onTouch; a locked pointer is passed on only when its
     * getPhase value matches one of the three pointers the bar holds, and any other locked pointer
     * makes the result false.
     */
    public boolean onTouches(PointerState[] touches) {
        boolean handled = true;
        for (int i = 0; i < touches.length; ++i) {
            byte phase;
            if ((phase = touches[i].getPhase()) == -1) {
                continue;
            }
            if (!touches[i].isLocked()) {
                if (onTouch(touches[i])) {
                    continue;
                }
                handled = false;
                continue;
            }
            // a locked pointer that belongs to this bar is always consumed here
            if (phase == touchSlot || phase == itemTouchSlot || phase == skillTouchSlot) {
                onTouch(touches[i]);
                continue;
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Works only while StateFlags.isTempZero() holds. The slot column is served first: a press
     * there locks the pointer to the bar, a move marks a drag and may flip the page, and a release
     * on a slot selects and uses it. Pointers the slots don't own go to the open menus, and
     * anything left over closes the menus and returns false.
     */
    public boolean onTouch(PointerState touch) {
        if (!StateFlags.isTempZero()) {
            return false;
        }
        PointerState touchAlias = touch;
        ActionBar bar = this;
        if (touchAlias.pressed) {
            // Only startPos is tested, so a press counts for the bar when it begins inside the
            // column.
            if (bar.slotAt(touchAlias.startPos[0], touchAlias.startPos[1]) != -1) {
                bar.dragging = false;
                bar.moved = true;
                touchAlias.lock(true);
                bar.touchSlot = touchAlias.getPhase();
            }
        }
        int handled;
        if (touchAlias.isLocked()) {
            // A locked pointer owned elsewhere is not handled by the slots and goes on to the
            // menus.
            if (touchAlias.getPhase() != bar.touchSlot) {
                handled = 0;
            } else {
                // Any movement marks the gesture as a drag, so even a short move cancels the
                // selection on release.
                if (touchAlias.moved) {
                    bar.dragging = true;
                    if (bar.moved) {
                        int dx = touchAlias.startPos[0] - touchAlias.currentPos[0];
                        int dy = touchAlias.startPos[1] - touchAlias.currentPos[1];
                        // a swipe longer than 20 pixels flips the page
                        if (dx * dx + dy * dy > 400) {
                            bar.startScroll(false);
                            bar.openMenus((byte) -1);
                            bar.moved = false;
                        }

                    }
                }
                // On release without dragging, the slot at holdPos is selected, an empty one opens
                // the pickers beside it, and useItemSlot is called in both cases; ownership is
                // then given up whether or not a slot was picked.
                if (touchAlias.tapped) {
                    byte slot;
                    if (!bar.dragging && (slot = bar.slotAt(touchAlias.holdPos[0], touchAlias.holdPos[1])) != -1) {
                        byte picked = slot;
                        ActionBar target = bar;
                        if (picked != -1) {
                            target.setSelectedSlot((byte) picked);
                            if (GameContext.getInstance().getShortcut(picked) == null) {
                                target.openMenus(picked);
                            }
                            com.evrabex.king.Control.GameControl.getInstance().useItemSlot(true, picked);
                        }
                    }
                    bar.dragging = false;
                    bar.touchSlot = -1;
                }
                handled = 1;
            }
        } else {
            handled = 0;
        }
        if (handled != 0) {
            return true;
        }
        PointerState touch3 = touch;
        ActionBar menuBar = this;
        int handledItem;
        // A press accepted by a menu locks the pointer to that menu so later events come back
        // through onTouches; the release frees it.
        if (menuBar.menuIndex >= 0) {
            if (menuBar.itemMenu.handleTouch(touch3)) {
                if (touch3.pressed) {
                    menuBar.itemTouchSlot = touch3.getPhase();
                    touch3.lock(true);
                }
                if (touch3.tapped) {
                    menuBar.itemTouchSlot = -1;
                }
                handledItem = 1;
            } else if (menuBar.skillMenu.handleTouch(touch3)) {
                if (touch3.pressed) {
                    menuBar.skillTouchSlot = touch3.getPhase();
                    touch3.lock(true);
                }
                if (touch3.tapped) {
                    menuBar.skillTouchSlot = -1;
                }
                handledItem = 1;
            } else {
                // A press outside both open menus closes them but still counts as not handled.
                if (touch3.pressed) {
                    menuBar.openMenus((byte) -1);
                }
                handledItem = 0;
            }
        } else {
            handledItem = 0;
        }
        if (handledItem != 0) {
            return true;
        }
        // Every pointer event that neither the slots nor the menus took also closes the menus.
        openMenus((byte) -1);
        return false;
    }

    /**
     * Flips to the other page with the usual slide and closes the menus; moved is cleared so a
     * drag already under way cannot flip again.
     */
    public void reset() {
        startScroll(false);
        openMenus((byte) -1);
        moved = false;
    }

    /**
     * The negative speed slides the incoming page in from the right; drawBar ends the scroll and
     * switches the page once the offset reaches the clip width.
     */
    private void startScroll(boolean reverse) {
        scrolling = true;
        scrollSpeed = (short) -(scrollRange / 2);
    }

    /**
     * Leaves pageIndex unchanged; only drawBar advances it when a slide finishes.
     */
    private void stopScroll() {
        scrolling = false;
        scrollOffset = 0;
    }

    /**
     * Returns the shortcut index under a point in the bar, or -1 outside it. The row is y /
     * (slotHeight + slotGap) and page 1 adds 8: with a 39-pixel step, y = 100 on page 1 gives 2 +
     * 8 = 10.
     */
    public byte slotAt(int x, int y) {
        if (contains(x, y)) {
            return (byte) (y / (slotHeight + slotGap) + (BarConfig.pageIndex << 3));
        }
        return -1;
    }

    /**
     * Selecting starts the 1500 highlight countdown; -1 stops it.
     */
    private void setSelectedSlot(byte slot) {
        this.selectedSlot = slot;
        if (this.selectedSlot == -1) {
            hideTimer = 0;
        } else {
            hideTimer = 1500;
        }
    }

    /**
     * itemMenu is created with code 0 and skillMenu with 1, matching the two cases here; each
     * closes the menus and changes the map scene to 13 or 21. Other codes are ignored.
     */
    public void onAction(byte action) {
        if (action == 0) {
            openMenus((byte) -1);
            com.evrabex.king.Control.GameControl.getMapScene().changeTo(13);
            return;
        }
        if (action == 1) {
            openMenus((byte) -1);
            com.evrabex.king.Control.GameControl.getMapScene().changeTo(21);
            return;
        }
    }

    /**
     * Edges count as inside. No point is inside while StateFlags.isTempZero() is false.
     */
    public boolean contains(int x, int y) {
        if (StateFlags.isTempZero()) {
            if (x >= clipArea.getX() && x <= clipArea.getX() + clipArea.getW()) {
                if (y >= clipArea.getY() && y <= clipArea.getY() + clipArea.getH()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Jumps straight to page 1 or 0 without a slide and cancels any slide in progress.
     */
    public void setMode(boolean enabled) {
        BarConfig.pageIndex = (short) (enabled ? 1 : 0);
        stopScroll();
    }

    private void openMenus(byte selectedIndex) {
        // a slot index opens the two pickers beside that slot; -1 clears them
        menuIndex = selectedIndex;
        if (menuIndex != -1) {
            itemMenu = new TextSprite("\u9009\u62e9\u9053\u5177", (byte) 0);
            itemMenu.setListener(this);
            skillMenu = new TextSprite("\u9009\u62e9\u6280\u80fd", (byte) 1);
            skillMenu.setListener(this);
        } else {
            itemMenu = null;
            skillMenu = null;
        }
    }

    /**
     * The bar paints itself in drawBar, so these ItemRenderer callbacks draw nothing.
     */
    public void drawTextBlock(Graphics graphics, String[] texts, short x, short y, short dx, short dy, short w, short h, int marginLeft, int marginTop, int gapX, int gapY, int[] states) {
    }

    public void drawItem(Graphics graphics, short x, short y, short dx, short dy, int[] states) {
    }

    public void drawItemExt(Graphics graphics, short x, short y, short dx, short dy, short w, short h, int[] states) {
    }
}
