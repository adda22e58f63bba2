/*
 * Screen for picking a travel destination on the world map, laid out by "108.mf". The
 * constructor's null-Graphics render builds the map view, the three action buttons, the list
 * rectangle and the map's buttons. It then puts MapGuide into mode 2 with auto mode and lock on,
 * keeping the old auto mode for the close action to restore. Keys, packets and pauses go straight
 * to the map view. In onAction the buttons become calls on the map view or a scene state change.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class TravelScreen extends MenuScreen implements ItemRenderer, ActionListener {

    private MapRenderer uiPanel;
    private StatValues uiState;
    private WorldMapView mainView;
    private Rect listView;
    private boolean autoFlag;
    private CloseButton effectView;
    private ImageButton menuGo;
    private ImageButton menuSend;
    private ImageButton menuCopy;

    public TravelScreen() {
        uiPanel = new MapRenderer("mf", "108.mf");
        uiState = new StatValues();

        uiPanel.render(null, this, uiState);

        MapGuide.getInstance().setMode(2);
        // Read before setAutoMode(true) so the close action can put the previous setting back.
        autoFlag = MapGuide.getInstance().isAutoMode();
        MapGuide.getInstance().setAutoMode(true);
        MapGuide.getInstance().setLocked(true);
    }

    public void reload() {
    }


    public void paint(Graphics g) {
        uiPanel.render(g, this, uiState);
    }

    public void onKey(int k) {
        if (mainView != null) {
            mainView.onKey(k);
        }
    }

    public void onPacket(PacketReader iMessage) {
        if (mainView != null) {
            mainView.onPacket(iMessage);
        }
    }

    public void onPause() {
        if (mainView != null) {
            mainView.onPause();
        }
    }

    public void drawItem(Graphics g, short offsetX, short offsetY, short startX, short startY,
                         int[] param) {
        // Unlike the lazy checks elsewhere, every null pass creates these objects anew.
        if (g == null) {
            if (param[0] == 1) {
                mainView = new WorldMapView((short) (offsetX + startX), (short) (offsetY + startY));
            } else if (param[0] == 2) {
                if (param[1] == 1) {
                    menuGo = new ImageButton("前往", startX + offsetX, startY + offsetY, (byte) 1);
                    menuGo.setListener(this);
                } else if (param[1] == 2) {
                    menuSend = new ImageButton("传送", startX + offsetX, startY + offsetY, (byte) 2);
                    menuSend.setListener(this);
                } else if (param[1] == 3) {
                    menuCopy = new ImageButton("副本", startX + offsetX, startY + offsetY, (byte) 3);
                    menuCopy.setListener(this);
                }
            }
            return;
        }
        if (param[0] == 1) {
            mainView.paint(g);
        } else if (param[0] == 3) {
            MapGuide.getInstance().paint(g);
        } else if (param[0] == 2) {
            if (param[1] == 1) {
                menuGo.paint(g);
            } else if (param[1] == 2) {
                menuSend.paint(g);
            } else if (param[1] == 3) {
                menuCopy.paint(g);
            }
        }
    }

    public void drawTextBlock(Graphics g, String[] val, short startX, short startY, short offsetX,
                              short offsetY, short limitW, short limitH, int index, int align, int column, int x1,
                              int[] param1) {
        if (g == null) {
            return;
        }
        if (param1[0] == 0) {
            // Only text kind 0 is drawn, with alignment arguments 4 and 0; the null pass needs
            // nothing from text blocks.
            UiHelper.drawTextWithAlign(g, val[0], startX + offsetX, startY + offsetY,
                    4, 0);
        }
    }

    public void drawItemExt(Graphics g, short x0, short y0, short width, short x1, short x2, short x3,
                            int[] param) {
        if (g == null) {
            if(param[0] == 1) {
                if (param[1] == 0) {
                    // Here the x is x0 + width, the y is y0 + x1, and x2 by x3 is the size.
                    // listView later bounds the map's pointer handling.
                    listView = new Rect(x0 + width, y0 + x1, x2, x3);
                } else if (param[1] == 2) {
                    // mainView must already exist from drawItem kind 1 when this part is reached.
                    mainView.initButtons(x0 + width, y0 + x1, x2, x3);
                }
            }
            return;
        }

        if(param[0] == 1) {
            if (param[1] == 0) {
                // param[1] is 0 here, so frame style 0 is passed.
                UiHelper.drawFrame(g, width + x0, y0 + x1, x2, x3, param[1]);
            } else if (param[1] == 1) {
                // nothing is drawn for this part
            } else if (param[1] == 2) {
                mainView.paintMap(g, x0 + width, y0 + x1, x2, x3);
            } else if (param[1] == 3) {
                UiHelper.drawTimesNumber(g, width + x0, y0 + x1, x2, x3, (byte) 2);
            }
        }else if(param[0] == 2){
            if (param[1] == 0) {
                UiHelper.drawHorizontalTrack(g, width + x0, y0 + x1, x2);
            }
        }else if(param[0] == 3){
            UiHelper.drawFrame(g, width + x0, y0 + x1, x2, x3,1);
        }else if (param[0] == 30) {
            // The close button is created on first paint, so onPointer ignores it until the screen
            // has drawn once.
            if (effectView == null) {
                effectView = new CloseButton(width + x0, y0 + x1, (byte) 30);
                effectView.setListener(this);
            }
            effectView.paint(g);
        }
    }

    public void onPointer(PointerState pointerState) {
        // Touch priority runs close button, MapGuide, then the go, send and copy buttons, then the
        // map's list. Only a touch the list does not take reaches handlePointer with the listView
        // bounds.
        if (effectView != null)
            if (effectView.handleTouch(pointerState)) {
                return;
            }
        if (MapGuide.getInstance().handleTouch(pointerState)){
            return;
        }
        if ((menuGo != null) && menuGo.handleTap(pointerState)) {
            return;
        }
        if ((menuSend != null) && menuSend.handleTap(pointerState)) {
            return;
        }
        if ((menuCopy != null) && menuCopy.handleTap(pointerState)) {
            return;
        }
        if (!mainView.handleListTouch(pointerState)) {
            mainView.handlePointer(pointerState, listView);
        }
    }

    public void onAction(byte type) {
        switch (type) {
            case 1://前往
                mainView.travelToCity();
                break;
            case 2://传送
                mainView.onTravelRequest();
                break;
            case 3://副本
                // Switches the map scene to state 109 rather than calling the map view.
                ActionController.getMapScene().setState(109);
                break;
            case 30:
                // Key -22 is passed to the map view before the saved auto mode is restored.
                mainView.onKey(-22);
                MapGuide.getInstance().setAutoMode(autoFlag);
                break;
        }
    }
}
