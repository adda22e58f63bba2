package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.MapScene;

/**
 * Lists activities from the server and shows a sign-up detail view. Its layout comes from uiLayer,
 * which calls back into drawItem, drawItemExt and drawTextBlock.
 */
public final class ActivityPanel extends MenuScreen implements WaitTimeoutListener, SelectListener, ItemRenderer, ActionListener {
    /**
     * 0 until the first successful reply, then the message type of the screen shown: 15361 for the
     * list, 15363 for the detail view. Key, pointer and paint handling all switch on it.
     */
    private int state;

    private ListHost activities;

    private int listHeight = TextUtil.font.getHeight();
    /**
     * Set once by the layout pass in drawItemExt. List rows and the popup menu are placed from it.
     */
    private Region panel;

    private ScrollableMenu periodPicker;
    private SignUpPanel detailView;
    private MapRenderer uiLayer;
    private StatValues uiState;

    private boolean closeRequested;

    private StateBehavior owner;

    /**
     * Decides what happens when the panel is left: 2 hands control back to
     * {@link #owner}, any other value closes the panel.
     */
    private byte openedFrom;
    private ImageButton returnButton;
    private CloseButton tipDialog;

    public ActivityPanel(StateBehavior owner, byte openedFrom) {
        this.owner = owner;
        this.openedFrom = openedFrom;
        this.uiLayer = new MapRenderer("mf", "118.mf");
        this.uiState = new StatValues();
        // A render with null Graphics is the layout pass that creates panel, the return button and
        // the period picker. It runs before the request so that panel exists when the list reply
        // arrives.
        this.uiLayer.render(null, this, this.uiState);
        // Period 1 matches picker row 0, since a picker choice requests selected + 1.
        Navigator.requestActivities(1);
        PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
    }

    /** Reads a sign-up's answer (15365) for the guide's own entry: asks for no list. */
    ActivityPanel(StateBehavior owner) {
        this.owner = owner;
    }

    public final void reload() {
    }

    public final void onKey(int key) {
        switch (this.state) {
        case 15361:
            if (this.activities != null) {
                NoticeItem selected;
                if ((selected = (NoticeItem) this.activities.currentItem()) != null) {
                }

                // The back key (-22) follows the openedFrom rule: 2 hands control to owner,
                // anything else finishes and reconnects.
                if (key == -22) {
                    if (this.openedFrom != 2) {
                        this.finished = true;
                        this.reconnect();
                        break;
                    }

                    this.owner.accept(this);
                } else {
                    // The list moves its selection first, so for keys 0 to 3 the popup menu is
                    // rebuilt for the newly selected item.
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
            // In the detail view every key, the back key included, goes to detailView.
            if (this.detailView != null) {
                this.detailView.onKey(key);
            }
            return;
        default:
            // Before any reply, only the back key does anything.
            if (key == -22) {
                if (this.openedFrom == 2) {
                    this.owner.accept(this);
                    return;
                }

                this.finished = true;
                this.reconnect();
            }
            break;
        }

    }

    /**
     * On a nonzero status only code 1 shows a message. State changes only on success, so a failed
     * reply leaves the current screen.
     */
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
        case 15361: {
            MapScene.hideMessage();
            byte result;
            if ((result = packet.getStatus()) != 0) {
                if (result == 1) {
                    PanelRegistry.getCanvas().showMessage("获取活动列表失败...错误码1)");
                }
                return;
            }

            short count;
            // An empty list drops the old one but keeps state. A negative count makes the array
            // allocation throw.
            if ((count = packet.readShort()) == 0) {
                this.activities = null;
                PanelRegistry.getCanvas().showMessage("暂时未有任何活动");
                return;
            }

            NoticeItem[] items = new NoticeItem[count];

            for (int i = 0; i < count; ++i) {
                items[i] = NoticeItem.read(packet, this.panel);
            }

            this.activities = new ListHost(items, this.listHeight, this.panel);
            // State switches to the list only after the list and its first menu are built.
            this.showActivityMenu();
            this.state = packet.getMsgType();
            return;
        }
        case 15363: {
            MapScene.hideMessage();
            byte result;
            if ((result = packet.getStatus()) != 0) {
                if (result == 1) {
                    PanelRegistry.getCanvas().showMessage("获取活动详情失败...错误码1)");
                }
                return;
            }

            this.detailView = SignUpPanel.create(packet, this, this.uiLayer, 1);
            this.state = packet.getMsgType();
            return;
        }
        // Sign-up answer: statuses 0 to 4 each show one message, and other values show none. The
        // screen state is not changed.
        case 15365:
            MapScene.hideMessage();
            if (packet.getStatus() == 0) {
                PanelRegistry.getCanvas().showMessage("成功");
            }

            if (packet.getStatus() == 1) {
                PanelRegistry.getCanvas().showMessage("该活动不存在");
            }

            if (packet.getStatus() == 2) {
                PanelRegistry.getCanvas().showMessage("你已在活动中");
            }

            if (packet.getStatus() == 3) {
                PanelRegistry.getCanvas().showMessage("注册已结束");
            }

            if (packet.getStatus() == 4) {
                PanelRegistry.getCanvas().showMessage("活动注册人数已满");
            }
            break;
        default:
            // Any other message type goes to the detail view if one exists, whichever screen is
            // shown.
            if (this.detailView != null) {
                this.detailView.handleData(packet);
            }
            break;
        }

    }

    public final void onPointer(PointerState event) {
        switch (this.state) {
        case 15361:
            // A touch is offered to the close button, the return button, the period picker and the
            // list in that order. The first control that takes it stops the rest.
            if ((this.tipDialog == null || !this.tipDialog.handleTouch(event))
                    && (this.returnButton == null || !this.returnButton.handleTouch(event))
                    && (this.periodPicker == null || !this.periodPicker.handleTouch(event))
                    && this.activities != null) {
                this.activities.handlePointer(event);
            }
            break;
        case 15363:
            if (this.detailView != null) {
                this.detailView.handleTouch(event);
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
            // The list screen sets channel 413 and re-runs the full layout on every paint. The
            // detail view replaces the layout entirely.
            SessionState.getInstance().setChannel(413);
            this.uiLayer.render(g, this, this.uiState);
            g.setColor(255, 255, 255);
            if (this.activities != null) {
                this.activities.draw(g);
                NoticeItem selected;
                if ((selected = (NoticeItem) this.activities.currentItem()) != null) {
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
        // The menu opens 30 pixels below the selected row, at the panel's left edge. Needs
        // activities and panel to be set.
        short menuY = (short) (this.activities.getSelectedY() + 30);
        NoticeItem item;
        if ((item = (NoticeItem) this.activities.currentItem()) != null) {
            ChoiceList menu = new ChoiceList();
            // Only status 1 items offer the sign-up entry (报名).
            if (item.status == 1) {
                menu.setItemsAt(new String[] { "活动详情", "报名", "取消" },
                        this.panel.posX, menuY);
            } else {
                menu.setItemsAt(new String[] { "活动详情", "取消" },
                        this.panel.posX, menuY);
            }

            item.setListener(menu);
        }

    }

    public final void showList(int index) {
        // index is ignored; this only returns to the list screen.
        this.state = 15361;
    }

    public final void drawItem(Graphics g, short x, short y, short offsetX,
            short offsetY, int[] args) {
        if (g == null) {
            // layout pass: create the controls once
            switch (args[0]) {
            case 4:
                // Controls exist only if the layout pass saw these args. The paint branches below
                // use them without a null check.
                if (args[1] == 1 && this.returnButton == null) {
                    this.returnButton = new ImageButton("返回", x + offsetX,
                            y + offsetY, (byte) 0);
                    this.returnButton.setListener(this);
                }
                break;
            case 5:
                if (this.periodPicker == null) {
                    this.periodPicker = new ScrollableMenu(new String[] { "每周",
                            "日常", "节日" }, (short) (x + offsetX),
                            (short) (y + offsetY), (short) (args[1] - 1));
                    this.periodPicker.setListener(this);
                    // Action id 1 is the source value that onAction(PointerState, byte, int)
                    // handles.
                    this.periodPicker.setActionId((byte) 1);
                }
                break;
            default:
                break;
            }
        } else {
            switch (args[0]) {
            case 1:
                UiHelper.drawIcon(g, x + offsetX, y + offsetY);
                break;
            case 2:
                if (!this.closeRequested) {
                    this.closeRequested = true;
                }
                break;
            case 3:
                g.drawImage(ImageBank.getTitleImage(), x + offsetX,
                        y + offsetY, 17);
                break;
            case 4:
                if (args[1] == 1) {
                    this.returnButton.paint(g);
                }
                break;
            case 5:
                this.periodPicker.draw(g, (short) (x + offsetX),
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
                    UiHelper.drawTextWithAlign(g, texts[0], x + offsetX,
                            y + offsetY, 4, 0);
                } else if (args[1] == 1) {
                    g.setColor(16239949);
                    // Centred across width, anchor 17 being HCENTER | TOP.
                    g.drawString(texts[0],
                            x + offsetX + width / 2, y + offsetY, 17);
                }
            }
        }

    }

    public final void drawItemExt(Graphics g, short x, short y, short offsetX,
            short offsetY, short width, short height, int[] args) {
        if (g == null) {
            // Only the first element 3/0 seen defines panel; later layout passes keep it.
            if (args[0] == 3 && args[1] == 0 && this.panel == null) {
                this.panel = new Region((short) (x + offsetX),
                        (short) (y + offsetY), width, height);
            }
        } else {
            switch (args[0]) {
            case 1:
                if (args[1] == 0) {
                    UiHelper.drawFrame(g, x + offsetX,
                            y + offsetY, width, height, 0);
                }

                if (args[1] == 1) {
                    UiHelper.drawFrame(g, x + offsetX,
                            y + offsetY, width, height, 1);
                }
                break;
            case 2:
                UiHelper.drawHorizontalTrack(g, x + offsetX,
                        y + offsetY, width);
                break;
            case 30:
                // Created while painting, not during layout, so the close button cannot take
                // touches until the first paint.
                if (this.tipDialog == null) {
                    this.tipDialog = new CloseButton(x + offsetX,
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

    /**
     * The return and close buttons follow the back-key rule; action is ignored.
     */
    public final void onAction(byte action) {
        if (this.openedFrom == 2) {
            this.owner.accept(this);
        } else {
            this.finished = true;
            this.reconnect();
        }

    }

    public final void execute(byte action) {
        // Only marks the panel finished, without the reconnect the other exits do.
        this.finished = true;
    }

    public final void onAction(PointerState event, byte source, int flags) {
        switch (source) {
        case 1:
            // Acts only when flags has bit 8. For example, picker row 2 (节日) requests period 3.
            // State stays as is until the reply.
            if ((flags & 8) != 0) {
                ScrollableMenu picker;
                Navigator.requestActivities((picker = this.periodPicker).selected + 1);
                PanelRegistry.getCanvas().showWaiting();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Needs a list with a selected item.
     */
    public final void resetSelection() {
        ((NoticeItem) this.activities.currentItem()).onKey(0);
    }

}
