/*
 * Lets the player browse the evolution targets for the page's current target, read each target's
 * conditions and costs, and confirm an evolution. The draw callbacks below take a layout branch on
 * a null Graphics, where they record positions and create the tip buttons and info view; with a
 * real Graphics they paint. Key, pointer and tip-button input move the panel through browse, menu
 * and result states. Server replies in onPacket fill the list, queue follow-up screens or show
 * errors. A confirmed dialog sends the evolve request, and a GameScreen handed back through accept
 * reloads the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoulEvolvePanel extends MenuScreen implements ItemRenderer, ActionListener, DialogCallback {
    private MapRenderer renderer;
    private StatValues stats;
    private EvolvePage page;
    private InstanceInfo[] evolveList;
    /**
     * Number of entries in the last list reply; selectedIndex is kept between 0 and count - 1.
     */
    private byte count;
    private byte selectedIndex;
    /**
     * Current input mode, compared against the three values below; reload resets it to browse.
     */
    private byte state;
    private byte stateBrowse = 1;
    private byte stateMenu = 2;
    private byte stateResult = 3;
    private ChoiceList popupMenu;
    /**
     * Menu actions are chosen by comparing the picked label with these entries: index 0 asks for
     * details, 1 tries to evolve, and 2 only closes the popup.
     */
    private final String[] menuLabels = { "\u8be6\u60c5", "\u8fdb\u5316", "\u53d6\u6d88" };
    /**
     * Set when the list reply holds no entries; from then on input is ignored and only the
     * final-form message is painted.
     */
    private boolean finished;
    /**
     * Popup anchor, recorded in the layout branch of drawItem.
     */
    private int panelX;
    private int panelY;
    private RichTextView infoPanel;
    private Rect scrollArea;
    private ImageButton leftTip;
    private ImageButton rightTip;
    /**
     * True while the current touch began inside scrollArea; only then can a tap step through the
     * entries.
     */
    private boolean dragging;

    public SoulEvolvePanel(EvolvePage page, MapRenderer renderer, int flag) {
        this.page = page;
        this.renderer = renderer;
        stats = new StatValues();
        stats.mode = 1;
        // This Graphics-less render must come before any list reply, because refreshInfo writes
        // into infoPanel, and infoPanel is built only in the layout branch of drawItemExt.
        renderer.render(null, this, stats);
        reload();
    }

    @Override
    public final void reload() {
        // The reply arrives as message 11121, which rebuilds the list and resets the selection.
        NetSender.requestEvolveList(page.target);
        PanelRegistry.getCanvas().showWaiting();
        state = stateBrowse;
    }

    @Override
    public final void onKey(int key) {
        if (finished) return;
        // In browse, keys 1 and 3 step the selection within the list, 2 enters the menu state once
        // a list exists, 0 leaves the panel, and -22 closes the whole page.
        if (state == stateBrowse) {
            switch (key) {
                case -22:
                    page.close();
                    break;

                case 0:
                    exitPanel();
                    break;

                case 1:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        refreshInfo();
                    }
                    break;

                case 2:
                    if (evolveList == null) break;
                    state = stateMenu;
                    break;

                case 3:
                    if (selectedIndex < count - 1) {
                        selectedIndex++;
                        refreshInfo();
                    }
                    break;
            }
        } else if (state == stateMenu) {
            // With no popup open, key 5 opens the action menu at the recorded anchor, 2 moves to
            // the result state, and 0 returns to browse.
            if (popupMenu == null) {
                switch (key) {
                    case -22:
                        page.close();
                        break;

                    case 0:
                        state = stateBrowse;
                        break;

                    case 2:
                        state = stateResult;
                        break;

                    case 5:
                        popupMenu = new ChoiceList();
                        popupMenu.setItemsAt(menuLabels, panelX, panelY);
                        break;
                }
            } else {
                // A selection change reported by the list is handled as if key 5 had confirmed it.
                if (popupMenu.syncSelection(key)) {
                    key = 5;
                }
                switch (key) {
                    case -22:
                        popupMenu = null;
                        break;

                    case 5:
                        String selected = popupMenu.items[popupMenu.selectedIndex];
                        if (selected.equals(menuLabels[0])) {
                            // The popup stays open while the detail request is pending.
                            NetSender.requestEvolveDetail(page.target, evolveList[selectedIndex].id);
                            PanelRegistry.getCanvas().showWaiting();
                        } else if (selected.equals(menuLabels[1])) {
                            popupMenu = null;
                            tryEvolve();
                        } else if (selected.equals(menuLabels[2])) {
                            popupMenu = null;
                        }
                        break;
                }
            }
        } else if (state == stateResult) {
            // In the result state, key 5 runs the evolve check again and 0 goes back to the menu.
            switch (key) {
                case -22:
                    page.close();
                    break;

                case 0:
                    state = stateMenu;
                    break;

                case 5:
                    tryEvolve();
                    break;
            }
        }
    }

    @Override
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 11121:
                com.evrabex.king.Control.MapScene.hideMessage();
                // A zero count marks the panel finished and leaves it. Otherwise count entries are
                // read in order and the first one is shown.
                selectedIndex = 0;
                count = packet.readByte();
                finished = count == 0;
                if (finished) {
                    exitPanel();
                    return;
                }
                evolveList = new InstanceInfo[count];
                for (byte i = 0; i < count; i++) {
                    evolveList[i] = new InstanceInfo();
                    evolveList[i].readFrom(packet);
                }
                refreshInfo();
                break;

            case 11123:
                com.evrabex.king.Control.MapScene.hideMessage();
                // The text is read first in every case and is shown only when the status is
                // non-zero. On success, the page target is replaced by the decoded block and a
                // GameScreen showing the new item is queued.
                String errorText = packet.readString();
                if (packet.getStatus() == 0) {
                    GameScreen screen = new GameScreen(this, renderer);
                    // This new target is what reload requests once the GameScreen comes back
                    // through accept.
                    page.target = PacketDecoder.readBlock8(packet);
                    ItemInfo2 item = new ItemInfo2();
                    item.setIconId(packet.readShort());
                    item.label = packet.readString();
                    item.tier = packet.readByte();
                    screen.setTarget(item);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(screen);
                } else {
                    PanelRegistry.getCanvas().showMessage(errorText);
                }
                break;

            case 11125:
                // Only a zero status queues the page built from the decoded data; the waiting
                // message is hidden in either case.
                if (packet.getStatus() == 0) {
                    ServerSelectPage selectPage = new ServerSelectPage(PacketDecoder.readClassFile(packet));
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(selectPage);
                }
                com.evrabex.king.Control.MapScene.hideMessage();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void paint(Graphics g) {
        renderer.render(g, this, stats);
    }

    private void tryEvolve() {
        // Every sub flag and every tag flag must be non-zero. If any is zero, the unmet-conditions
        // message is shown instead of a dialog.
        InstanceInfo mount = evolveList[selectedIndex];
        boolean canEvolve = true;
        for (byte i = 0; i < mount.subFlags.length; i++) {
            if (mount.subFlags[i] == 0) {
                canEvolve = false;
                break;
            }
        }
        if (canEvolve) {
            for (byte i = 0; i < mount.tagFlags.length; i++) {
                if (mount.tagFlags[i] == 0) {
                    canEvolve = false;
                    break;
                }
            }
        }
        if (canEvolve) {
            // Builds a prompt with color markup: the pet's current name in its quality color and
            // the target's name in its level color. A notice is prepended when feeding times
            // remain.
            StringBuffer msg = new StringBuffer("是否确认将");
            msg.append("<color=")
                    .append(GameConfig.colorPaletteA[page.growTab.petInfo.quality])
                    .append("|")
                    .append(page.growTab.petInfo.name).append(">")
                    .append("进化为")
                    .append("<color=")
                    .append(GameConfig.colorPaletteA[evolveList[selectedIndex].level])
                    .append("|")
                    .append(evolveList[selectedIndex].name).append(">")
                    .append("?");
            if (page.growTab.petInfo.feedTimes > 0) {
                msg.insert(0, "当前魂器还有剩余喂养次数，");
            }
            MessageDialog dialog = new MessageDialog(msg.toString(), true, true);
            // Dialog id 10 is the value onResult checks before sending the evolve request.
            ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 10);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
        } else {
            PanelRegistry.getCanvas().showMessage("魂器进化条件或消耗不满足");
        }
    }

    @Override
    public final void onResult(boolean confirmed, boolean ok, byte dialogId) {
        // Only a confirmed answer from dialog 10 sends the request, and it uses the entry that is
        // still selected.
        if (!confirmed || dialogId != 10) return;
        NetSender.sendEvolve(page.target, evolveList[selectedIndex].id);
        PanelRegistry.getCanvas().showWaiting();
    }

    private void exitPanel() {
        page.onPanelExit(this);
    }

    @Override
    public final void accept(Object arg) {
        // Only a GameScreen triggers a new list request; other arguments are ignored.
        if (arg instanceof GameScreen) {
            reload();
        }
    }

    @Override
    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] ctx) {
        if (g == null) {
            // measure pass
            if (ctx[0] == 1) {
                // For context 1 the popup anchor is placed 20 pixels right of and 5 below the
                // item's corner, so x 10 and w 30 give panelX 60.
                panelX = x + w + 20;
                panelY = y + h + 5;
            }
            return;
        }
        if (finished || evolveList == null) return;

        if (ctx[0] == 1 && ctx[1] == 1) {
            // The clip is reset to the full screen so the icon, selection corners and popup can
            // draw outside the item's box.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(ImageBank.getIcon(evolveList[selectedIndex].getType()),
                    x + w, y + h, Graphics.LEFT | Graphics.TOP);
            if (state == stateMenu) {
                UiHelper.drawSelectionCorners(g, x + w, y + h);
            }
            if (popupMenu != null) {
                popupMenu.paint(g);
            }
        }
    }

    @Override
    public final void drawTextBlock(Graphics g, String[] text, short botX, short botY,
                                     short x, short y, short w, short h,
                                     int a, int b, int c, int d, int[] ctx) {
        if (g == null) {
            if (ctx[0] == 2) {
                // Each tip button is created once at its laid-out position. Its id, 1 or 2, is
                // what onAction maps to evolve or details.
                if (leftTip == null) {
                    leftTip = new ImageButton(text[0], botX + x, botY + y, (byte) 1);
                    leftTip.setListener(this);
                }
            } else if (ctx[0] == 3) {
                if (rightTip == null) {
                    rightTip = new ImageButton(text[0], botX + x, botY + y, (byte) 2);
                    rightTip.setListener(this);
                }
            }
            return;
        }
        if (finished) return;
        if (ctx[0] == 2) {
            leftTip.paint(g);
        } else if (ctx[0] == 3) {
            rightTip.paint(g);
        }
    }

    @Override
    public final void drawItemExt(Graphics g, short x, short y, short w, short h,
                                   short dx, short dy, int[] ctx) {
        if (g == null) {
            if (ctx[0] == 5 && ctx[1] == 3) {
                infoPanel = new RichTextView(null, (short) (x + w), (short) (y + h),
                        dx, dy, false, true);
            }
            return;
        }
        // Context 3/0 shows the final-form message only after an empty list reply.
        if (ctx[0] == 3 && ctx[1] == 0 && finished) {
            g.setColor(16777215);
            g.drawString("\u9b42\u5668\u5df2\u8fdb\u5316\u81f3\u6700\u9ad8\u5f62\u6001", x + w + dx / 2,
                    y + h + (dy - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (finished || evolveList == null) return;
        if (ctx[0] != 5) return;

        // Sub-context 1 is the counter row, 2 the entry name, 3 the info view, and 4 a fixed note.
        if (ctx[1] == 1) {
            // The row highlight shows only in browse, and only while the page's tab panel is not
            // focusable.
            if (state == stateBrowse && !page.tabPanel.isFocusable()) {
                UiHelper.clipAndDrawTiles(g, x + w, y + h, dx, dy);
            }

            String counter = new StringBuffer().append(selectedIndex + 1).append("/").append(count).toString();
            int counterW = g.getFont().stringWidth(counter);
            int labelW = g.getFont().stringWidth("可进化方向");
            // Centers the counter in the space after the label; with dx 200, a label 60 wide and a
            // counter 20 wide, startX is (200 - 60 - 20) / 2 + 60 = 120.
            int startX = (dx - labelW - counterW) / 2 + labelW;

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(16777215);
            g.drawString("可进化方向", x + w, y + h + (dy - g.getFont().getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);

            // ticks modulo 3 moves both arrows outward by 0 to 2 pixels, so they pulse.
            int arrowW = TextUtil.ticks % 3;
            g.drawImage(ImageBank.getTabImages()[1], x + w - arrowW + startX,
                    y + h + dy / 2, Graphics.VCENTER | Graphics.RIGHT);
            g.drawString(counter, x + w + startX, y + h + (dy - g.getFont().getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
            g.drawImage(ImageBank.getTabImages()[3], x + w + arrowW + startX + counterW,
                    y + h + dy / 2, Graphics.VCENTER | Graphics.LEFT);

            if (scrollArea == null) {
                // The tap area covers the row to the right of the label and is fixed after the
                // first paint.
                scrollArea = new Rect(x + w + labelW, y + h, dx - labelW, dy);
            }
        } else if (ctx[1] == 2) {
            UiHelper.drawOutlinedText(g, evolveList[selectedIndex].name, x + w,
                    y + h + (dy - g.getFont().getHeight()) / 2,
                    GameConfig.colorPaletteA[evolveList[selectedIndex].level],
                    0, Graphics.LEFT | Graphics.TOP);
        } else if (ctx[1] == 3) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            infoPanel.paint(g);
        } else if (ctx[1] == 4) {
            g.setColor(16777215);
            g.drawString("进化后保留所有成长属性", x + w + dx / 2, y + h, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void refreshInfo() {
        // Rebuilds the info text for the selected entry: conditions first, then costs indented by
        // two spaces, one line each. Each line is colored 16777215 when its flag is 1 and 6579300
        // otherwise.
        infoPanel.clear();
        StringBuffer sb = new StringBuffer();
        sb.append("进化条件:<br>");
        for (int i = 0; i < evolveList[selectedIndex].subNames.length; i++) {
            sb.append(new StringBuffer()
                    .append("<color=")
                    .append(evolveList[selectedIndex].subFlags[i] == 1 ? 16777215 : 6579300)
                    .append("|")
                    .append(evolveList[selectedIndex].subNames[i]).append(">").toString());
            sb.append("<br>");
        }
        sb.append("需要消耗:<br>");
        for (int i = 0; i < evolveList[selectedIndex].tags.length; i++) {
            sb.append("  ");
            sb.append(new StringBuffer()
                    .append("<color=")
                    .append(evolveList[selectedIndex].tagFlags[i] == 1 ? 16777215 : 6579300)
                    .append("|")
                    .append(evolveList[selectedIndex].tags[i]).append(">").toString());
            sb.append("<br>");
        }
        infoPanel.setText(sb.toString());
    }

    @Override
    public final void onPointer(PointerState pointer) {
        if (finished) return;
        // The tip buttons get the touch first, and a handled touch stops here.
        if (rightTip != null && rightTip.handleTouch(pointer)) return;
        if (leftTip != null && leftTip.handleTouch(pointer)) return;

        // A press arms dragging only when its start point lies strictly inside scrollArea.
        if (pointer.pressed && scrollArea != null) {
            dragging = false;
            short px = pointer.startPos[0];
            short py = pointer.startPos[1];
            if (px > scrollArea.getX() && px < scrollArea.getX() + scrollArea.getW()
                    && py > scrollArea.getY() && py < scrollArea.getY() + scrollArea.getH()) {
                dragging = true;
            }
        }
        if (!dragging || !pointer.tapped) return;

        short px = pointer.holdPos[0];
        short py = pointer.holdPos[1];
        // The split point is x + w / 2, so an area at x 100 with width 120 splits at 160. A tap
        // outside the area disarms dragging.
        if (px > scrollArea.getX() && px < scrollArea.getX() + scrollArea.getW()
                && py > scrollArea.getY() && py < scrollArea.getY() + scrollArea.getH()) {
            // left half steps back, right half steps forward
            if (px < scrollArea.getX() + scrollArea.getW() / 2) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    refreshInfo();
                }
            } else if (selectedIndex < count - 1) {
                selectedIndex++;
                refreshInfo();
            }
        } else {
            dragging = false;
        }
    }

    @Override
    public final void onAction(byte button) {
        // The tip buttons do nothing until a list has arrived.
        if (evolveList == null) return;
        switch (button) {
            case 1:
                tryEvolve();
                break;

            case 2:
                NetSender.requestEvolveDetail(page.target, evolveList[selectedIndex].id);
                PanelRegistry.getCanvas().showWaiting();
                break;
        }
    }
}
