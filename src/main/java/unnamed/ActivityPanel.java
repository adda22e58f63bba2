package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.LoadingIndicator;

public final class ActivityPanel extends BaseScreen implements Listener, ButtonListener, KeyListener, Drawable {
    private int state;

    private ListHost activities;

    private int listHeight = Fonts.font.getHeight();
    private Bounds panel;

    private AttrTabBar periodPicker;
    private SignUpPanel detailView;
    private Renderer uiLayer;
    private MenuModel uiState;

    private boolean closeRequested;

    private BaseScreen2 owner;

    /**
     * Decides what happens when the panel is left: 2 hands control back to
     * {@link #owner}, any other value closes the panel.
     */
    private byte openedFrom;
    private ImageButton returnButton;
    private Dialog tipDialog;

    public ActivityPanel(BaseScreen2 owner, byte openedFrom) {
        this.owner = owner;
        this.openedFrom = openedFrom;
        this.uiLayer = new Renderer("mf", "118.mf");
        this.uiState = new MenuModel();
        this.uiLayer.draw(null, this, this.uiState);
        Navigator.requestActivities(1);
        Game.getInstance().addListener((Listener) this);
    }

    public final void reload() {
    }

    public final void onKey(int key) {
        switch (this.state) {
        case 15361:
            if (this.activities != null) {
                NoticeItem selected;
                if ((selected = (NoticeItem) this.activities.getSelected()) != null) {
                }

                if (key == -22) {
                    if (this.openedFrom != 2) {
                        this.closePanel();
                        break;
                    }

                    this.owner.returnFrom(this);
                } else {
                    this.activities.onKey(key);
                    switch (key) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        this.showActivityMenu();
                        break;
                    default:
                        break;
                    }
                }
            }
            return;
        case 15363:
            if (this.detailView != null) {
                this.detailView.onKey(key);
            }
            return;
        default:
            if (key == -22) {
                if (this.openedFrom == 2) {
                    this.owner.returnFrom(this);
                    return;
                }

                this.closePanel();
            }
            break;
        }

    }

    public final void onPacket(InPacket packet) {
        switch (packet.getCommand()) {
        case 15361: {
            LoadingIndicator.hide();
            byte result;
            if ((result = packet.getResult()) != 0) {
                if (result == 1) {
                    Game.getInstance().showMessage("获取活动列表失败...错误码1)");
                }
                return;
            }

            short count;
            if ((count = packet.readShort()) == 0) {
                this.activities = null;
                Game.getInstance().showMessage("暂时未有任何活动");
                return;
            }

            NoticeItem[] items = new NoticeItem[count];

            for (int i = 0; i < count; ++i) {
                items[i] = NoticeItem.read(packet, this.panel);
            }

            this.activities = new ListHost(items, this.listHeight, this.panel);
            this.showActivityMenu();
            this.state = packet.getCommand();
            return;
        }
        case 15363: {
            LoadingIndicator.hide();
            byte result;
            if ((result = packet.getResult()) != 0) {
                if (result == 1) {
                    Game.getInstance().showMessage("获取活动详情失败...错误码1)");
                }
                return;
            }

            this.detailView = SignUpPanel.create(packet, this, this.uiLayer, 1);
            this.state = packet.getCommand();
            return;
        }
        case 15365:
            LoadingIndicator.hide();
            if (packet.getResult() == 0) {
                Game.getInstance().showMessage("成功");
            }

            if (packet.getResult() == 1) {
                Game.getInstance().showMessage("该活动不存在");
            }

            if (packet.getResult() == 2) {
                Game.getInstance().showMessage("你已在活动中");
            }

            if (packet.getResult() == 3) {
                Game.getInstance().showMessage("注册已结束");
            }

            if (packet.getResult() == 4) {
                Game.getInstance().showMessage("活动注册人数已满");
            }
            break;
        default:
            if (this.detailView != null) {
                this.detailView.onPacket(packet);
            }
            break;
        }

    }

    public final void onTouch(PointerEvent event) {
        switch (this.state) {
        case 15361:
            if ((this.tipDialog == null || !this.tipDialog.handleTouch(event))
                    && (this.returnButton == null || !this.returnButton.handleTouch(event))
                    && (this.periodPicker == null || !this.periodPicker.handleTouch(event))
                    && this.activities != null) {
                this.activities.onTouch(event);
            }
            break;
        case 15363:
            if (this.detailView != null) {
                this.detailView.onTouch(event);
            }
            break;
        default:
            break;
        }

    }

    public final void onPause() {
    }

    public final void paint(Graphics g) {
        switch (this.state) {
        case 15361:
            Analytics.getInstance().track(413);
            this.uiLayer.draw(g, this, this.uiState);
            g.setColor(255, 255, 255);
            if (this.activities != null) {
                this.activities.paint(g);
                NoticeItem selected;
                if ((selected = (NoticeItem) this.activities.getSelected()) != null) {
                }
            }
            break;
        case 15363:
            if (this.detailView != null) {
                this.detailView.paint(g);
            }
            break;
        default:
            break;
        }

    }

    private void showActivityMenu() {
        short menuY = (short) (this.activities.getSelectedY() + 30);
        NoticeItem item;
        if ((item = (NoticeItem) this.activities.getSelected()) != null) {
            ChoiceList menu = new ChoiceList();
            if (item.status == 1) {
                menu.setOptions(new String[] { "活动详情", "报名", "取消" },
                        this.panel.left, menuY);
            } else {
                menu.setOptions(new String[] { "活动详情", "取消" },
                        this.panel.left, menuY);
            }

            item.setMenu(menu);
        }

    }

    public final void showList(int index) {
        this.state = 15361;
    }

    public final void drawItem(Graphics g, short x, short y, short offsetX,
            short offsetY, int[] args) {
        if (g == null) {
            // layout pass: create the controls once
            switch (args[0]) {
            case 4:
                if (args[1] == 1 && this.returnButton == null) {
                    this.returnButton = new ImageButton("返回", x + offsetX,
                            y + offsetY, (byte) 0);
                    this.returnButton.setListener(this);
                }
                break;
            case 5:
                if (this.periodPicker == null) {
                    this.periodPicker = new AttrTabBar(new String[] { "每周",
                            "日常", "节日" }, (short) (x + offsetX),
                            (short) (y + offsetY), (short) (args[1] - 1));
                    this.periodPicker.setListener(this);
                    this.periodPicker.setStyle((byte) 1);
                }
                break;
            default:
                break;
            }
        } else {
            switch (args[0]) {
            case 1:
                Draw.drawMarker(g, x + offsetX, y + offsetY);
                break;
            case 2:
                if (!this.closeRequested) {
                    this.closeRequested = true;
                }
                break;
            case 3:
                g.drawImage(ImageCache.getTitleImage(), x + offsetX,
                        y + offsetY, 17);
                break;
            case 4:
                if (args[1] == 1) {
                    this.returnButton.paint(g);
                }
                break;
            case 5:
                this.periodPicker.paint(g, (short) (x + offsetX),
                        (short) (y + offsetY), (short) 1);
                break;
            default:
                break;
            }
        }

    }

    public final void drawTextBlock(Graphics g, String[] texts, short x,
            short y, short offsetX, short offsetY, short width, short height, int arg1,
            int arg2, int arg3, int arg4, int[] args) {
        if (g != null) {
            if (args[0] == 1) {
                if (args[1] == 0) {
                    Draw.drawText(g, texts[0], x + offsetX,
                            y + offsetY, 4, 0);
                } else if (args[1] == 1) {
                    g.setColor(16239949);
                    g.drawString(texts[0],
                            x + offsetX + width / 2, y + offsetY, 17);
                }
            }
        }

    }

    public final void drawItemExt(Graphics g, short x, short y, short offsetX,
            short offsetY, short width, short height, int[] args) {
        if (g == null) {
            if (args[0] == 3 && args[1] == 0 && this.panel == null) {
                this.panel = new Bounds((short) (x + offsetX),
                        (short) (y + offsetY), width, height);
            }
        } else {
            switch (args[0]) {
            case 1:
                if (args[1] == 0) {
                    Draw.drawFrame(g, x + offsetX,
                            y + offsetY, width, height, 0);
                }

                if (args[1] == 1) {
                    Draw.drawFrame(g, x + offsetX,
                            y + offsetY, width, height, 1);
                }
                break;
            case 2:
                Draw.drawSeparator(g, x + offsetX,
                        y + offsetY, width);
                break;
            case 30:
                if (this.tipDialog == null) {
                    this.tipDialog = new Dialog(x + offsetX,
                            y + offsetY, (byte) 30);
                    this.tipDialog.setListener(this);
                }

                this.tipDialog.paint(g);
                break;
            default:
                break;
            }
        }

    }

    public final void onAction(byte action) {
        if (this.openedFrom == 2) {
            this.owner.returnFrom(this);
        } else {
            this.closePanel();
        }

    }

    public final void execute(byte action) {
        this.closePanel();
    }

    public final void onAction(PointerEvent event, byte source, int flags) {
        switch (source) {
        case 1:
            if ((flags & 8) != 0) {
                AttrTabBar picker;
                Navigator.requestActivities((picker = this.periodPicker).selectedIndex + 1);
                Game.getInstance().showWaiting();
            }
            break;
        default:
            break;
        }

    }

    public final void resetSelection() {
        ((NoticeItem) this.activities.getSelected()).select(0);
    }

}
