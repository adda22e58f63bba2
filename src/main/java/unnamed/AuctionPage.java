/*
 * Runs the auction hall screen, where state.mode selects which sub-page paints and receives
 * pointer input: 0 search criteria, 1 selling, 2 bid list, 3 own items, 4 search results and 5 bid
 * confirmation. The type, 21 or 26, picks the map resource and becomes protocol byte 0 or 1 in
 * every request. Most sub-pages are built from server replies in onPacket, so every paint and
 * pointer branch skips a page that is still null. The search-criteria reply fills auctionData and
 * creates listPage, and startAuction needs both before it can send a search. Key -22 steps back
 * from results or confirmation, and from any other mode it hands the screen to host.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 拍卖大厅界面
public final class AuctionPage extends MenuScreen {
    public ObjectId npc;        // 当前交互的NPC
    /**
     * Only 21 and 26 are handled; any other value leaves resource null and sends no requests.
     */
    public byte type;               // 拍卖类型（21 或 26）
    public MapRenderer resource;
    public StatValues state;         // 状态管理器
    public ScrollableMenu tabs;                // 标签切换框
    /**
     * startAuction indexes these arrays with the selections read from listPage.
     */
    public PackedData auctionData; // 搜索条件数据（从网络包读取）

    // 子界面
    private RoleSearchPanel listPage;       // 搜索条件页
    private TradeScreen sellPage;           // 拍卖页
    private AuctionScreen rankPage;   // 竞拍页
    private ShelfDownPanel panelPage;      // 拍品页
    private PurchasePage purchasePage;     // 搜索结果页
    private BidScreen confirmPage;     // 竞拍确认页

    byte lastTab = 0;       // 当前选中的标签
    /**
     * Holds 0 for the criteria page or 4 for the results page. onKey resets it to 0 when it steps
     * back out of the results.
     */
    public byte tabMode = 0;       // 搜索标签下的子界面
    public byte stage = 0;
    public byte pending = 0;
    private Consumer host; // 返回回调

    public AuctionPage(Consumer host, ObjectId npc, byte type) {
        this.npc = npc;
        this.host = host;
        this.type = type;

        // 根据类型加载不同的 mf 资源
        if (type == 21) {
            this.resource = new MapRenderer("mf", "115.mf");
        } else if (type == 26) {
            this.resource = new MapRenderer("mf", "119.mf");
        }

        this.state = new StatValues();
        // 标签：搜索、拍卖、竞拍、拍品
        this.tabs = new ScrollableMenu(new String[]{"\u641c\u7d22", "\u62cd\u5356", "\u7ade\u62cd", "\u62cd\u54c1"}, (short) 0, (short) 0, (short) 0, (short) 0);
        this.tabs.setActionId((byte) 1);

        // Unlike the other sub-pages, the results page exists from the start, so startAuction can
        // read its rows per page before any reply arrives.
        this.purchasePage = new PurchasePage(this);

        // 从网络请求搜索条件
        if (type == 21) {
            // The reply arrives as message 16397 and builds auctionData and listPage.
            NetSender.requestSearchOptions((byte) 0);
        } else if (type == 26) {
            NetSender.requestSearchOptions((byte) 1);
        }
    }

    // 标签切换
    public final void onTabAction() {
        this.lastTab = (byte) this.tabs.selected;
        if (this.lastTab == 0) {
            // Returning to the search tab reopens whichever search page was showing last.
            this.state.mode = this.tabMode;
            if (this.tabMode == 0) {
                this.tabs.setListener(this.listPage);
            } else if (this.tabMode == 4) {
                this.tabs.setListener(this.purchasePage);
                // Re-runs the search from offset 0, so the results are refreshed after the user
                // has visited another tab.
                startAuction(0); // 触发搜索
            }
        }
        if (this.lastTab == 1) {
            // A new selling page is built on every visit to this tab, which discards its earlier
            // state.
            this.sellPage = new TradeScreen(this);
        }
        if (this.lastTab == 2) {
            // 竞拍
            if (this.type == 21) {
                // Reply 16395 builds rankPage and hides the waiting message shown below.
                NetSender.requestBidList((byte) 0, this.npc);
            } else if (this.type == 26) {
                NetSender.requestBidList((byte) 1, this.npc);
            }
            PanelRegistry.getCanvas().showWaiting();
        }
        if (this.lastTab == 3) {
            // 拍品展示
            if (this.type == 21) {
                // Reply 16393 builds panelPage and hides the waiting message.
                NetSender.requestMyItems((byte) 0, this.npc);
            } else if (this.type == 26) {
                NetSender.requestMyItems((byte) 1, this.npc);
            }
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    // 显示竞拍确认页
    public final void showConfirm(ItemDetail item) {
        // Only builds the page; paint shows it once state.mode is 5.
        this.confirmPage = new BidScreen(this, item);
    }

    @Override // unnamed.MenuScreen
    public final void paint(Graphics g) {
        switch (this.state.mode) {
            case 0:
                if (this.listPage != null) this.listPage.paint(g);
                break;
            case 1:
                if (this.sellPage != null) this.sellPage.draw(g);
                break;
            case 2:
                if (this.rankPage != null) this.rankPage.paint(g);
                break;
            case 3:
                if (this.panelPage != null) this.panelPage.paint(g);
                break;
            case 4:
                if (this.purchasePage != null) this.purchasePage.draw(g);
                break;
            case 5:
                if (this.confirmPage != null) this.confirmPage.paint(g);
                break;
        }
    }

    @Override // unnamed.MenuScreen
    public final void reload() {
    }

    @Override // unnamed.MenuScreen
    public final void onKey(int key) {
        // Only key -22 is handled; every other key is ignored.
        if (key == -22) {
            // From the results, goes back to the criteria page and makes it the page that the
            // search tab reopens.
            if (this.state.mode == 4) {
                this.state.mode = 0;
                this.tabMode = 0;
                return;
            }
            if (this.state.mode == 5) {
                // A confirmation opened from the search tab returns to the results. From any other
                // tab the mode becomes the tab index, and only the bid-list tab re-points the tab
                // listener.
                if (this.tabs.selected == 0) {
                    this.state.mode = 4;
                    this.tabs.setListener(this.purchasePage);
                    return;
                } else {
                    this.state.mode = this.tabs.selected;
                    if (this.state.mode == 2) {
                        this.tabs.setListener(this.rankPage);
                        return;
                    }
                    return;
                }
            }
            // In any other mode the key leaves the auction hall through host.
            this.host.accept(this);
        }
    }

    @Override // unnamed.MenuScreen
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 11043:
                com.evrabex.king.Control.MapScene.hideMessage();
                byte result = packet.getStatus();
                // Any status other than 0 leaves the screen as it is and only shows a message.
                if (result == 0) {
                    // 成功则打开新界面
                    ServerSelectPage serverPage = new ServerSelectPage(PacketDecoder.readClassFile(packet));
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(serverPage);
                } else {
                    PanelRegistry.getCanvas().showMessage("\u62cd\u5356\u884c\u5df2\u7ecf\u6ca1\u6709\u60a8\u9009\u62e9\u7684\u7269\u54c1\uff0c\u8bf7\u91cd\u65b0\u641c\u7d22\u540e\u9009\u62e9\u9700\u8981\u7684\u7269\u54c1\u3002");
                }
                return;
            case 16385:
                // A reply for a sub-page that has not been built yet is dropped.
                if (this.sellPage != null) {
                    this.sellPage.onTradeResponse(packet);
                    return;
                }
                return;
            case 16387:
                if (this.panelPage != null) {
                    this.panelPage.handlePacket(packet);
                    return;
                }
                return;
            case 16389:
                if (this.purchasePage != null) {
                    com.evrabex.king.Control.MapScene.hideMessage();
                    this.purchasePage.onResponse(packet);
                    return;
                }
                return;
            case 16391:
                // 竞拍结果
                com.evrabex.king.Control.MapScene.hideMessage();
                // Status 0 carries a subtype byte, and statuses 1 to 5 each show a fixed message.
                // Any other status shows a message with the status number appended.
                switch (packet.getStatus()) {
                    case 0:
                        byte subType = packet.readByte();
                        if (subType == 0) {
                            PanelRegistry.getCanvas().showMessage("\u53c2\u62cd\u6210\u529f");
                            return;
                        }
                        // Subtype 1 also refreshes the list on the current tab: the search tab
                        // restarts at offset 0 and the bid tab requests its list again. Other tabs
                        // are left as they are.
                        if (subType == 1) {
                            PanelRegistry.getCanvas().showMessage("\u7ade\u62cd\u4ef7\u8fbe\u5230\u4e00\u53e3\u4ef7\uff0c\u76f4\u63a5\u7ade\u62cd\u6210\u529f");
                            if (this.tabs.selected == 0) {
                                startAuction(0);
                            } else if (this.tabs.selected == 2) {
                                // 重新获取竞拍列表
                                if (this.type == 21) {
                                    NetSender.requestBidList((byte) 0, this.npc);
                                } else if (this.type == 26) {
                                    NetSender.requestBidList((byte) 1, this.npc);
                                }
                            }
                            return;
                        }
                        return;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("npc\u4e0d\u6b63\u786e\u6216\u5219\u6ca1\u6709\u62cd\u5356\u529f\u80fd");
                        return;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("\u7ade\u62cd\u7269\u5df2\u4e0b\u67b6\u6216\u88ab\u62cd\u8d70");
                        return;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("\u4ef7\u683c\u4f4e\u4e8e\u6700\u4f4e\u7ade\u62cd\u4ef7");
                        // Status 3 sends the item back, so the confirmation page is rebuilt from
                        // that returned data.
                        ItemDetail itemDetail = PacketDecoder.readItem(packet);
                        this.confirmPage = new BidScreen(this, itemDetail);
                        return;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("\u4f60\u7684\u94b1\u4e0d\u8db3");
                        return;
                    case 5:
                        PanelRegistry.getCanvas().showMessage("\u5df2\u7ecf\u8fbe\u5230\u53c2\u62cd\u4e0a\u9650");
                        return;
                    default:
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("\u9519\u8bef").append(packet.getStatus()).toString());
                        return;
                }
            case 16393:
                // 拍品数据
                this.panelPage = ShelfDownPanel.create(this, packet);
                com.evrabex.king.Control.MapScene.hideMessage();
                return;
            case 16395:
                // 竞拍列表
                this.rankPage = AuctionScreen.create(this, packet);
                com.evrabex.king.Control.MapScene.hideMessage();
                return;
            case 16397:
                // 搜索条件数据
                com.evrabex.king.Control.MapScene.hideMessage();
                // The fields must be read in exactly this order. Each count is a signed byte, so
                // every list can hold at most 127 entries.
                packet.readByte(); // 跳过一个字节
                this.auctionData = new PackedData();
                // First list: each entry is a byte flag followed by a short index.
                byte catCount1 = packet.readByte();
                this.auctionData.flags = new byte[catCount1];
                this.auctionData.indices = new short[catCount1];
                for (int i = 0; i < catCount1; i++) {
                    this.auctionData.flags[i] = packet.readByte();
                    this.auctionData.indices[i] = packet.readShort();
                }
                // Second list: each entry is a byte code followed by a string. startAuction sends
                // one of these codes, chosen by listPage's option index.
                byte catCount2 = packet.readByte();
                this.auctionData.keys = new String[catCount2];
                this.auctionData.extraData = new byte[catCount2];
                for (int i2 = 0; i2 < catCount2; i2++) {
                    this.auctionData.extraData[i2] = packet.readByte();
                    this.auctionData.keys[i2] = packet.readString();
                }
                // Third list: each entry is a byte code followed by a label string.
                byte catCount3 = packet.readByte();
                this.auctionData.labels = new String[catCount3];
                this.auctionData.codes = new byte[catCount3];
                for (int i3 = 0; i3 < catCount3; i3++) {
                    this.auctionData.codes[i3] = packet.readByte();
                    this.auctionData.labels[i3] = packet.readString();
                }
                // Two category trees follow, in slot 0 and slot 1. Each has a category count, then
                // for each category a code, a name and a count of sub-entries, each with its own
                // code and name.
                this.auctionData.tileData = new byte[2][];
                this.auctionData.tileNames = new String[2][];
                this.auctionData.frameData = new byte[2][][];
                this.auctionData.frameNames = new String[2][][];
                for (int idx = 0; idx < 2; idx++) {
                    byte catCount = packet.readByte();
                    this.auctionData.tileData[idx] = new byte[catCount];
                    this.auctionData.tileNames[idx] = new String[catCount];
                    this.auctionData.frameData[idx] = new byte[catCount][];
                    this.auctionData.frameNames[idx] = new String[catCount][];
                    // For example, a category count of 2 with 3 and 1 sub-entries gives
                    // frameData[idx] rows of length 3 and 1.
                    for (int j = 0; j < catCount; j++) {
                        this.auctionData.tileData[idx][j] = packet.readByte();
                        this.auctionData.tileNames[idx][j] = packet.readString();
                        byte itemCount = packet.readByte();
                        this.auctionData.frameData[idx][j] = new byte[itemCount];
                        this.auctionData.frameNames[idx][j] = new String[itemCount];
                        for (int k = 0; k < itemCount; k++) {
                            this.auctionData.frameData[idx][j][k] = packet.readByte();
                            this.auctionData.frameNames[idx][j][k] = packet.readString();
                        }
                    }
                }
                // listPage is built only after auctionData is complete; a repeated reply replaces
                // both.
                this.listPage = new RoleSearchPanel(this);
                return;
            default:
                return;
        }
    }

    @Override // unnamed.MenuScreen
    public final void onPause() {
    }

    @Override // unnamed.MenuScreen
    public final void onPointer(PointerState p) {
        switch (this.state.mode) {
            case 0:
                if (this.listPage != null) this.listPage.onPointer(p);
                break;
            case 1:
                if (this.sellPage != null) this.sellPage.handleTouch(p);
                break;
            case 2:
                if (this.rankPage != null) this.rankPage.onKey(p);
                break;
            case 3:
                if (this.panelPage != null) this.panelPage.onPointer(p);
                break;
            case 4:
                if (this.purchasePage != null) this.purchasePage.onTouch(p);
                break;
            case 5:
                if (this.confirmPage != null) this.confirmPage.onKey(p);
                break;
        }
    }

    // 发送搜索请求
    public final void startAuction(int startAuction) {
        // If the lower bound is above the upper bound, a message is shown and no request is sent;
        // equal bounds are allowed.
        if (PackedData.scratchBuffer[0] > PackedData.scratchBuffer[1]) {
            PanelRegistry.getCanvas().showMessage("\u8d77\u59cb\u7b49\u7ea7\u4e0d\u80fd\u9ad8\u4e8e\u7ec8\u6b62\u7b49\u7ea7");
            return;
        }
        // Needs auctionData and listPage, so a search works only after the 16397 reply. The start
        // offset is the third argument, and purchasePage's rows per page is the page size.
        if (this.type == 21) {
            NetSender.search((byte) 0, this.npc, startAuction, this.purchasePage.getRowsPerPage(), (byte) 1,
                    this.auctionData.tileData[0][this.listPage.getFirstCategory()],
                    this.auctionData.frameData[0][this.listPage.getFirstCategory()][this.listPage.getFirstSubCategory()],
                    this.auctionData.tileData[1][this.listPage.getSecondCategory()],
                    this.auctionData.frameData[1][this.listPage.getSecondCategory()][this.listPage.getSecondSubCategory()],
                    this.auctionData.extraData[this.listPage.getOptionIndex()],
                    PackedData.scratchBuffer[0], PackedData.scratchBuffer[1], this.listPage.getFilterValue(),
                    PackedData.defaultName, null);
        } else if (this.type == 26) {
            // Type 26 sends only the first category tree: the second code pair goes out as zeros,
            // and PackedData.defaultTitle replaces the null final argument.
            NetSender.search((byte) 1, this.npc, startAuction, this.purchasePage.getRowsPerPage(), (byte) 1,
                    this.auctionData.tileData[0][this.listPage.getFirstCategory()],
                    this.auctionData.frameData[0][this.listPage.getFirstCategory()][this.listPage.getFirstSubCategory()],
                    (byte) 0, (byte) 0,
                    this.auctionData.extraData[this.listPage.getOptionIndex()],
                    PackedData.scratchBuffer[0], PackedData.scratchBuffer[1], this.listPage.getFilterValue(),
                    PackedData.defaultName, PackedData.defaultTitle);
        }
        // The reply comes back as 16389, which hides this message and passes the data to
        // purchasePage.
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void accept(Object o) {
        // Hands control back to host first, then sets finished.
        this.host.accept(this);
        finished = true;
    }
}
