/*
 * Shows a timed yes/no prompt for an invitation or request from another player and sends the
 * answer to the server. The constructor builds the prompt text from the invite type, registers
 * this as a map-scene event handler, and starts a countdown. tick runs the countdown down, and at
 * zero it rejects while in state 0. Links in the text request player or item info, whose replies
 * arrive in onPacket and show as an overlay panel (states 1 and 2). accept and reject both end in
 * close, which unregisters the handler.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

public final class InviteDialog extends MenuScreen implements EventHandler, ChangeListener, DialogCallback {

    private byte                         inviteType;
    private String                     senderName = "";
    private String                     content;
    private String                     message;
    private int                       timeoutMs;
    private int                       senderId;
    private MessageDialog dialog;
    private RichTextView              subPanel;
    private PlayerInfoScreen     detailPanel;
    /**
     * Set through setItem; it must be set before answering a type 100 prompt, since the reply
     * sends it back.
     */
    private ObjectId                     itemTemplate;
    private ClassInfo                    target;

    /**
     * Same path as a successful 11047 reply: the given class info opens a ServerSelectPage on the
     * map scene's dialog queue.
     */
    public void accept(ClassInfo target) {
        MapScene.hideMessage();
        this.target = target;
        ServerSelectPage serverSelectPage = new ServerSelectPage(this.target);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(serverSelectPage);
    }

    public InviteDialog(byte messageID, String sname, int timeout, String senderText, int userID) {
        MapScene.hideMessage();
        com.evrabex.king.Control.ActionController.getMapScene().addEvent((EventHandler) this);
        this.inviteType = messageID;
        this.senderName = sname;
        this.timeoutMs = timeout;
        this.content = senderText;
        this.senderId = userID;
        this.currentState = 0;
        // Non-empty content is shown verbatim, except for types 7 and 8, which embed it as the
        // destination in their summon text.
        if (this.content != null && this.content.length() > 0 && this.inviteType != 7 && this.inviteType != 8) {
            this.message = this.content;
        } else {
            if (this.inviteType == 1) {
                // Template texts wrap the sender name in an id=254 link carrying senderId, which
                // openInfo turns into a player info request.
                this.message = "<id=254|" + senderId + "|color=0x00de00|【" + this.senderName + "】>邀请你加入队伍";
            } else if (this.inviteType == 100) {
                this.message = this.content;
            } else if (this.inviteType == 3) {
                message = "<id=254|" + this.senderId + "|color=0x00de00|【" + this.senderName + "】>邀请你加入军团";
            } else if (this.inviteType == 4) {
                this.message = "<id=254|" + this.senderId + "|color=0x00de00|【" + this.senderName + "】>邀请你交易";
            } else if (this.inviteType == 6) {
                message = "<id=254|" + this.senderId + "|color=0x00de00|【" + this.senderName + "】>申请加入你的队伍";
            } else if (this.inviteType == 7 || this.inviteType == 8) {
                message = "<id=254|" + this.senderId + "|color=0x00de00|【" + this.senderName + "】>召唤你进入" + "<|color=0x00de00|【" + this.content + "】>，是否同意";
            } else {
                if (this.inviteType == 77) {
                    this.message = this.content;
                }
            }
        }
        this.dialog = new MessageDialog(this.message, true, true);
        // The countdown is in milliseconds and shows as whole seconds: 15000 ms shows 15.
        this.dialog.setSeconds(timeoutMs / 1000);
        this.dialog.showSeconds(true);
        this.dialog.setListener((DialogCallback) this);
        // Both overloads are registered, so onResult gets the answer and onIndexChanged gets the
        // dialog's change events.
        this.dialog.setListener((ChangeListener) this);

        if (dialog.hasText) {
            dialog.refresh(true);
        }

        currentState = 0;
        reload();
    }

    public void onKey(int key) {
        switch (currentState) {
            case 0:
                // Key -22 rejects, -21 accepts, 5 opens the selected link, and 0 or 2 scroll the
                // text.
                switch (key) {
                    case -22:
                        reject();
                        break;
                    case -21:
                        accept();
                        break;
                    case 5:
                        openInfo();
                        break;
                    case 0:
                    case 2:
                        if (dialog.hasText)
                            dialog.setScroll(key);
                        break;
                }
                break;
            case 1:
                if (this.subPanel != null) {
                    subPanel.navigate(key);
                    // The key goes to the panel first, and -22 then also returns to the prompt.
                    if (key == -22) {
                        setState(0);
                    }
                }
                break;
            case 2:
                if (key == -22) {
                    setState(0);
                }
                break;
        }

    }

    private void openInfo() {
        // Only acts in link mode. Link code 254 asks for player info by tag and 255 for item info,
        // both showing a waiting indicator until onPacket.
        if (dialog.hasText && dialog.getTextBox().linkMode) {
            if (dialog.getTextBox().getSelectedCode() == 254) {
                NetSender.requestPlayerInfo(dialog.getTextBox().getSelectedTag());
                PanelRegistry.getCanvas().showWaiting();
            } else if (dialog.getTextBox().getSelectedCode() == 255) {
                NetSender.requestItemInfo(dialog.getTextBox().getSelectedTag());
                PanelRegistry.getCanvas().showWaiting();
            }
        }
    }

    private void accept() {
        if (inviteType == 100) {
            NetSender.replyItemRequest(itemTemplate, (byte) 0);
        } else if (inviteType == 99) {
            // Type 99 encodes acceptance as 1, while the other replies use 0 for accept; it also
            // clears the context's waiting-reply flag.
            NetSender.replyPrompt((byte) 1);
            GameContext.getInstance().setWaitingReply(false);
        } else if (inviteType == 77) {
            NetSender.replyRequest(senderId, (byte) 0);
        } else {
            NetSender.replyInvite(inviteType, (byte) 0, senderId);
        }
        close();
    }

    private void reject() {
        if (inviteType == 100) {
            NetSender.replyItemRequest(itemTemplate, (byte) 1);
        } else if (inviteType == 99) {
            NetSender.replyPrompt((byte) 0);
            GameContext.getInstance().setWaitingReply(false);
        } else if (inviteType == 77) {
            NetSender.replyRequest(senderId, (byte) 1);
        } else {
            NetSender.replyInvite(inviteType, (byte) 1, senderId);
        }
        close();
    }

    public void reload() {
        switch (currentState) {
            case 0:
                target = null;
                detailPanel = null;
                subPanel = null;
                break;
            // Builds the equipment tooltip from the class info received, if any.
            case 1:
                if (target != null) {
                    subPanel = UiHelper.buildEquipTooltip(target, true);
                }
                break;
        }
    }

    public void paint(Graphics g) {
        // The prompt is always drawn, with the current state's panel over it.
        dialog.paint(g);
        if (currentState == 1) {
            subPanel.paint(g);
        } else if (currentState == 2) {
            detailPanel.paint(g);
        }
    }

    public void onPointer(PointerState v) {
        switch (currentState) {
            case 0:
                dialog.handleInput(v);
                break;
            case 1:
                if (null != this.subPanel)
                    this.subPanel.handleEvent(v);
                break;
        }
    }

    /**
     * Applies the pending stateValue, keeps the old state in previousState and clears the pending
     * flags before reload rebuilds the panels for the new state.
     */
    public void commitState() {
        previousState = currentState;
        currentState = stateValue;
        changed = true;
        resetPending = false;
        dirty = false;
        reload();
    }

    public void tick() {
        // A pending state change is applied before the countdown runs.
        if (dirty) {
            commitState();
        }
        // 倒计时
        if (timeoutMs > 0) {
            // frameDelta is taken off each tick. On reaching zero the timer is clamped so it
            // stops, and the reject key path runs.
            timeoutMs -= TextUtil.frameDelta;
            if (timeoutMs <= 0) {
                // 自动拒绝
                timeoutMs = 0;
                onKey(-22);
            }
            this.dialog.setSeconds(timeoutMs / 1000);
        }
    }

    public void onPacket(PacketReader data) {
        int type = data.getMsgType();
        byte stat;
        switch (type) {
            case 11047:
                stat = data.getStatus();
                if (stat == 0) {
                    target = (PacketDecoder.readClassFile(data));
                    ServerSelectPage serverSelectPage = new ServerSelectPage(target);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(serverSelectPage);
                    MapScene.hideMessage();
                }
                break;
            case 8711:
                MapScene.hideMessage();
                stat = data.getStatus();
                switch (stat) {
                    case 0:
                        // Status 0 reads the player's screen and switches to state 2 to show it
                        // over the prompt.
                        detailPanel = PlayerInfoScreen.readScreen(data);
                        data.setMsgType((short) 0);
                        setState(2);
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("不能查看自己的信息");
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("玩家不在线，或者不在同一线");
                        break;
                }
                break;
        }

    }

    public void setItem(ObjectId item) {
        itemTemplate = item;
    }

    public void close() {
        com.evrabex.king.Control.ActionController.getMapScene().removeEvent(this);
        finished = true;
    }

    public void onIndexChanged(int messageNumber) {
        // Any change the dialog reports runs the same link lookup as key 5.
        openInfo();
    }

    public void onResult(boolean confirm, boolean caseId, byte rID) {
        // Confirm accepts and a decline with caseId rejects; with neither flag the prompt stays.
        if (confirm) {
            accept();
        } else if (caseId) {
            reject();
        }
    }

    public void onPause() {
        senderName = "";
        dialog = null;
    }
}
