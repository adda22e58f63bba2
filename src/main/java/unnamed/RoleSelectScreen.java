/*
 * Drives the role-selection step of the login flow. It parses the server's role list into animated
 * Card objects, lays them out six per page through a MapRenderer, and lets the player select,
 * enter, create, delete or page through roles by touch or keys. The renderer is used in two ways:
 * a pass with null Graphics, run in the constructor, creates the buttons and records each cell's
 * hit rectangle, and passes with real Graphics paint the cells, the selected role's details and
 * the buttons. Each tick advances only the selected role through the parent LoginScreen2's action
 * sequences. While currentState is 1, painting and input go to a delete-confirmation dialog, and
 * confirming it opens a text form whose OK command sends the delete request.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class RoleSelectScreen extends StateBehavior implements ItemRenderer, CommandListener, ActionListener, DialogCallback {
    private LoginScreen2 parentState;
    private MapRenderer renderer;
    /**
     * Absolute role index across all pages, not a cell index; it may be at or beyond roleCount,
     * which marks an empty cell and turns the enter action into role creation.
     */
    private int selectedIndex;
    private int frameCounter;
    /**
     * Position in the parent's action sequence for the selected role's profession; it is reset by
     * refreshSelection and advanced by tick.
     */
    private int subIndex;
    private int pageIndex;
    private int pageCount;
    private int roleCount;
    private Card[] roles;
    private String[] names;
    /**
     * One pair of ints per role, read from the role-list packet in the same order as the other
     * per-role arrays.
     */
    private int[][] stats;
    private int[] levels;
    private int[] extras;
    private TextField nameField;
    private StatValues layout;
    private ImageSprite enterButton;
    private ImageSprite backButton;
    private ImageSprite deleteButton;
    private BackgroundSprite[] arrows;
    /**
     * Hit rectangles for the six grid cells as x, y, width, height, filled by drawItemExt during
     * the null-Graphics layout pass and searched by findButton.
     */
    private int[][] buttonRects;
    /**
     * Confirmation dialog that is present while currentState is 1; onResult clears it.
     */
    private ReviveMenu dialog;

    public RoleSelectScreen(LoginScreen2 parent, MapRenderer renderer) {
        this.selectedIndex = 0;
        this.frameCounter = 0;
        this.subIndex = 0;
        this.roleCount = 0;
        this.arrows = new BackgroundSprite[2];
        this.buttonRects = new int[6][4];
        this.parentState = parent;
        this.renderer = renderer;
        this.currentState = 0;
        this.layout = new StatValues();
        this.layout.mode = 2;
        // Centers a 480x320 layout on the screen; for a 640x360 screen the offsets are
        // (640-480)>>1 = 80 and (360-320)>>1 = 20.
        this.layout.setOffsetX((short) ((GameConfig.screenWidth - 480) >> 1));
        this.layout.setOffsetY((short) ((GameConfig.screenHeight - 320) >> 1));
        // A null Graphics makes drawItem and drawItemExt build the sprites and record cell
        // rectangles instead of drawing, so the buttons exist before any pointer or paint call
        // uses them.
        renderer.render(null, this, this.layout);
        int i = 0;
        // Restores the selection to the role whose id matches GameSession.selectedSlot; while
        // roleCount is zero the loop body never runs.
        while (i < this.roleCount) {
            if (this.roles[i].getId() != GameSession.selectedSlot) {
                i++;
            } else {
                this.selectedIndex = i;
                return;
            }
        }
    }

    public final void onEnter() {
    }

    public final void onPause() {
    }

    public final void onPacket(PacketReader packet) {
    }

    /**
     * Animates only the selected role. Its frameTick counts up to the card's frame limit. When the
     * limit is reached, action types 3 and 4 move to the next action, and the other types loop
     * back to frame 0.
     */
    public final void tick() {
        if (1 == this.currentState) {
            return;
        }
        if (this.roles == null) {
            return;
        }
        RoleSelectScreen this2 = this;
        int i = 0;
        while (i < this.roleCount) {
            if (i == this2.selectedIndex) {
                byte animIndex = this2.parentState.actionSequences[this2.roles[i].professionIndex][this2.subIndex];
                if (this2.roles[i].frameTick < this2.roles[i].getFrameLimit()) {
                    this2.roles[i].frameTick++;
                } else if (animIndex == 3 || animIndex == 4) {
                    this2.subIndex = this2.parentState.nextAction(this2.roles[i], this2.subIndex);
                } else {
                    this2.roles[i].frameTick = 0;
                }
                // Action types 0, 1, 2 and 5 also switch action on a separate timer: frameCounter
                // runs 0 to 25 and, on the tick after it reaches 25, resets and advances subIndex,
                // so the switch comes every 26 ticks.
                if (animIndex == 0 || animIndex == 1 || animIndex == 2 || animIndex == 5) {
                    if (this2.frameCounter < 25) {
                        this2.frameCounter++;
                    } else {
                        this2.frameCounter = 0;
                        this2.subIndex = this2.parentState.nextAction(this2.roles[i], this2.subIndex);
                    }
                }
            }
            i++;
        }
    }

    /**
     * Resets every card to the list display (effects cleared, camera at origin, display mode 2,
     * facing 0), then reapplies the selection and recomputes paging.
     */
    public final void reload() {
        RoleSelectScreen this2 = this;
        if (this2.roles != null) {
            for (int i = 0; i < this2.roleCount; i++) {
                this2.roles[i].clearEffects();
                Camera.setX(0);
                Camera.setY(0);
                this2.roles[i].displayMode = (byte) 2;
                this2.roles[i].onTurn((byte) 0);
            }
        }
        this2.refreshSelection();
        // This is ceiling division by six cells per page: 7 roles give (7-1+6)/6 = 2 pages, 6
        // roles give 11/6 = 1, and 0 roles give 5/6 = 0.
        this.pageCount = (this.roleCount - 1 + 6) / 6;
        this.pageIndex = 0;
    }

    /**
     * Restarts the selected role's action sequence from its first entry and turns every other role
     * back to facing 0, so only the selected card plays an action.
     */
    private void refreshSelection() {
        this.subIndex = 0;
        int i;
        RoleSelectScreen this2 = this;
        // Guards the empty-cell case, where selectedIndex points past the loaded roles and there
        // is no card to animate.
        if (this2.selectedIndex < this2.roleCount && this2.roles[this2.selectedIndex] != null) {
            i = this2.parentState.applyAction(this2.roles[this2.selectedIndex], this2.subIndex);
            this2.subIndex = i;
        }
        i = 0;
        while (i < this2.roleCount) {
            if (this2.selectedIndex != i) {
                this2.roles[i].onTurn((byte) 0);
            }
            i++;
        }
    }

    public final void paint(Graphics g) {
        if (this.currentState == 0) {
            paintBackground(g);
        } else if (1 == this.currentState) {
            RoleSelectScreen this2 = this;
            paintBackground(g);
            this2.dialog.paint(g);
        }
    }

    private void paintBackground(Graphics g) {
        // Nothing is drawn while the parent is logging in automatically, because the list is only
        // passed through on that path.
        if (this.parentState.autoLoginAfterUpdate) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.renderer.render(g, this, this.layout);
        // After the layout is rendered, black bars are painted over the margins outside the
        // centered 480x320 area, hiding anything the renderer drew beyond it.
        g.setColor(0);
        g.fillRect(0, 0, this.layout.getOffsetX(), GameConfig.screenHeight);
        g.fillRect(0, 0, GameConfig.screenWidth, this.layout.getOffsetY());
        g.fillRect(GameConfig.screenWidth - this.layout.getOffsetX(), 0, this.layout.getOffsetX(), GameConfig.screenHeight);
        g.fillRect(0, (GameConfig.screenHeight - this.layout.getOffsetY()) + 1, GameConfig.screenWidth, this.layout.getOffsetY());
    }

    public final void drawTextBlock(Graphics g, String[] lines, short glyphWidth, short rowHeight, short areaWidth, short areaHeight, short startX, short startY, int maxLines, int textSize, int fontKey, int mode, int[] flags) {
    }

    public final void drawItemExt(Graphics g, short originX, short originY, short offsetX, short offsetY, short width, short height, int[] meta) {
        // Only the layout pass (null Graphics) with cell items (meta[0] == 1) stores a rectangle;
        // meta[1] is the cell number 0 to 5 and indexes buttonRects directly.
        if (g == null && meta[0] == 1) {
            this.buttonRects[meta[1]][0] = originX + offsetX;
            this.buttonRects[meta[1]][1] = originY + offsetY;
            this.buttonRects[meta[1]][2] = width;
            this.buttonRects[meta[1]][3] = height;
        }
    }

    public final void drawItem(Graphics g, short originX, short originY, short offsetX, short offsetY, int[] meta) {
        int slot;
        // In the layout pass, item kind 3 creates the sprites. The byte passed to each sprite is
        // the code later delivered to onAction: 0 enter, 1 back, 2 delete, 10 previous page and 11
        // next page.
        if (g == null) {
            if (meta[0] == 3) {
                if (meta[1] == 0) {
                    this.enterButton = new ImageSprite("\u8fdb\u5165\u6e38\u620f", originX + offsetX, originY + offsetY, (byte) 0);
                    this.enterButton.setListener(this);
                } else if (meta[1] == 1) {
                    this.backButton = new ImageSprite("\u8fd4\u56de", originX + offsetX, originY + offsetY, (byte) 1);
                    this.backButton.setListener(this);
                } else if (meta[1] == 2) {
                    this.deleteButton = new ImageSprite("\u5220\u9664\u89d2\u8272", originX + offsetX, originY + offsetY, (byte) 2);
                    this.deleteButton.setListener(this);
                } else if (meta[1] == 4) {
                    this.arrows[0] = new BackgroundSprite((short) (originX + offsetX), (short) (originY + offsetY), (byte) 10, (byte) 1);
                    this.arrows[0].setListener(this);
                } else if (meta[1] == 5) {
                    this.arrows[1] = new BackgroundSprite((short) (originX + offsetX), (short) (originY + offsetY), (byte) 11, (byte) 3);
                    this.arrows[1].setListener(this);
                }
            }
        } else if (meta[0] == 1) {
            // Maps a cell to an absolute role slot; for example, cell 2 on page 1 is slot 2 + 1*6
            // = 8.
            slot = meta[1] + this.pageIndex * 6;
            // Empty cells on later pages are skipped entirely, while on the first page they still
            // get their frame so they can be selected for role creation.
            if (slot >= this.roleCount && this.pageIndex > 0) {
                return;
            }
            LoginScreen2.drawArrows(g, originX + offsetX, originY + offsetY, slot == this.selectedIndex);
            if (slot < this.roleCount) {
                this.roles[slot].posX = (short) (originX + offsetX);
                this.roles[slot].posY = (short) (originY + offsetY);
                this.roles[slot].originX = (short) ((originX + offsetX) - (this.roles[meta[1]].width / 2));
                this.roles[slot].originY = (short) ((originY + offsetY) - this.roles[meta[1]].height);
                this.roles[slot].paint(g);
            }
        } else if (meta[0] == 2) {
            // Detail fields (kind 2) show the selected role's name, level with a suffix,
            // profession, camp text, and the per-role string from names; nothing is drawn when the
            // selection is an empty cell.
            if (this.roleCount > 0 && this.selectedIndex < this.roleCount) {
                g.setColor(4991263);
                switch (meta[1]) {
                    case 0:
                        g.drawString(this.roles[this.selectedIndex].name, originX + offsetX, originY + offsetY, 20);
                        return;
                    case 1:
                        g.drawString(new StringBuffer(String.valueOf(this.roles[this.selectedIndex].level)).append("\u7ea7").toString(),
                                originX + offsetX, originY + offsetY, 20);
                        return;
                    case 2:
                        g.drawString(GameConfig.basicProfessionNames[this.roles[this.selectedIndex].professionIndex], originX + offsetX, originY + offsetY, 20);
                        return;
                    case 3:
                        g.drawString(TextLoader.getText((int) TextLoader.getFactor(this.roles[this.selectedIndex].camp)),
                                originX + offsetX, originY + offsetY, 20);
                        return;
                    case 4:
                        g.drawString(this.names[this.selectedIndex], originX + offsetX, originY + offsetY, 20);
                        return;
                    default:
                        return;
                }
            }
        } else if (meta[0] == 3) {
            if (meta[1] == 0) {
                // The enter button's label depends on whether the selection holds a role, which
                // matches the enter-or-create choice in onAction.
                if (this.roleCount == 0 || this.roleCount <= this.selectedIndex) {
                    this.enterButton.setLabel("\u521b\u5efa\u89d2\u8272");
                } else {
                    this.enterButton.setLabel("\u8fdb\u5165\u6e38\u620f");
                }
                this.enterButton.paint(g);
            } else if (meta[1] == 1) {
                this.backButton.paint(g);
            } else if (meta[1] == 2) {
                if (this.selectedIndex < this.roleCount) {
                    this.deleteButton.paint(g);
                }
            } else if (meta[1] == 4) {
                // The page arrows are painted only when a page exists in their direction, which
                // keeps pageIndex within 0 to pageCount-1 because arrows are tappable under the
                // same conditions.
                if (this.pageCount > 1 && this.pageIndex > 0) {
                    this.arrows[0].paint(g);
                }
            } else if (meta[1] == 5 && this.pageCount > 1 && this.pageIndex < this.pageCount - 1) {
                this.arrows[1].paint(g);
            }
        }
    }

    // Returns the slot whose rectangle contains the point, or -1.
    private int findButton(int x, int y) {
        // Scans cells in order 0 to 5, so where rectangles overlap the lower cell wins.
        for (int i = 0; i < this.buttonRects.length; i++) {
            if (UiHelper.isPointInRect(x, y, this.buttonRects[i][0], this.buttonRects[i][1], this.buttonRects[i][2], this.buttonRects[i][3])) {
                return i;
            }
        }
        return -1;
    }

    public final void onPointer(PointerState pointer) {
        // Input is ignored during auto login, matching the blank screen painted on that path.
        if (this.parentState.autoLoginAfterUpdate) {
            return;
        }
        if (this.currentState == 1) {
            this.dialog.onPointer(pointer);
        } else if (this.currentState == 0 && !this.enterButton.handleTap(pointer) && !this.backButton.handleTap(pointer) && !this.deleteButton.handleTap(pointer)) {
            handlePointer(pointer);
        }
    }

    public final boolean handlePointer(PointerState pointer) {
        PointerState ptr = pointer;
        RoleSelectScreen this2 = this;
        boolean handled = false;
        // Page arrows are checked before the grid, and a consumed arrow tap ends handling with
        // true; every other path returns false, even when the selection changed.
        if (this2.pageCount > 1) {
            if (this2.pageIndex > 0 && this2.arrows[0] != null && this2.arrows[0].handleTap(ptr)) {
                handled = true;
            } else if (this2.pageIndex < this2.pageCount - 1 && this2.arrows[1] != null && this2.arrows[1].handleTap(ptr)) {
                handled = true;
            }
        }
        if (handled) {
            return true;
        }
        int index;
        // A press on the already-selected cell activates it: it enters the game when that slot
        // holds a role, or otherwise goes to parent state 23, the same branch as the create label
        // on the enter button.
        if (pointer.pressed && (index = findButton(ptr.startPos[0], ptr.startPos[1])) >= 0) {
            index += this2.pageIndex * 6;
            if (this2.selectedIndex == index) {
                if (this2.roleCount > this2.selectedIndex) {
                    this2.enterGame();
                } else {
                    this2.parentState.changeState(23);
                }
            } else if (index < this2.roleCount || this2.pageIndex <= 0) {
                this2.selectedIndex = index;
            }
            this2.refreshSelection();
        }
        // Dragging and tapping over a cell only move the selection; unlike a press, they never
        // activate it.
        if (pointer.moved && (index = findButton(ptr.currentPos[0], ptr.currentPos[1])) >= 0) {
            index += this2.pageIndex * 6;
            if (index < this2.roleCount || this2.pageIndex <= 0) {
                this2.selectedIndex = index;
                this2.refreshSelection();
            }
        }
        if (pointer.tapped && (index = findButton(ptr.holdPos[0], ptr.holdPos[1])) >= 0) {
            index += this2.pageIndex * 6;
            if (index < this2.roleCount || this2.pageIndex <= 0) {
                this2.selectedIndex = index;
                this2.refreshSelection();
            }
        }
        return false;
    }

    /**
     * Registers the chosen role, sends the login request with the account title, session token and
     * selected page, and moves the parent to state 11 with a status message, clearing the
     * pending-login flag and the login controller.
     */
    private void enterGame() {
        GameContext.getInstance().selectRole(this.roles[this.selectedIndex].getId());
        NetSender.sendLogin(GameSession.playerTitle, LoginScreen2.sessionToken, GameSession.selectedPage);
        this.parentState.statusMessage = "\u8fdb\u5165\u6e38\u620f\u4e2d";
        this.parentState.changeState(11);
        LoginScreen2.loginPending = false;
        this.parentState.loginController = null;
    }

    public final void onAction(byte action) {
        if (action == 0) {
            // Code 0 comes from the enter button: it creates a role when the selection is empty
            // and enters the game otherwise.
            if (this.roleCount == 0 || this.roleCount <= this.selectedIndex) {
                this.parentState.changeState(23);
            } else {
                enterGame();
            }
        } else if (action == 1) {
            // The back button first fills a missing title or guild from saved account data, then
            // goes to state 4 if either is still null, or to state 8 otherwise.
            if (GameSession.playerTitle == null || GameSession.playerGuild == null) {
                String[] accountInfo = UiHelper.loadAccount();
                GameSession.playerTitle = accountInfo[0];
                GameSession.playerGuild = accountInfo[1];
            }
            if (GameSession.playerTitle == null || GameSession.playerGuild == null) {
                this.parentState.changeState(4);
            } else {
                this.parentState.changeState(8);
            }
        } else if (action == 2) {
            if (this.selectedIndex >= this.roleCount) {
                return;
            }
            RoleSelectScreen this2 = this;
            // Setting state 1 routes painting, keys and pointers to the dialog built below.
            this2.currentState = 1;
            // The confirmation text uses inline color, alignment and line-break markup interpreted
            // by MessageDialog, listing the role's name, camp, profession and level before the
            // question line.
            String nameText = new StringBuffer(String.valueOf("")).append("<color=0xE7E7E7|\u540d\u5b57: ")
                    .append(this2.roles[this2.selectedIndex].name).append("><br>").toString();
            String countryText = new StringBuffer(String.valueOf(nameText)).append("<color=0xE7E7E7|\u56fd\u5bb6: ")
                    .append(TextLoader.getText((int) TextLoader.getFactor(this2.roles[this2.selectedIndex].camp)))
                    .append("><br>").toString();
            String classText = new StringBuffer(String.valueOf(countryText)).append("<color=0xE7E7E7|\u804c\u4e1a: ")
                    .append(GameConfig.basicProfessionNames[this2.roles[this2.selectedIndex].professionIndex]).append("><br>").toString();
            String levelText = new StringBuffer(String.valueOf(classText)).append("<color=0xE7E7E7|\u7b49\u7ea7: ")
                    .append(this2.roles[this2.selectedIndex].level).append("\u7ea7").append("><br>").toString();
            String message = new StringBuffer(String.valueOf(levelText))
                    .append("<color=0xffff00|align=1|\u662f\u5426\u5220\u9664\u89d2\u8272\uff1f >").toString();
            MessageDialog messageDialog = new MessageDialog(message, true, true);
            messageDialog.getTextBox().setHighlighted(true);
            this2.dialog = new ReviveMenu(this2, messageDialog);
        } else if (action == 10) {
            this.pageIndex--;
        } else if (action == 11) {
            this.pageIndex++;
        }
    }

    public final void onResult(boolean confirmed, boolean cancelled, byte code) {
        // Confirming the dialog does not delete yet: it opens a text form with this screen as its
        // command listener, so commandAction performs the actual deletion. The dialog reference is
        // dropped on every call.
        if (confirmed) {
            if (this.selectedIndex < this.roleCount) {
                CommandForm menu = GameLoop.createMenu();
                this.nameField = new TextField("\u8bf7\u8f93\u5165\u5220\u96642\u5b57", null, 256, 0);
                menu.append(this.nameField);
                menu.setCommandListener(this);
                this.currentState = 0;
            }
        } else if (cancelled) {
            this.currentState = 0;
        }
        this.dialog = null;
    }

    public final void onRoleList(PacketReader packet) {
        // Each received role list stores the current account title and guild before the role
        // records are parsed.
        UiHelper.saveAccount(GameSession.playerTitle, GameSession.playerGuild);
        int count = packet.readShort();
        this.roleCount = count;
        // After entering a game from creation, the newest role, the last one in the list, is
        // selected; otherwise the selection starts at the first slot.
        if (this.parentState.enteringGame) {
            if (count > 0) {
                this.selectedIndex = this.roleCount - 1;
            } else {
                this.selectedIndex = 0;
            }
            this.parentState.enteringGame = false;
        } else {
            this.selectedIndex = 0;
        }
        this.roles = null;
        this.names = null;
        this.stats = null;
        this.levels = null;
        this.extras = null;
        // With no roles, auto login cannot continue and the parent shows error state 19; otherwise
        // the empty list is simply shown for role creation.
        if (count == 0) {
            if (this.parentState.autoLoginAfterUpdate) {
                this.parentState.autoLoginAfterUpdate = false;
                this.parentState.errorState = 9;
                this.parentState.errorMessage = "\u4e0a\u6b21\u9009\u62e9\u7684\u89d2\u8272\u4e0d\u5b58\u5728";
                this.parentState.changeState(19);
            }
            return;
        }
        this.names = new String[count];
        this.stats = new int[count][2];
        this.levels = new int[count];
        this.extras = new int[count];
        this.roles = new Card[count];
        int i = 0;
        while (i < count) {
            byte[] initData = new byte[8];
            initData[7] = 3;
            ObjectId ctx = new ObjectId(initData);
            this.roles[i] = new Card(ctx);
            // Fields are read in a fixed wire order: id, camp, profession byte, gender, level,
            // name, guild name, four short pairs, an item count, a string, hp, mp, max hp, max mp,
            // two stats, a level value and an extra value. Changing this order desynchronizes
            // every following field.
            this.roles[i].setId(packet.readInt());
            this.roles[i].camp = packet.readByte();
            this.roles[i].professionIndex = UiHelper.log2Of(packet.readByte());
            this.roles[i].setGender(packet.readByte());
            this.roles[i].level = packet.readShort();
            this.roles[i].name = packet.readString();
            this.roles[i].guildName = packet.readString();
            short[] firstPair = new short[2];
            firstPair[0] = packet.readShort();
            firstPair[1] = packet.readShort();
            short[] secondPair = new short[2];
            secondPair[0] = packet.readShort();
            secondPair[1] = packet.readShort();
            short[] thirdPair = new short[2];
            thirdPair[0] = packet.readShort();
            thirdPair[1] = packet.readShort();
            short[] valuePair = new short[2];
            valuePair[0] = packet.readShort();
            valuePair[1] = packet.readShort();
            byte itemCount = packet.readByte();
            // The three equipment parts are passed in the order third, first, second pair; image
            // ids come from each pair's first element and bin ids from the second.
            this.roles[i].getAvatar().loadEquipImages(
                    new short[] { thirdPair[0], firstPair[0], secondPair[0] });
            this.roles[i].getAvatar().loadEquipBins(
                    new short[] { thirdPair[1], firstPair[1], secondPair[1] });
            this.roles[i].getAvatar().setEquipSet(itemCount, valuePair[0], valuePair[1]);
            this.names[i] = packet.readString();
            this.roles[i].setHp(packet.readInt());
            this.roles[i].setMp(packet.readInt());
            this.roles[i].setMaxHp(packet.readInt());
            this.roles[i].setMaxMp(packet.readInt());
            this.stats[i][0] = packet.readInt();
            this.stats[i][1] = packet.readInt();
            this.levels[i] = packet.readInt();
            this.extras[i] = packet.readInt();
            // On the auto-login path, this records whether the previously chosen role is still on
            // the account.
            if (this.parentState.autoLoginAfterUpdate && this.roles[i].getId() == GameSession.selectedSlot) {
                this.parentState.cachedFlag = true;
            }
            i++;
        }
        // reload runs only after all cards exist, because it touches every role and recomputes
        // pageCount from roleCount.
        reload();
        if (this.parentState.autoLoginAfterUpdate) {
            // If the saved role was not found, auto login stops with error state 19. Otherwise the
            // game is entered directly with the saved slot, without waiting for player input.
            if (!this.parentState.cachedFlag) {
                this.parentState.autoLoginAfterUpdate = false;
                this.parentState.errorState = 9;
                this.parentState.errorMessage = "\u4e0a\u6b21\u9009\u62e9\u7684\u89d2\u8272\u4e0d\u5b58\u5728";
                this.parentState.setState(19);
                return;
            }
            GameContext.getInstance().selectRole(GameSession.selectedSlot);
            NetSender.sendLogin(GameSession.playerTitle, LoginScreen2.sessionToken, GameSession.selectedPage);
            this.parentState.statusMessage = "\u8fdb\u5165\u6e38\u620f\u4e2d";
            this.parentState.setState(11);
        }
    }

    public final void onKey(int key) {
        if (1 == this.currentState) {
            this.dialog.onKey(key);
            return;
        }
        if (this.currentState == 0) {
            // Keys 0 to 3 move the selection in a three-column, two-row grid that wraps within
            // cells 0 to 5: up from 1 gives 1-3+6 = 4, left from 0 gives 5, down from 4 gives
            // 4+3-6 = 1, and right from 5 gives 0. Moves are not limited by roleCount or
            // pageIndex.
            if (key == 0) {
                this.selectedIndex -= 3;
                if (this.selectedIndex < 0) {
                    this.selectedIndex += 6;
                }
                refreshSelection();
            } else if (key == 1) {
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 5;
                }
                refreshSelection();
            } else if (key == 2) {
                this.selectedIndex += 3;
                if (this.selectedIndex > 5) {
                    this.selectedIndex -= 6;
                }
                refreshSelection();
            } else if (key == 3) {
                this.selectedIndex++;
                if (this.selectedIndex > 5) {
                    this.selectedIndex = 0;
                }
                refreshSelection();
            } else if (key != 15) {
                // Keys 5 and -21 confirm, using the same enter-or-create rule as code 0 in
                // onAction.
                if (key == 5 || key == -21) {
                    RoleSelectScreen this2 = this;
                    if (this2.roleCount == 0 || this2.roleCount <= this2.selectedIndex) {
                        this2.parentState.changeState(23);
                    } else {
                        GameContext.getInstance().selectRole(this2.roles[this2.selectedIndex].getId());
                        NetSender.sendLogin(GameSession.playerTitle, LoginScreen2.sessionToken, GameSession.selectedPage);
                        this2.parentState.statusMessage = "\u8fdb\u5165\u6e38\u620f\u4e2d";
                        this2.parentState.changeState(11);
                        LoginScreen2.loginPending = false;
                        this.parentState.loginController = null;
                    }
                } else if (key == -22) {
                    this.parentState.changeState(2);
                    ConnectionManager.getInstance().closeNet();
                }
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == GameLoop.getMenu().okCommand) {
            // Deletion proceeds only when the typed text, after trimming, equals the required
            // confirmation string; any other input shows an error message and sends nothing.
            if (this.nameField.getString() == null || !this.nameField.getString().trim().equals("\u5220\u9664")) {
                LoginScreen2.showMessage("\u8f93\u5165\u9519\u8bef\u65e0\u6cd5\u5220\u9664");
                this.currentState = 0;
            } else {
                NetSender.sendDeleteRole(this.roles[this.selectedIndex].getId(), GameSession.selectedPage);
                this.currentState = 0;
                LoginScreen2.showWaiting();
            }
            // Both outcomes, and the cancel command, switch the display back to the scene manager
            // so the game canvas resumes.
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
        } else if (command == GameLoop.getMenu().cancelCommand) {
            this.currentState = 0;
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
        }
    }
}
