/*
 * Draws the login screen's row of image buttons over a 480x320 layout centred on the screen, and
 * turns taps into state changes on the LoginScreen2 controller. The button set depends on the
 * build: four buttons when isVersionRange holds, otherwise seven with autoLogin and six without,
 * and handleInput maps each index to an action to match. The selection follows the finger, and an
 * action fires only when the release lands on the selected button. An info dialog built from a
 * text resource takes all input while open and is dismissed through onResult.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginMenu extends StateBehavior implements ItemRenderer, DialogCallback {
    private LoginScreen2 controller;
    private MapRenderer uiLayer;
    private StatValues viewport;
    /**
     * Highlighted button; kept when a press or move misses every button.
     */
    private int selectedIndex;
    /**
     * Per button: [0] the normal image, [1] the highlighted image.
     */
    private Image[][] menuImages;
    private Image selectBgImage;
    private Image extraButtonImage;
    /**
     * Per button hit rectangle as x, y, width, height, built alongside menuImages.
     */
    private int[][] buttonBounds;
    private MessageDialog infoPanel;
    private int menuX = 0;
    /**
     * Vertical shift taken from the null-Graphics pass in drawItem; every button position adds it.
     */
    private int menuYOffset = 0;
    /**
     * Set by a press and cleared by a tap, so moves and taps count only after a press.
     */
    private boolean pointerHeld;

    public LoginMenu(LoginScreen2 controller, MapRenderer uiLayer) {
        this.controller = controller;
        this.uiLayer = uiLayer;
        this.viewport = new StatValues();
        this.viewport.mode = 0;
        // Centres the 480x320 design: a 640-wide screen gives (640 - 480) >> 1 = 80.
        this.viewport.setOffsetX((short)(GameConfig.screenWidth - 480 >> 1));
        this.viewport.setOffsetY((short)(GameConfig.screenHeight - 320 >> 1));
        // The null-Graphics pass runs first so drawItem has set menuYOffset before the button
        // rectangles below use it.
        uiLayer.render(null, this, this.viewport);
        if (LoginScreen2.isVersionRange()) {
            this.menuImages = new Image[4][2];
            this.buttonBounds = new int[this.menuImages.length][4];
            // Start of the row of 54 px buttons; for width 480 with four buttons, (480 - 216 + 25)
            // / 2 = 144.
            this.menuX = (GameConfig.screenWidth - this.menuImages.length * 54 + 25) / 2;
            int count = 0;
            int index = 0;
            while (index < this.menuImages.length) {
                int id;
                // Maps index 0 to 3 onto image ids 2, 6, 7 and 8: 1 stays below 2 and becomes 2, 2
                // becomes 5 and then 6, and so on.
                if ((id = index + 1) >= 2) {
                    id += 3;
                }
                ++id;
                this.menuImages[index][0] = UiHelper.loadImage(new StringBuffer().append("login/menu/").append(id).append("-0.png").toString());
                this.menuImages[index][1] = UiHelper.loadImage(new StringBuffer().append("login/menu/").append(id).append("-1.png").toString());
                // Each hit rectangle starts 12 px left of its image and covers 54 by 182 from y
                // 139.
                this.buttonBounds[index][0] = this.menuX + index * 54 - 12;
                this.buttonBounds[index][1] = 139 + this.menuYOffset;
                this.buttonBounds[index][2] = 54;
                this.buttonBounds[index][3] = 182;
                ++index;
            }
            this.extraButtonImage = UiHelper.loadImage("login/menu/5-2.png");
            this.selectBgImage = UiHelper.loadImage("login/menu/selectbg.png");
            return;
        }
        this.initMenu();
    }

    /**
     * Builds the button set used when isVersionRange does not hold: seven buttons with autoLogin,
     * six without.
     */
    private void initMenu() {
        if (this.controller.autoLogin) {
            this.menuImages = new Image[7][2];
        } else {
            this.menuImages = new Image[6][2];
        }
        this.buttonBounds = new int[this.menuImages.length][4];
        this.menuX = (GameConfig.screenWidth - this.menuImages.length * 54 + 25) / 2;
        int count = 0;
        int index = 0;
        while (index < this.menuImages.length) {
            int id;
            // Ids come from index, or index + 1 without autoLogin, and ids of 2 or more shift up
            // by one: autoLogin gives 1, 2, 4, 5, 6, 7, 8 and the six-button set gives 2, 4, 5, 6,
            // 7, 8, so image 3 is never used and the six-button set is the seven-button set
            // without its first entry.
            if (!this.controller.autoLogin) {
                id = index + 1;
            } else {
                id = index;
            }
            if (id >= 2) {
                ++id;
            }
            ++id;
            this.menuImages[index][0] = UiHelper.loadImage(new StringBuffer().append("login/menu/").append(id).append("-0.png").toString());
            this.menuImages[index][1] = UiHelper.loadImage(new StringBuffer().append("login/menu/").append(id).append("-1.png").toString());
            this.buttonBounds[index][0] = this.menuX + index * 54 - 12;
            this.buttonBounds[index][1] = 139 + this.menuYOffset;
            this.buttonBounds[index][2] = 54;
            this.buttonBounds[index][3] = 182;
            ++index;
        }
        this.extraButtonImage = UiHelper.loadImage("login/menu/5-2.png");
        this.selectBgImage = UiHelper.loadImage("login/menu/selectbg.png");
    }

    /**
     * Builds the info dialog from txt/gameinfo.txt with its markers replaced, wraps the result
     * into lines and joins them with <br>; while a dialog is already open nothing happens.
     */
    private void showInfoPanel() {
        if (this.infoPanel == null) {
            String text;
            char[] chars = (text = TextLoader.getInstance().readText("txt/gameinfo.txt")).toCharArray();
            // <V> is replaced by the version, <D> by the date
            char[] markers = new char[]{'<', '>', 'V', 'D'};
            String v = new StringBuffer().append("V11.0.").append(GameConfig.serverFlagJ).toString();
            String d = new StringBuffer().append(GameConfig.serverFlagK).append("年").append(GameConfig.serverFlagL).append("月").append(GameConfig.serverFlagM).append("日").toString();
            StringBuffer sb = new StringBuffer();
            // idx marks where text not yet copied begins; at each marker the text before it is
            // copied, then the replacement.
            int idx = 0;
            int i = 0;
            // Stops two chars early so chars[i + 2] stays in range.
            while (i < chars.length - 2) {
                if (chars[i] == markers[0] && chars[i + 2] == markers[1]) {
                    if (chars[i + 1] == markers[2]) {
                        sb.append(chars, idx, i - idx);
                        sb.append(v);
                        idx = (i += 3);
                    } else if (chars[i + 1] == markers[3]) {
                        sb.append(chars, idx, i - idx);
                        sb.append(d);
                        idx = (i += 3);
                    }
                }
                ++i;
            }
            if (idx < chars.length) {
                sb.append(chars, idx, chars.length - idx);
            }
            String[] strings = TextUtil.wrapText(sb.toString(), TextUtil.font, 5000);
            String text2 = "";
            int i2 = 0;
            while (i2 < strings.length) {
                text2 = new StringBuffer().append(text2).append(strings[i2]).append("<br>").toString();
                ++i2;
            }
            // The dialog reports to onResult, which clears infoPanel so the next call rebuilds it.
            this.infoPanel = new MessageDialog(text2, true, true);
            this.infoPanel.setListener(this);
            return;
        }
    }
    public final void reload() {}
    public final void tick() {}

    /**
     * Draws the layout, then each button, the selected one on the selectbg image 17 px to its left
     * and in its highlighted form. If any server notice is non-empty, the extra button and a menu
     * image are drawn once; the info dialog is drawn last so it covers the menu.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.uiLayer.render(graphics, this, this.viewport);
        Graphics graphics2 = graphics;
        int i = 0;
        while (i < this.menuImages.length) {
            if (this.selectedIndex == i) {
                graphics2.drawImage(this.selectBgImage, this.menuX + i * 54 - 17, 139 + this.menuYOffset, 20);
                graphics2.drawImage(this.menuImages[i][1], this.menuX + i * 54, 184 + this.menuYOffset, 20);
            } else {
                graphics2.drawImage(this.menuImages[i][0], this.menuX + i * 54, 184 + this.menuYOffset, 20);
            }
            ++i;
        }
        int j = 0;
        while (j < LoginScreen2.serverNotices.length) {
            if (LoginScreen2.serverNotices[j] != null && LoginScreen2.serverNotices[j].length() > 0) {
                // Placed at the slot of index length - 4: index 0 with four buttons, index 3 with
                // seven.
                int extraX = this.menuX + (this.menuImages.length - 4) * 54;
                graphics2.drawImage(this.extraButtonImage, extraX, 184 + this.menuYOffset, 20);
                // Anchor 33 is HCENTER | BOTTOM, 5 px above the screen's bottom edge.
                graphics2.drawImage(ImageBank.getMenuImage(3), GameConfig.screenWidth >> 1, GameConfig.screenHeight - 5, 33);
                break;
            }
            ++j;
        }
        if (this.infoPanel != null) {
            this.infoPanel.paint(graphics);
        }
    }
    public final void onKey(int n) {}
    public final void onPacket(PacketReader packet) {}
    public final void onPause() {}

    /**
     * Only the null-Graphics pass matters: element kind 1 index 0 supplies menuYOffset from its
     * last size value, and real passes draw nothing.
     */
    public final void drawItem(Graphics graphics, short n, short n2, short n3, short n4, int[] array) {
        if (graphics == null) {
            if (array[0] == 1 && array[1] == 0) {
                this.menuYOffset = n4;
            }
            return;
        }
    }

    public final void drawTextBlock(Graphics graphics, String[] array, short n, short n2, short n3, short n4, short n5, short n6, int n7, int n8, int n9, int n10, int[] array2) {
    }

    public final void drawItemExt(Graphics graphics, short n, short n2, short n3, short n4, short n5, short n6, int[] array) {
    }

    public final void onPointer(PointerState input) {
        this.handleInput(input);
    }

    /**
     * Returns true when input is consumed: whenever the info dialog is open, and when a tap fires
     * a button.
     */
    public final boolean handleInput(PointerState pointer) {
        if (this.infoPanel != null) {
            this.infoPanel.handleInput(pointer);
            return true;
        }
        // A press selects the button under it; a miss keeps the previous selection.
        if (pointer.pressed) {
            this.pointerHeld = true;
            int hit;
            this.selectedIndex = ((hit = this.findButton(pointer.startPos[0], pointer.startPos[1])) >= 0) ? hit : this.selectedIndex;
        }
        if (!this.pointerHeld) {
            return false;
        }
        if (pointer.moved) {
            int hit2;
            this.selectedIndex = ((hit2 = this.findButton(pointer.currentPos[0], pointer.currentPos[1])) >= 0) ? hit2 : this.selectedIndex;
        }
        // On release the action fires only if the release point is on the selected button, so
        // sliding off before lifting cancels.
        if (pointer.tapped) {
            this.pointerHeld = false;
            int hit3 = this.findButton(pointer.holdPos[0], pointer.holdPos[1]);
            if (this.selectedIndex == hit3) {
                if (LoginScreen2.isVersionRange()) {
                    // Four-button set: 0 enters the game or switches the controller state by
                    // channel, 1 shows the zone prompt, 2 opens the info dialog, 3 exits.
                    int selectedIndex = this.selectedIndex;
                    if (selectedIndex == 0) {
                        if (!LoginScreen2.isPartnerChannel() && !LoginScreen2.isPortalChannel()) {
                            if (LoginScreen2.isVersionRange()) {
                                SingletonHolder.enterGame();
                            } else {
                                this.controller.setState(4);
                            }
                        } else {
                            this.controller.setState(-4);
                        }
                    }
                    if (selectedIndex == 1) {
                        this.controller.showZonePrompt();
                    } else if (selectedIndex == 2) {
                        this.showInfoPanel();
                    } else if (selectedIndex == 3) {
                        // With soundEnabled the controller goes to state 10; otherwise a logout is
                        // sent for the player's title if there is one, the thread waits 1000 ms
                        // and the MIDlet is destroyed.
                        if (GameConfig.soundEnabled) {
                            this.controller.setState(10);
                        } else {
                            if (GameSession.playerTitle != null) {
                                NetSender.logout(GameSession.playerTitle);
                            }
                            LoginScreen2.sleepMillis((short)1000);
                            com.evrabex.king.Control.GameLoop.getMidlet().destroyApp(true);
                        }
                    }
                } else {
                    int offsetIndex = this.selectedIndex;
                    // The six-button set lacks the first entry of the seven-button set, so its
                    // indexes shift by one and both share the action numbers below; index 0 of six
                    // is action 1.
                    if (this.menuImages.length == 6) {
                        ++offsetIndex;
                    }
                    if (offsetIndex == 0) {
                        if (this.controller.autoLogin) {
                            this.controller.autoLoginAfterUpdate = true;
                            this.controller.setState(4);
                        }
                    } else if (offsetIndex == 1) {
                        if (LoginScreen2.isPartnerChannel() || LoginScreen2.isPortalChannel()) {
                            this.controller.setState(-4);
                        } else {
                            this.controller.setState(4);
                        }
                    } else if (offsetIndex == 2) {
                        this.controller.setState(5);
                    } else if (offsetIndex == 3) {
                        this.controller.setState(32);
                    } else if (offsetIndex == 4) {
                        this.controller.showZonePrompt();
                    } else if (offsetIndex == 5) {
                        this.showInfoPanel();
                    } else if (offsetIndex == 6) {
                        if (GameConfig.soundEnabled) {
                            this.controller.setState(10);
                        } else {
                            if (GameSession.playerTitle != null) {
                                NetSender.logout(GameSession.playerTitle);
                            }
                            LoginScreen2.sleepMillis((short)1000);
                            com.evrabex.king.Control.GameLoop.getMidlet().destroyApp(true);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The first rectangle that contains the point wins; -1 when none does.
     */
    private int findButton(int x, int y) {
        for (int i = 0; i < this.buttonBounds.length; ++i) {
            if (UiHelper.isPointInRect(x, y, this.buttonBounds[i][0], this.buttonBounds[i][1], this.buttonBounds[i][2], this.buttonBounds[i][3])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any answer from the info dialog closes it.
     */
    public final void onResult(boolean ok, boolean flag, byte b) {
        this.infoPanel = null;
    }
}
