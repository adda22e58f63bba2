/*
 * Runs a wheel screen where the player pays a cost from a point balance to spin a cycle of 20
 * slots and lands on one of five effects whose level comes from the server. One integer state
 * drives it: 3 shows a text menu, 0 is idle, 1 spins freely, 2 slows down toward a slot of the won
 * level, and 4 shows an info view. Key, pointer and widget-action input go through spinOrStop and
 * returnToHost to change state, while onPacket fills in balance, cost, the won level and the info
 * text. Layout comes from a MapRenderer that calls back into drawItem, drawTextBlock and
 * drawItemExt. A pass with null graphics only creates the buttons and message box, so reload runs
 * before painting, and paint advances the wheel as a side effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreBoostScreen extends MenuScreen implements ItemRenderer, ActionListener, StringListener {
    /**
     * Receives this screen through accept whenever the screen is left by the exit row, key -22 or
     * returnToHost.
     */
    private Consumer host;
    private MapRenderer animator;
    private StatValues spriteState;
    /**
     * Highlighted slot, 0 to 19; paint wraps it from 19 back to 0, and drawItemExt draws the frame
     * around the slot with this number.
     */
    private int frameIndex;
    /**
     * Steps taken in the slow-down phase; it is reset to 0 when stopping starts and when the wheel
     * lands.
     */
    private byte tickCount;
    /**
     * Phase origin for the modulo checks in paint; it moves to the current tick whenever the step
     * interval changes, so the next step counts from there.
     */
    private int lastTick;
    /**
     * Toggled by keys 1 and 3 while not busy; keys 5 and -21 only spin or stop while it is 0.
     */
    private byte flip;
    /**
     * Ticks per wheel step in state 2; it starts at 2 and only grows, so the wheel keeps slowing.
     */
    private int interval;
    /**
     * Set once the slow-down passes a slot of the won level; it makes slowing faster and, in state
     * 0, triggers the result message once.
     */
    private boolean bonusReady;
    /**
     * True from the stop request until the result message or a failure reply; it blocks new spins
     * and the flip toggle.
     */
    private boolean busy;
    /**
     * Balance and the price of one spin, both from the server; a spin is refused when cost exceeds
     * available.
     */
    private int available;
    private short cost;
    /**
     * Won effect from the server: 1 to 5 picks a row of slotIndex and an entry of labels, and 0
     * means no result yet.
     */
    private int level;
    private int state;
    /**
     * Last tick that advanced the wheel in state 2, so repeated paints within one tick move it
     * only once.
     */
    private int lastSeenTick;
    private MenuRow[] menuItems;
    private ButtonList menu;
    /**
     * These two are the values of the info view's ratio bar, taken from the info reply.
     */
    private short rewardA;
    private short remaining;
    private RichTextView messageBox;
    /**
     * Blink phase of the prompt text; timerStarted makes drawTextBlock take blinkTime from the
     * current tick on the first frame after a restart.
     */
    private boolean blink;
    private boolean timerStarted;
    /**
     * Cleared when a stop is requested and set again only by reload, so the idle prompt disappears
     * after the first spin.
     */
    private boolean spinnable;
    private int blinkTime;
    private ImageButton spinButton;
    private ImageButton backButton;
    /**
     * Close widget created lazily while painting layout item 30; pointer input reaches it before
     * the spin or back button.
     */
    private CloseButton effectView;

    /**
     * Five effect names: entry level - 1 names the won effect, and each entry is shown on four
     * wheel slots.
     */
    private static final String[] labels = {"\u7ecf\u9a8c", "\u8363\u8a89", "\u5f3a\u653b", "\u52a0\u56fa", "\u7cbe\u70bc"};
    /**
     * Row level - 1 lists the four slots, out of 0 to 19, that show that effect, and drawItemExt
     * case 3 uses the same grouping; for example, level 3 can land on slot 5, 8, 15 or 18.
     */
    private static final int[][] slotIndex = {{0, 4, 10, 14}, {1, 6, 11, 16}, {5, 8, 15, 18}, {3, 9, 13, 19}, {2, 7, 12, 17}};

    /**
     * Opens on the text menu (state 3) with two entries plus a final exit row; each row gets this
     * screen as its listener, so activating it ends in showText with the row's text.
     */
    public ScoreBoostScreen(Consumer host, ObjectId context) {
        this.host = host;
        this.state = 3;
        this.reload();
        String[] names = {"\u6d3b\u529b\u5151\u6362", "\u6d3b\u529b\u4fe1\u606f\u67e5\u8be2"};
        this.menuItems = new MenuRow[names.length + 1];
        for (int i = 0; i < this.menuItems.length - 1; i++) {
            this.menuItems[i] = new ChatLine(names[i], (byte) -1, this);
        }
        this.menuItems[this.menuItems.length - 1] = new ChatLine("\u9000\u51fa", (byte) -1, this);
        if (this.menu == null) {
            this.menu = new ButtonList("\u6d3b\u529b\u7cfb\u7edf\u53ef\u4ee5\u5c06\u6d3b\u529b\u5151\u6362\u6210\u7279\u6548", this.menuItems, null);
        }
    }

    /**
     * Skips the menu and goes straight to the exchange view in state 0.
     */
    public ScoreBoostScreen(Consumer host) {
        this.host = host;
        this.reload();
        Navigator.openExchange();
        this.state = 0;
    }

    /**
     * Builds the layout renderer and runs it once per mode with null graphics, which only lets the
     * callbacks create their widgets; mode 0 is the wheel layout and mode 1 the info layout, as
     * chosen in paint.
     */
    public final void reload() {
        this.animator = new MapRenderer("mf", "135.mf");
        this.spriteState = new StatValues();
        this.spriteState.mode = 0;
        this.animator.render(null, this, this.spriteState);
        this.spriteState.mode = 1;
        this.animator.render(null, this, this.spriteState);
        // Pacing and prompt state are reset so a reloaded screen starts idle and able to spin.
        this.interval = 1;
        this.bonusReady = false;
        this.spinnable = true;
        this.timerStarted = false;
    }

    /**
     * Advances the wheel as a side effect before drawing, so spin speed depends on how often paint
     * runs and on TextUtil.ticks.
     */
    public final void paint(Graphics graphics) {
        String level;
        if (this.state == 0) {
            SessionState.getInstance().setChannel(425);
        }
        if (this.state == 3) {
            this.menu.paintList(graphics);
            return;
        }
        // The result shows only after landing, because bonusReady is set together with the switch
        // to state 0; it then waits until the tick count since lastTick is 9 modulo 10, e.g.
        // lastTick 100 shows it at tick 109.
        if (this.state == 0 && this.bonusReady && (TextUtil.ticks - this.lastTick) % 10 == 9) {
            this.busy = false;
            this.bonusReady = false;
            StringBuffer buffer = new StringBuffer("\u606d\u559c\uff01\u60a8\u83b7\u5f97\u4e86");
            int level2 = this.level;
            switch (level2) {
                case 1: {
                    level = "\u589e\u52a0\u7ecf\u9a8c\u7684\u72b6\u6001";
                    break;
                }
                case 2: {
                    level = "\u589e\u52a0\u8363\u8a89\u7684\u72b6\u6001";
                    break;
                }
                case 3: {
                    level = "\u589e\u52a0\u653b\u5f3a\u548c\u9b54\u80fd\u7684\u72b6\u6001";
                    break;
                }
                case 4: {
                    level = "\u589e\u52a0HP\u7684\u72b6\u6001";
                    break;
                }
                case 5: {
                    level = "\u589e\u52a0\u7cbe\u70bc\u6210\u529f\u7387\u7684\u72b6\u6001";
                    break;
                }
                default: {
                    level = "";
                    break;
                }
            }
            String message = buffer.append(level).toString();
            // A level of 0 or below replaces the assembled text with a separate fixed message.
            if (this.level <= 0) {
                message = "\u670d\u52a1\u5668\u6b63\u5fd9";
            }
            PanelRegistry.getCanvas().showMessage(message);
        } else if (this.state == 1) {
            // Free spin moves one slot per paint.
            this.frameIndex = this.frameIndex < 19 ? this.frameIndex + 1 : 0;
        } else if (this.state == 2 && (TextUtil.ticks - this.lastTick) % this.interval == this.interval - 1 && TextUtil.ticks != this.lastSeenTick) {
            this.lastSeenTick = TextUtil.ticks;
            this.frameIndex = this.frameIndex < 19 ? this.frameIndex + 1 : 0;
            this.tickCount = (byte) (this.tickCount + 1);
            // On every fifth step (tickCount 4, 9, 14 ...), or on every step once bonusReady is
            // set, the interval grows by 1 or by 2, and lastTick moves to now so the modulo phase
            // restarts.
            if (this.tickCount % 5 == 4 || this.bonusReady) {
                if (this.bonusReady) {
                    this.interval += 2;
                } else {
                    ++this.interval;
                }
                this.lastTick = TextUtil.ticks;
            }
            // Level 0 (no reply yet) makes i -1, so the wheel keeps slowing without landing until
            // the server's level arrives.
            int i = this.level - 1;
            if (i >= 0 && i < slotIndex.length) {
                int length = slotIndex[i].length;
                for (int slot = 0; slot < length; ++slot) {
                    int pos;
                    // After more than 7 steps, passing any slot of the won effect arms bonusReady,
                    // which makes later intervals grow by 2.
                    if ((pos = this.frameIndex % 20) == slotIndex[i][slot] && this.tickCount > 7) {
                        this.lastTick = TextUtil.ticks;
                        this.bonusReady = true;
                    }
                    // After more than 10 steps, reaching such a slot lands the wheel: state 0 with
                    // bonusReady set hands over to the result message above.
                    if (this.frameIndex != slotIndex[i][slot] || this.tickCount <= 10) continue;
                    this.bonusReady = true;
                    this.state = 0;
                    this.lastTick = TextUtil.ticks;
                    this.tickCount = 0;
                }
            }
        }
        // The info view uses layout mode 1 and every other state uses mode 0.
        if (this.state == 4) {
            this.spriteState.mode = 1;
        } else {
            this.spriteState.mode = 0;
        }
        this.animator.render(graphics, this, this.spriteState);
    }

    public final void onKey(int i) {
        if (this.state == 3) {
            switch (i) {
                case -22: {
                    this.host.accept(this);
                    break;
                }
                case 0: {
                    this.menu.selectPrevious();
                    break;
                }
                case 2: {
                    this.menu.selectNext();
                    break;
                }
                case 5: {
                    this.menu.activateSelected();
                    break;
                }
            }
            return;
        }
        // The spin key does nothing while flip is 1.
        if (i == 5 || i == -21) {
            if (this.flip == 0) {
                this.spinOrStop();
                return;
            }
        } else if ((i == 1 || i == 3) && !this.busy) {
            if (this.flip == 0) {
                this.flip = 1;
            } else {
                this.flip = 0;
            }
        } else if (i == -22) {
            this.returnToHost();
        }
    }

    /**
     * A first press (state 0 or 2, not busy) starts the free spin if the balance covers the cost,
     * and a second press (state 1) asks for a result and starts slowing down. State 2 is always
     * busy until landing or a failure reply, so a press there does nothing, and other states are
     * ignored.
     */
    private void spinOrStop() {
        switch (this.state) {
            case 0:
            case 2: {
                if (!this.busy) {
                    if (this.cost > this.available) {
                        PanelRegistry.getCanvas().showMessage("\u5f53\u524d\u6d3b\u529b\u503c\u4e0d\u8db3");
                        break;
                    }
                    // lastTick and the blink timer restart so pacing and prompt count from this
                    // press.
                    this.lastTick = TextUtil.ticks;
                    this.timerStarted = false;
                    this.blink = true;
                    this.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                // Any old result is cleared so the slow-down cannot land before the new reply sets
                // level.
                this.level = 0;
                Navigator.startSpinning();
                this.busy = true;
                this.timerStarted = false;
                this.blink = true;
                this.spinnable = false;
                this.state = 2;
                // Slow-down starts at one step per 2 ticks.
                this.interval = 2;
                this.tickCount = 0;
                break;
            }
        }
    }

    /**
     * Falls back to the menu (state 3) when ActivityGuideScreen has no instance, and otherwise
     * hands this screen to the host.
     */
    private void returnToHost() {
        if (ActivityGuideScreen.getInstance() == null) {
            this.state = 3;
            return;
        }
        this.host.accept(this);
    }

    /**
     * Message 21505 carries balance and cost, 21507 the spin reply, and 21513 or 21769 the info
     * text; fields must be read in exactly this order.
     */
    public final void onPacket(PacketReader reader) {
        switch (reader.getMsgType()) {
            case 21505: {
                // A fresh balance also drops any earlier won level.
                this.level = 0;
                this.available = reader.readInt();
                this.cost = reader.readShort();
                break;
            }
            case 21507: {
                byte result;
                // Status 0 gives the new balance and the won level, which paint uses to stop the
                // wheel; any other status ends the spin at once and returns to idle, with messages
                // for statuses 1 and 2.
                if ((result = reader.getStatus()) == 0) {
                    this.available = reader.readInt();
                    this.level = reader.readShort();
                    break;
                }
                this.busy = false;
                this.state = 0;
                if (result == 1) {
                    PanelRegistry.getCanvas().showMessage("\u65e0\u6cd5\u542f\u52a8");
                    break;
                }
                if (result == 2) {
                    PanelRegistry.getCanvas().showMessage("\u6d3b\u529b\u503c\u4e0d\u591f");
                    break;
                }
                break;
            }
            case 21513:
            case 21769: {
                // Appending needs messageBox, which the null-graphics layout pass creates for item
                // 5; lines are added to it each time a reply arrives, not replaced.
                if (reader.getStatus() == 0) {
                    // These two feed the ratio bar drawn in the info view.
                    this.rewardA = reader.readShort();
                    this.remaining = reader.readShort();
                    // remaining time arrives in minutes and is shown in days
                    String first = reader.readString();
                    String firstDays = new StringBuffer("\uff0c\u5269\u4f59").append(reader.readInt() / 1440).append("\u5929").toString();
                    // The day count is read before this check so the reader stays in step even
                    // when a line is empty and skipped.
                    if (first != null && !first.equals("")) {
                        this.messageBox.addText(new StringBuffer(String.valueOf(first)).append(firstDays).toString());
                    }
                    String second = reader.readString();
                    String secondDays = new StringBuffer("\uff0c\u5269\u4f59").append(reader.readInt() / 1440).append("\u5929").toString();
                    if (second != null && !second.equals("")) {
                        this.messageBox.addText(new StringBuffer(String.valueOf(second)).append(secondDays).toString());
                    }
                    String third = reader.readString();
                    // The last two lines take their suffix as a string from the packet instead of
                    // a day count.
                    String thirdSuffix = reader.readString();
                    if (third != null && !third.equals("")) {
                        this.messageBox.addText(new StringBuffer(String.valueOf(third)).append(thirdSuffix).toString());
                    }
                    String fourth = reader.readString();
                    String fourthSuffix = reader.readString();
                    if (fourth != null && !fourth.equals("")) {
                        this.messageBox.addText(new StringBuffer(String.valueOf(fourth)).append(fourthSuffix).toString());
                    }
                }
                break;
            }
        }
    }

    /**
     * The close widget gets each touch first; only if it does not take it, and the target button
     * exists, does the back button (info view) or the spin button (other non-menu states) see it.
     */
    public final void onPointer(PointerState pointer) {
        switch (this.state) {
            case 3: {
                this.menu.handlePointer(pointer);
                break;
            }
            case 4: {
                if (this.effectView != null && this.effectView.handleTouch(pointer) || this.backButton == null) break;
                this.backButton.handleTouch(pointer);
                break;
            }
            default: {
                if (this.effectView != null && this.effectView.handleTouch(pointer) || this.spinButton == null) break;
                this.spinButton.handleTouch(pointer);
                break;
            }
        }
    }

    public final void onPause() {
    }

    /**
     * Matches the activated row's text against the same strings used to build the rows, so both
     * sides must stay identical.
     */
    public final void showText(String s) {
        if (s.equals("\u6d3b\u529b\u5151\u6362")) {
            Navigator.openExchange();
            this.state = 0;
        } else if (s.equals("\u6d3b\u529b\u4fe1\u606f\u67e5\u8be2")) {
            Navigator.openInfo();
            this.state = 4;
        } else if (s.equals("\u9000\u51fa")) {
            this.host.accept(this);
        }
    }

    /**
     * Null graphics marks the setup pass, where only item 4 creates the back button, once;
     * otherwise args[0] picks the item and args[1] a variant.
     */
    public final void drawItem(Graphics graphics, short x, short y, short offsetX, short offsetY, int[] args) {
        if (graphics == null) {
            if (args[0] == 4 && this.backButton == null) {
                this.backButton = new ImageButton("\u8fd4\u56de", x + offsetX, y + offsetY, (byte) 3);
                this.backButton.setListener(this);
            }
            return;
        }
        // In the info view only the ratio bar (item 2) and the back button (item 4) draw, and item
        // 3 is left blank.
        if (this.state == 4) {
            switch (args[0]) {
                case 2: {
                    if (this.remaining > 0) {
                        // The bar is 95 pixels wide with its label placed 47 pixels in; both are
                        // skipped when remaining is 0 or less.
                        UiHelper.drawRatioBar(graphics, x + offsetX, y + offsetY - 2, 95, this.rewardA, this.remaining, 0);
                        UiHelper.drawFractionLabel(graphics, this.rewardA, this.remaining, x + offsetX + 47, y + offsetY, (byte) 4, 1);
                        break;
                    }
                    break;
                }
                case 3: {
                    break;
                }
                case 4: {
                    this.backButton.paint(graphics);
                    break;
                }
            }
            return;
        }
        switch (args[0]) {
            case 1: {
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on the point.
                graphics.drawImage(ImageBank.getXianImage(), x + offsetX, y + offsetY, 3);
                break;
            }
            case 2: {
                if (args[1] == 0) {
                    // The cost text is raised by 2 pixels plus half a cell height.
                    UiHelper.drawTextWithAlign(graphics, String.valueOf(this.cost), x + offsetX, y + offsetY - 2 - UiHelper.getCellHeight((byte) 0) / 2, 0, 0);
                    break;
                }
                if (args[1] != 1) break;
                // The balance is shifted left by half its digit width and right by 5 pixels; with
                // 3 digits and a cell width of 8, x moves by 5 - 12 = -7.
                UiHelper.drawTextWithAlign(graphics, String.valueOf(this.available), x + offsetX + 5 - UiHelper.getCellWidth((byte) 4) * String.valueOf(this.available).length() / 2, y + offsetY - 2 - UiHelper.getCellHeight((byte) 0) / 2, 0, 0);
            }
        }
    }

    /**
     * Null graphics is again the setup pass, which creates the spin button from item 3, variant 0,
     * using the layout's text as its label.
     */
    public final void drawTextBlock(Graphics graphics, String[] texts, short x, short y, short offsetX, short offsetY, short w, short h, int paramA, int paramB, int paramC, int paramD, int[] args) {
        if (graphics == null) {
            if (args[0] == 3) {
                switch (args[1]) {
                    case 0: {
                        if (this.spinButton == null) {
                            this.spinButton = new ImageButton(texts[0], x + offsetX, y + offsetY, (byte) 1);
                            this.spinButton.setListener(this);
                            break;
                        }
                        break;
                    }
                }
            }
            return;
        }
        graphics.setColor(16777215);
        switch (args[0]) {
            case 1: {
                UiHelper.drawTextWithStyle(graphics, texts[0], x + offsetX, y + offsetY, 4);
                break;
            }
            case 2: {
                UiHelper.drawTextWithStyle(graphics, texts[0], x + offsetX, y + offsetY, 0);
                // Variant 2 writes the won effect's name to the right of the block's text, only
                // once a result is in and nothing is pending.
                if (args[1] == 2) {
                    if (!this.busy && this.level > 0) {
                        // The clip is widened to the whole screen before the name is drawn past
                        // the text's width.
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString(labels[this.level - 1], x + offsetX + TextUtil.font.stringWidth(texts[0]) + 10, y + offsetY - 3, 0);
                        break;
                    }
                    break;
                }
                // Variant 3 is a blinking prompt: the text is drawn while blink is true, and blink
                // flips after more than 12 ticks shown or more than 6 ticks hidden.
                if (args[1] != 3) break;
                if (!this.timerStarted) {
                    this.blinkTime = TextUtil.ticks;
                    this.timerStarted = true;
                }
                int delay = this.blink ? 12 : 6;
                // The idle prompt appears only before the first stop request, since spinnable is
                // not set again outside reload.
                if (this.state == 0 && this.spinnable) {
                    if (this.blink) {
                        UiHelper.drawTextWithAlign(graphics, "\u6d88\u801730\u70b9\u6d3b\u529b,\u8f6c\u52a8\u8f6c\u76d8", x + offsetX, y + offsetY, 0, 0);
                    }
                    if (TextUtil.ticks - this.blinkTime <= delay) break;
                    this.blink = !this.blink;
                    this.blinkTime = TextUtil.ticks;
                    break;
                }
                // During the free spin a stop prompt blinks instead, shifted 20 pixels right.
                if (this.state != 1) break;
                if (this.blink) {
                    UiHelper.drawTextWithAlign(graphics, "\u505c\u6b62\u8f6c\u76d8\u83b7\u5f97\u7279\u6548", x + offsetX + 20, y + offsetY, 0, 0);
                }
                if (TextUtil.ticks - this.blinkTime <= delay) break;
                this.blink = !this.blink;
                this.blinkTime = TextUtil.ticks;
                break;
            }
            case 3: {
                // The spin button shows the stop label during the free spin and its layout label
                // otherwise.
                if (texts[0].equals("\u8f6c\u52a8\u8f6c\u76d8")) {
                    if (this.state == 1) {
                        this.spinButton.setLabel("\u505c\u6b62\u8f6c\u76d8");
                    } else {
                        this.spinButton.setLabel(texts[0]);
                    }
                }
                this.spinButton.paint(graphics);
            }
        }
    }

    /**
     * The setup pass creates the message box for item 5 within the layout's bounds; painting then
     * handles frames, the track, wheel slots, the message box and the close widget.
     */
    public final void drawItemExt(Graphics graphics, short x, short y, short offsetX, short offsetY, short w, short h, int[] args) {
        if (graphics == null) {
            if (args[0] == 5 && this.messageBox == null) {
                this.messageBox = new RichTextView(null, (short) (x + offsetX), (short) (y + offsetY), w, h, false, true);
            }
            return;
        }
        switch (args[0]) {
            case 1: {
                if (args[1] == 0) {
                    UiHelper.drawFrame(graphics, x + offsetX, y + offsetY, w, h, 0);
                    break;
                }
                UiHelper.drawFrame(graphics, x + offsetX, y + offsetY, w, h, 1);
                break;
            }
            case 2: {
                UiHelper.drawHorizontalTrack(graphics, x + offsetX, y + offsetY, w);
                break;
            }
            case 3: {
                // The current slot gets a highlight 9 pixels up and to the left with anchor 20
                // (TOP | LEFT), after the clip is widened to the whole screen.
                if (this.frameIndex == args[1]) {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.drawImage(ImageBank.getIconFrameImage(), x + offsetX - 9, y + offsetY - 9, 20);
                }
                String label = labels[0];
                int imageIndex = 0;
                // The slot number picks the effect label and image, in the same groups as the rows
                // of slotIndex; for example, slot 8 gets labels[2] with image 2.
                switch (args[1]) {
                    case 1:
                    case 6:
                    case 11:
                    case 16: {
                        label = labels[1];
                        imageIndex = 3;
                        break;
                    }
                    case 0:
                    case 4:
                    case 10:
                    case 14: {
                        label = labels[0];
                        imageIndex = 1;
                        break;
                    }
                    case 2:
                    case 7:
                    case 12:
                    case 17: {
                        label = labels[4];
                        imageIndex = 0;
                        break;
                    }
                    case 3:
                    case 9:
                    case 13:
                    case 19: {
                        label = labels[3];
                        imageIndex = 4;
                        break;
                    }
                    case 5:
                    case 8:
                    case 15:
                    case 18: {
                        label = labels[2];
                        imageIndex = 2;
                        break;
                    }
                }
                // The same region is drawn twice, with transform 0 anchored TOP | RIGHT and
                // transform 2 anchored TOP | LEFT, both at the cell's centre x (w >> 1), so the
                // two copies meet in the middle.
                TextUtil.drawRegion(graphics, ImageBank.getFrameImage(imageIndex), 0, 0, w, h, 0, x + offsetX + (w >> 1), y + offsetY, 24);
                TextUtil.drawRegion(graphics, ImageBank.getFrameImage(imageIndex), 0, 0, w, h, 2, x + offsetX + (w >> 1), y + offsetY, 20);
                UiHelper.drawTextWithAlign(graphics, label, x + offsetX + 7, y + offsetY + 4, 0, 0);
                break;
            }
            case 5: {
                this.messageBox.paint(graphics);
                break;
            }
            case 30: {
                // Created while painting rather than in the setup pass, and moved every frame so
                // it follows the layout position.
                if (this.effectView == null) {
                    this.effectView = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                    this.effectView.setListener(this);
                }
                this.effectView.setPosition(x + offsetX, y + offsetY);
                this.effectView.paint(graphics);
                break;
            }
        }
    }

    /**
     * Codes match the ids given to the widgets at creation: 1 from the spin button, 3 from the
     * back button and 30 from the close widget.
     */
    public final void onAction(byte b) {
        switch (b) {
            case 1: {
                this.spinOrStop();
                break;
            }
            case 3:
            case 30: {
                this.returnToHost();
            }
        }
    }
}
