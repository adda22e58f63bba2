/*
 * Runs one menu screen in one of two modes, chosen by the state id: 48 shows a scrolling help text
 * loaded from a numbered text resource, and 73 shows a system menu built from a menu text file.
 * reload builds the content for the current state, and tick retries loading help text that is
 * still missing. While subPage is set, it receives all keys, packets, pointer input and painting,
 * and accept clears it. The confirmed flag, set by the third menu entry on one server setting,
 * changes what the soft key and fire key do next.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class HelpPage extends MenuScreen implements SelectListener {
    private int helpId;
    private Region helpFrame;
    private ScrollingTextPanel helpText;
    private String[] helpLines;
    private String title;
    private String[] menuLabels;
    private int[] menuIds;
    private TabPanel menu;
    private StateBehavior subPage;

    /**
     * id selects the mode and msg is the help file number; reload runs at once, so the content
     * exists before the first paint.
     */
    public HelpPage(int id, int msg) {
        helpId = msg;
        currentState = id;
        reload();
    }
    /**
     * Once set, the next -22 or 5 key in state 73 takes the alternative action instead of the
     * normal menu one.
     */
    private boolean confirmed;

    public void commitState() {
        super.commitState();
        reload();
    }

    public void tick() {
        super.tick();
        if (subPage != null) {
            subPage.tick();
        }
        // Help text missing after reload is retried every tick through readResource until it
        // loads.
        if (currentState == 48 && helpText == null) {
            byte[] raw = TextLoader.getInstance().readResource(new StringBuffer("txt/help/").append(helpId).append(".txt").toString(), false);
            if (raw != null) {
                TextLoader.getInstance();
                String body = TextLoader.decodeBody(raw);
                helpLines = TextUtil.wrapText(body, TextUtil.font, GameConfig.screenWidth - 15);
                // The panel sits 5 px inside the frame's sides, 16 px below its top, and is 32 px
                // shorter.
                helpText = new ScrollingTextPanel(helpLines, (short) (helpFrame.posX + 5), (short) (helpFrame.posY + 16), (short) (helpFrame.width - 10), (short) (helpFrame.height - 32), GameConfig.colorPaletteC[1]);
            }
        }
    }

    public void reload() {
        String body;
        switch (currentState) {
            case 48:
                // A frame covering the whole screen, centred.
                helpFrame = new Region(GameConfig.screenWidth, GameConfig.screenHeight);
                body = TextLoader.getInstance().readText(new StringBuffer("txt/help/").append(helpId).append(".txt").toString());
                helpLines = TextUtil.wrapText(body, TextUtil.font, GameConfig.screenWidth - 60);
                if (helpLines != null) {
                    helpText = new ScrollingTextPanel(helpLines, (short) (helpFrame.posX + 5), (short) (helpFrame.posY + 16), (short) (helpFrame.width - 10), (short) (helpFrame.height - 32), GameConfig.colorPaletteC[1]);
                }
                break;
            case 73:
                loadMenu(103);
                break;
        }
    }

    private void loadMenu(int msgId) {
        String text = TextLoader.getInstance().readText(new StringBuffer("txt/menu/").append(103).append(".txt").toString());
        String[] lines = TextUtil.splitLines(text);
        title = lines[lines.length - 2];
        int count = (lines.length - 2) / 3;
        menuLabels = new String[count];
        menuIds = new int[count];
        for (int i = 0; i < count; i++) {
            menuLabels[i] = lines[i * 3];
            menuIds[i] = Integer.parseInt(lines[i * 3 + 2]);
        }
        menu = new TabPanel(title, menuLabels, menuIds, currentState);
        menu.setCallback(this);
    }

    public void paint(Graphics g) {
        switch (currentState) {
            case 48:
                helpFrame.paint(g);
                if (helpText != null) {
                    helpText.paint(g);
                }
                break;
            case 73:
                if (subPage != null) {
                    subPage.paint(g);
                } else {
                    menu.drawPanel(g);
                }
                break;
        }
    }

    public void onKey(int key) {
        if (subPage != null) {
            subPage.onKey(key);
            return;
        }
        switch (currentState) {
            case 48:
                switch (key) {
                    default:
                        return;
                    case -22:
                    case -21:
                    case 5:
                        // Any of the two soft keys or fire leaves help and returns the map scene
                        // to its previous state.
                        ActionController.mapScene.setState(ActionController.mapScene.previousState);
                        break;
                }
                break;
            case 73:
                switch (key) {
                    default:
                        return;
                    case -22:
                        // After confirmation, the soft key disconnects with start mode 0;
                        // otherwise it calls reconnect.
                        if (confirmed) {
                            LoginScreen2.startMode = 0;
                            NetSender.disconnect();
                            break;
                        }
                        reconnect();
                        break;
                    case 5:
                        // After confirmation, fire asks the MIDlet to open a web address; a
                        // ConnectionNotFoundException is ignored.
                        if (confirmed) {
                            try {
                                GameLoop.getMidlet().platformRequest("http://peer.downjoy.cn/4910");
                            } catch (ConnectionNotFoundException e) {
                            }
                            break;
                        }
                        handleMenuChoice();
                        break;
                }
                break;
        }
    }

    private void handleMenuChoice() {
        // Entry 0 ends the session and returns to state 0; entry 1 opens the line-switch sub page;
        // entry 2 either asks for confirmation or disconnects with start mode 2 and shows the
        // waiting screen.
        if (menu.selectedIndex == 0) {
            ActionController.getMapScene().resetSession();
            NetSender.shutdown();
            GameLoop.getInstance().setState(0);
        } else if (menu.selectedIndex == 1) {
            subPage = new LineSwitchScreen();
        } else if (menu.selectedIndex == 2) {
            if (GameConfig.serverShortN == 1) {
                confirmed = true;
                return;
            }
            LoginScreen2.startMode = 2;
            NetSender.disconnect();
            GameLoop.getInstance().setState(0);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    public void onPacket(PacketReader p) {
        if (subPage != null) {
            subPage.onPacket(p);
            return;
        }
    }

    public void onPointer(PointerState t) {
        if (subPage != null) {
            subPage.onPointer(t);
            return;
        }
        if (menu != null) {
            menu.handleTouch(t);
        }
    }
    /**
     * Clearing subPage returns input and painting to the menu.
     */
    public void accept(Object payload) {
        subPage = null;
    }

    public void onPause() {
    }
    public void onAction(PointerState touch, byte actionId, int choiceIndex) {
        if (currentState == 73) {
            // Only choices with bit 2 set run the highlighted menu entry.
            if ((choiceIndex & 2) != 0) {
                handleMenuChoice();
            }
        }
    }
}
