/*
 * Shows one mail's detail through a layout-driven MapRenderer. The renderer is first run with a
 * null Graphics, and that pass makes the callbacks build the action buttons, the input box and the
 * attachment rectangle; each later paint runs it again with a real Graphics to draw. Every
 * callback picks its element by args[0] (element kind) and args[1] (element id). A touch goes
 * first to the tooltip, then to the buttons, then to the attachment rectangle, which asks the
 * server for item info. Button actions extract the attachment, queue a confirmation dialog for the
 * listener, or ask the host panel to open a reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MailPanel implements ItemRenderer, TmCallback,
        ActionListener, ItemDrawer {

    /**
     * Tooltip for the attachment item. The ItemInfo2 drawItem overload forwards to it, and
     * handlePointer gives it the first chance at each touch.
     */
    public ItemTooltip renderer;
    private MailDetail mail;
    /**
     * Moved by changePage, which lets it run from 0 up to and including pageCount before wrapping.
     */
    public byte pageIndex;
    /**
     * Set to 2 when the mail carries attributes and to 1 otherwise.
     */
    private byte pageCount;

    private MailboxPanel host;
    private MapRenderer view;
    private StatValues state;
    private DialogCallback listener;

    /**
     * Scroll offsets returned by drawScrollingLabel are stored here and passed back on the next
     * frame, so the labels keep scrolling across paints.
     */
    private int bodyY;
    private int attachY;
    private RichTextView inputBox;
    private int bodyScroll;
    /**
     * Built once in the layout pass by drawItemExt (kind 4, id 1). It is used both as the touch
     * target and as the anchor for the tooltip.
     */
    private Rect attachArea;

    /**
     * Indexed by button id minus one: id 1 is at slot 0, id 2 at slot 1, id 3 at slot 2.
     */
    private ImageButton[] buttons;

    public MailPanel(MailboxPanel panel, MailDetail mail, MapRenderer view, DialogCallback listener) {
        String[] labels = {"寄件", "对方付费"};
        this.mail = mail;
        this.host = panel;
        this.view = view;
        this.listener = listener;

        this.state = new StatValues();
        // The null-Graphics render is the layout pass that fills inputBox, buttons and attachArea
        // through the callbacks below.
        state.mode = 2;
        this.view.render(null, this, this.state);

        renderer = new ItemTooltip(this);

        SlotGroup[] slots = new SlotGroup[1];
        slots[0] = new SlotGroup((byte) 0x03, (byte) 0, true);

        if (mail.attributes != null && mail.attributes.length > 0) {
            this.pageCount = 2;
        } else {
            this.pageCount = 1;
        }
        this.pageIndex = 0;
        // the input box is created by the layout pass above
        this.inputBox.setText(mail.extra);
    }

    /**
     * Case 0 steps back and wraps from 0 to pageCount. Case 2 steps forward and wraps from
     * pageCount to 0. Any other value leaves the page unchanged. For example, with pageCount 2 and
     * pageIndex 2, a step down gives 0.
     */
    public void changePage(int page) {
        switch (page) {
            case 0: // up
                if (this.pageIndex > 0) {
                    this.pageIndex--;
                } else {
                    this.pageIndex = this.pageCount;
                }
                break;
            case 2: // down
                if (this.pageIndex < this.pageCount) {
                    this.pageIndex++;
                } else {
                    this.pageIndex = 0;
                }
                break;
        }
    }

    public void paint(Graphics g) {
        view.render(g, this, state);
        if (this.pageIndex == 2 && this.attachArea != null) { // the attachment's page: its tip, as the bag shows its item's
            // The tooltip's x is the right edge of the attachment area, getX plus getW.
            drawItem(g, this.mail.attributes[0], (byte) 0, this.attachArea.getX() + this.attachArea.getW(), this.attachArea.getY(), null);
        }
    }

    public void drawItem(Graphics g, short x, short y, short width, short height, int[] args) {
        if(g==null){
            if(args[0]==5){
                // Each array slot is filled only while empty, so a repeated layout pass keeps the
                // existing buttons and their listeners.
                if(buttons==null){
                    buttons = new ImageButton[3];
                }
                if(args[1]==1){
                    if(buttons[0]==null){
                        buttons[0] = new ImageButton("收件", (x+width), (y+height), (byte)1);
                        buttons[0].setListener(this);
                    }
                } else if(args[1]==2){
                    if(buttons[1]==null){
                        String tip = "删除";
                        // For kind 3 mails the second button reads as a return instead of a
                        // delete; onAction case 2 uses the same test for its wording.
                        if(this.mail.kind==3){
                            tip = "退信";
                        }
                        buttons[1] = new ImageButton(tip, (x+width), (y+height), (byte)2);
                        buttons[1].setListener(this);
                    }
                } else if(args[1]==3){
                    if(buttons[2]==null){
                        buttons[2] = new ImageButton("回复", (x+width), (y+height), (byte)3);
                        buttons[2].setListener(this);
                    }
                }
            }
            return;
        }
        if (args[0]==1){
            // Resets the clip to the full screen, because an earlier element may have narrowed it.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if(args[1]==1){
                // Anchor 20 is TOP|LEFT in MIDP Graphics.
                g.drawImage(ImageBank.getTouchPointImage(4), x+width, y+height, 20);
                if (this.mail.attributes!=null && this.mail.attributes.length>0) {
                    UiHelper.drawItemIcon(g, this.mail.attributes[0], (x+width)+2, (y+height)+2);
                    // The attachment's label is drawn to the right of the frame image, 5 pixels
                    // past its width, and coloured by the attribute's tier from colorPaletteA.
                    this.bodyScroll = UiHelper.drawScrollingLabel(g, this.mail.attributes[0].label, (x+width)+ImageBank.getTouchPointImage(4).getWidth()+5, (y+height)+10, 100, GameConfig.colorPaletteA[this.mail.attributes[0].tier], this.bodyScroll, true, false);
                }
            } else if(args[1]==2){
                // Level and price are the gold and crystal amounts; onAction shows them in that
                // order in the pay-to-extract message.
                UiHelper.drawNumberWithSeparators(g, this.mail.level, x+width, y+height);
            } else if(args[1]==3){
                UiHelper.drawNumberWithSeparators(g, this.mail.price, x+width, y+height);
            }
        } else if(args[0]==2){
            if(args[1]==1){
                UiHelper.drawIcon(g, x+width, y+height);
            } else if(args[1]==2){
                // Shows the player's own gold and, in the next branch, crystals, next to the
                // amounts the mail carries.
                UiHelper.drawIconWithNumber(g, (byte)0, x+width, y+height, GameContext.getInstance().getGold());
            } else if(args[1]==3){
                UiHelper.drawIconWithNumber(g, (byte)1, x+width, y+height, GameContext.getInstance().getCrystals());
            }
        } else if(args[0]==5){// button
            // Button id args[1] maps to slot args[1]-1, the same mapping used when the layout pass
            // created the buttons.
            if(this.buttons[args[1]-1]!=null){
                this.buttons[args[1]-1].paint(g);
            }
        }
    }

    public void drawTextBlock(Graphics g, String[] texts, short x, short y,
            short width, short height, short tx, short ty, int a, int b, int c,
            int d, int[] args) {
        if (g==null) {
            if(args[0] == 2){// rich text
                // Only the first layout pass creates the input box; the constructor then sets its
                // text to mail.extra.
                if(args[1]==3 && this.inputBox==null){
                    this.inputBox = new RichTextView(null, (short)(x+width), (short)(y+height), tx, ty, false, true); // the block's size (tx, ty); width, height are the layout's offset
                }
            }
            return;
        }

        if(args[0]==1){
            if(args[1]==1){
                UiHelper.drawTextWithAlign(g, texts[0], x+width, y+height, 4, 0);
            }else{
                UiHelper.drawTextWithAlign(g, texts[0], x+width, y+height, 0, 0);
            }
        } else if(args[0]==2){// 富文本区
            if (args[1]==1) {
                // The wrap width is two thirds of the block width: (tx/3)<<1, so tx 150 gives 100.
                this.bodyY = UiHelper.drawScrollingLabel(g, this.mail.description, x+width, y+height, (tx/3)<<1, 0xffff00, this.bodyY, true, false);
            } else if(args[1]==2){
                this.attachY = UiHelper.drawScrollingLabel(g, this.mail.name, x+width, y+height, tx, 0xffff00, this.attachY, true, false);
            } else if (args[1]==3) {
                this.inputBox.paintContentAt(g, x+width, y+height, false);
            }
        }
    }

    public void drawItemExt(Graphics g, short x, short y, short width, short height, short tx, short ty, int[] args) {
        if (g==null) {
            // Records the attachment rectangle from the layout's offset and size; later layout
            // passes keep the first one.
            if(args[0] == 4 && args[1] == 1 && this.attachArea==null){// 附件区
                this.attachArea = new Rect(x+width, y+height, tx, ty);
            }
            return;
        }

        switch (args[0]) {
            case 1:
                UiHelper.drawFrame(g, x + width, y + height, tx, ty, args[1]);
                break;
            case 2:
                UiHelper.drawHorizontalTrack(g, x + width, y + height, tx);
                break;
            case 3:
                UiHelper.drawFrame(g, x + width, y + height, tx, ty, 1);
                break;
            case 6:
                if (args[1]==1) {// 收取 
                    String tip = "收取金币";
                    // Kind 3 mails are pay-on-delivery, so these labels switch from "receive" to
                    // "must pay" wording.
                    if(this.mail.kind==3){
                        tip = "需付金币";
                    }
                    UiHelper.drawTextWithAlign(g, tip, (x+width), (y+height), 0, 0);
                } else if(args[1]==2) {
                    String tip = "收取水晶币";
                    if(this.mail.kind==3){
                        tip = "需付水晶币";
                    }
                    UiHelper.drawTextWithAlign(g, tip, (x+width), (y+height), 0, 0);
                }
                break;
        }
    }

    /**
     * Returns true when the touch was consumed. Tooltip, then the three buttons, then the
     * attachment area are tried in that order, and the first one that takes the touch stops the
     * rest.
     */
    public boolean handlePointer(PointerState event) {
        if (this.renderer.handleInput(event)) { // the tip's close button
            return true;
        }
        if (buttons[0] != null && buttons[0].handleTouch(event)) {
            return true;
        }
        if (buttons[1] != null && buttons[1].handleTouch(event)) {
            return true;
        }
        if (buttons[2] != null && buttons[2].handleTouch(event)) {
            return true;
        }
        boolean selected = false;
        if (event.pressed) {
            int px = event.startPos[0];
            int py = event.startPos[1];
            // The test uses strict inequalities, so a press exactly on the rectangle's edge does
            // not select it.
            selected = px > this.attachArea.getX() && px < this.attachArea.getX()+this.attachArea.getW() && py > this.attachArea.getY() && py < this.attachArea.getY()+this.attachArea.getH();
        }
        if (selected) {
            // The info request goes out with a waiting indicator. A touch inside the area is still
            // reported as consumed when the mail has no attributes.
            if (this.mail.attributes.length>0) {
                NetSender.requestItemInfo(this.mail.template, mail.attributes[0].owner);
                PanelRegistry.getCanvas().showWaiting();
            }
            return true;
        }
        return false;
    }

    public void onResult(ObjectId reply) {
        // Re-requests item info for this mail's template with the id passed back in reply.
        NetSender.requestItemInfo(this.mail.template, reply);
    }

    public void drawItem(Graphics g, ItemInfo2 slot, byte slotType, int x, int y, String msg) {
        this.renderer.show(g, slot, slotType, x, y, msg);
    }

    /**
     * Action 1 extracts attachments, 2 deletes or returns the mail, 3 opens a reply.
     */
    public void onAction(byte action) {
        switch (action) {
            case 1:
                // Extraction is offered only if there is an item, gold (level) or crystals (price)
                // to take.
                if ((mail.attributes!=null && mail.attributes.length>0)
                    || mail.level > 0 || mail.price > 0) {
                    // Kind 3 needs payment, so a confirmation dialog tagged 1 goes to the listener
                    // instead of sending the request directly.
                    if (this.mail.kind == 3) {
                        String tip = new StringBuffer().append("提取附件需要支付<color=0xffff00|").append(this.mail.level).append("金币,").append(this.mail.price).append("水晶币").append("> ").toString();
                        MessageDialog tips = new MessageDialog(tip, true, true);
                        ReviveMenu dialog = new ReviveMenu(this.listener,tips, (byte)1);
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
                    } else {
                        NetSender.extractAttachment(host.context, this.mail.template);
                        PanelRegistry.getCanvas().showWaiting();
                    }
                }
                break;
            case 2: // 删除邮件
                String tip = "删除";
                if (this.mail.kind == 3) {
                    tip = "退回";
                }
                String tips = new StringBuffer().append("是否").append(tip).append("此邮件？").toString();
                MessageDialog message = new MessageDialog(tips, true, true);
                // The delete/return confirmation is tagged 2, so the listener can tell it apart
                // from the payment dialog.
                ReviveMenu dialog = new ReviveMenu(this.listener,message, (byte)2);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
                break;
            case 3:// 打开回复信息
                this.host.openReply();
                break;
        }
    }
}
