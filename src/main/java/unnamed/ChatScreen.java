/*
 * Builds and drives a chat input form with a message field, an insert-action list, a channel popup
 * and, for the channel at channelNames[2], a recipient field at form index 3. reload must run
 * before any listener callback, because it creates inputField, actionChoice, channelChoice and
 * form and snapshots the map scene's pendingTrade. On OK the text goes out through NetSender, and
 * a quoted item's bracketed label becomes a marker sent with link text. Insert actions push a
 * MenuPanel or EquipBagScreen onto the map dialog queue, and their results come back through
 * appendText, onItemSelected, accept or setState, which restore the snapshot and show the menu
 * again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;

public final class ChatScreen extends MenuScreen implements CommandListener, ItemStateListener, ItemPickListener {

    /**
     * Shared instance built lazily by getInstance; onPause drops it, so the next getInstance call
     * builds a fresh screen with default fields.
     */
    private static ChatScreen instance;
    /**
     * Item picker opened from the insert list; while it is set, incoming packets are forwarded to
     * it, and the picker callbacks set it back to null.
     */
    private EquipBagScreen pendingTask;
    /**
     * Caret position of inputField taken just before the item picker opens; onItemSelected inserts
     * the bracketed item label at this offset.
     */
    private int caretPos = 0;
    /**
     * Snapshot of the map scene's pendingTrade taken in reload; the picker callbacks restore it,
     * or reset pendingTrade when nothing was saved.
     */
    private ChoiceList savedState;
    private int savedFlag;
    /**
     * 0 makes OK send the typed chat; 1, set by showInsertMode, makes OK only copy targetField
     * into ChatInputBox.inputText.
     */
    private int inputMode;
    /**
     * Static, so it is shared by every instance; it holds the flag that
     * UiHelper.getEquipFlagByName returns for the chosen channel name and is passed to sendChat.
     */
    public static int channelType = 1 << 30;
    /**
     * At most one quoted item at a time; picking a new one first strips the old label from the
     * text.
     */
    private ItemInfo2 quotedItem;

    private TextField inputField;
    private TextField targetField;

    private ChoiceGroup channelChoice;
    private ChoiceGroup actionChoice;

    private String targetName;
    /**
     * -1 means no recipient; reload shows the recipient field only when this is 0 or more.
     */
    private int targetIndex = -1;
    /**
     * Index into channelNames; popup entries sit one slot higher because entry 0 is the default
     * slot.
     */
    private int channelIndex = 3;
    private CommandForm form;

    /**
     * channel must be a valid index into both channelNames and GameConfig.chatChannelNames, or the
     * lookups throw; it clears any recipient and rebuilds the form.
     */
    public final void selectChannel(int channel) {
        inputMode = 0;
        setTarget(-1, null);
        channelIndex = channel;
        channelType = UiHelper.getEquipFlagByName(GameConfig.chatChannelNames[channelIndex]);
        reload();
    }

    private MenuPanel pendingPanel;

    /**
     * Order matters: index 2 is the entry that shows the recipient field, and openPrivateChat uses
     * that same index.
     */
    private String[] channelNames = new String[]{
        "地图", "国家", "私聊", "队伍", "军团", "全服"
    };

    public final void onPause() {
        instance = null;
    }

    public static ChatScreen getInstance() {
        if (instance == null) {
            instance = new ChatScreen();
        }
        return instance;
    }

    /**
     * Because targetIndex is stored before reload, a non-negative index makes reload add the
     * recipient field already filled with targetName.
     */
    public final void openPrivateChat(int targetIndex, String targetName) {
        inputMode = 0;
        setTarget(targetIndex, targetName);
        channelIndex = 2;
        channelType = UiHelper.getEquipFlagByName("私聊");
        reload();
    }

    public final void tick() {
    }

    public final void onKey(int keyCode) {
    }

    public final EquipBagScreen getPendingTask() {
        return pendingTask;
    }

    /**
     * Packets are forwarded only while an item picker is open; otherwise they are dropped here.
     */
    public final void onPacket(PacketReader packet) {
        if (this.pendingTask != null) {
            pendingTask.onPacket(packet);
        }
    }

    public final void reload() {
        savedState = ActionController.getMapScene().pendingTrade.getCurrent();
        savedFlag = ActionController.getMapScene().pendingTrade.flag;
        ItemRegistry.getInstance().getCount();
        new Vector();
        GameLoop.getInstance().switchView(-1);
        GameLoop.getInstance().handleInput(-1);
        // Dropping the old field makes showTargetField build a new one holding the current
        // targetName.
        targetField = null;
        inputField = new TextField("输入消息", "", 40, TextField.ANY);
        // The old groups are emptied before being replaced, so no stale entries are carried over.
        if (this.actionChoice != null) {
            this.actionChoice.deleteAll();
            this.actionChoice = null;
        }
        // Entry 0 stays neutral; itemStateChanged puts the selection back on it after each action,
        // so picking the same action again still raises a change event.
        actionChoice = new ChoiceGroup("", 1);
        actionChoice.append("插入", null);
        actionChoice.append("插入表情", null);
        actionChoice.append("插入物品", null);
        if (this.channelChoice != null) {
            this.channelChoice.deleteAll();
            this.channelChoice = null;
        }
        // Popup layout is the default slot at 0 followed by the six channel names, so popup index
        // = channelIndex + 1; for example, popup index 4 is channelIndex 3.
        channelChoice = new ChoiceGroup("频道选择", 4/*Choice.POPUP*/);
        channelChoice.append("默认", null);
        for (byte i = 0; i < channelNames.length; i++) {
            channelChoice.append(channelNames[i], null);
        }

        channelChoice.setLabel(new StringBuffer("频道选择[").append(channelNames[channelIndex]).append("]").toString());
        // Writes the active channel's name into entry 0, so the default slot always reads as the
        // current channel.
        updateChannelItem();
        TextUtil.font.getHeight();
        TextUtil.font.getHeight();
        channelChoice.setLayout(Item.LAYOUT_DEFAULT);
        // Items land at indices 0 to 2, which is why the recipient field is always inserted or
        // removed at index 3.
        form = GameLoop.createMenu();
        form.append(inputField);
        form.append(actionChoice);
        form.append(channelChoice);
        if (targetIndex >= 0) {
            showTargetField(targetName);
        }
        form.setCommandListener(this);
        form.setItemStateListener(this);
    }

    private void updateChannelItem() {
        channelChoice.set(0, channelNames[channelIndex], null);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == GameLoop.getMenu().okCommand) {
            switch (inputMode) {
                case 0:
                    // Text that is empty after trim raises an alert and returns while the form
                    // stays shown, so nothing is sent.
                    if (inputField.getString().trim().equals("")) {
                        Alert alert = new Alert("提示", "聊天内容不得为空！", null, AlertType.ALARM);
                        GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
                        return;
                    }
                    // The recipient name is read from targetField, trimmed, kept in
                    // ChatInputBox.inputText and passed as the target of the private message.
                    if (channelType == UiHelper.getEquipFlagByName("私聊")) {
                        ChatInputBox.getInstance().inputText = this.targetField.getString().trim();
                        if (quotedItem != null) {
                            // Byte 1 with link text marks a message carrying a quoted item; byte 0
                            // with null marks plain text.
                            NetSender.sendPrivateChat(0, ChatInputBox.getInstance().inputText, buildMessageText(), (byte) 1, UiHelper.buildLinkText(quotedItem.tier, quotedItem.label, quotedItem.owner));
                        } else {
                            NetSender.sendPrivateChat(0, ChatInputBox.getInstance().inputText, buildMessageText(), (byte) 0, null);
                        }
                        GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
                        this.inputField.setString(null);
                        return;
                    }
                    // A non-default popup choice becomes the lasting channel; for example, popup
                    // index 2 gives channelIndex 1, and anchorX keeps that same value.
                    if (channelChoice.getSelectedIndex() > 0) {
                        channelIndex = channelChoice.getSelectedIndex() - 1;
                        updateChannelItem();
                        channelType = UiHelper.getEquipFlagByName(channelChoice.getString(channelChoice.getSelectedIndex()));
                        if (channelChoice.getSelectedIndex() != 0) {
                            ChatInputBox.getInstance().anchorX = channelChoice.getSelectedIndex() - 1;
                        }
                    }
                    if (quotedItem != null) {
                        NetSender.sendChat(channelType, buildMessageText(), (byte) 1, UiHelper.buildLinkText(quotedItem.tier, quotedItem.label, quotedItem.owner));
                    } else {
                        NetSender.sendChat(channelType, buildMessageText(), (byte) 0, null);
                    }
                    GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
                    inputField.setString(null);
                    return;
                // Insert mode sends nothing; it only hands the recipient text to ChatInputBox and
                // returns to the scene.
                case 1:
                    if (targetField != null) {
                        ChatInputBox.getInstance().inputText = targetField.getString();
                    }
                    GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
                    if (targetField != null) {
                        targetField.setString(null);
                    }
                    return;
                default:
                    return;
            }
        } else if (command == GameLoop.getMenu().cancelCommand) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
            if (this.inputField != null) {
                this.inputField.setString(null);
            }
            if (this.targetField != null) {
                targetField.setString(null);
                return;
            }
        }
    }

    public final void itemStateChanged(Item item) {
        if (((Object) item).equals(channelChoice)) {
            // Choosing the default slot changes nothing; any other entry updates the label,
            // channelType and anchorX.
            if (channelChoice.getSelectedIndex() != 0) {
                channelChoice.setLabel(new StringBuffer("频道选择[").append(channelChoice.getString(channelChoice.getSelectedIndex())).append("]").toString());
                if (channelChoice.getString(channelChoice.getSelectedIndex()).equals(channelNames[2])) {
                    showTargetField(targetName);
                } else if (this.form.size() > 3) {
                    if (form.get(3) == targetField) {
                        form.delete(3);
                    }
                }
                channelType = UiHelper.getEquipFlagByName(channelChoice.getString(channelChoice.getSelectedIndex()));
                ChatInputBox.getInstance().anchorX = channelChoice.getSelectedIndex() - 1;
            }
        } else if (item == actionChoice) {
            actionChoice.getSelectedIndex();
            // Entry 1 opens a MenuPanel; its text result arrives through appendText.
            if (actionChoice.getSelectedIndex() == 1) {
                GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
                pendingPanel = new MenuPanel(this);
                ActionController.getMapScene().dialogQueue.push(pendingPanel);
            } else if (actionChoice.getSelectedIndex() == 2) {
                String string = this.inputField.getString();
                // Drop the previously quoted item before picking a new one
                if (this.quotedItem != null) {
                    // The old quote is found as the bracketed label, for example "X" becomes
                    // "【X】", and only its first occurrence is deleted from the text.
                    String e = new StringBuffer("【").append(this.quotedItem.label).append("】").toString();
                    if (string.indexOf(e) >= 0) {
                        int indexOf = string.indexOf(e);
                        int length = e.length();
                        StringBuffer stringBuffer;
                        (stringBuffer = new StringBuffer(string)).delete(indexOf, length + indexOf);
                        this.inputField.setString(stringBuffer.toString());
                    }
                    this.quotedItem = null;
                }
                
                // The caret is read before the form is replaced, because the picker result is
                // inserted at this offset later.
                caretPos = inputField.getCaretPosition();
                GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
                pendingTask = new EquipBagScreen(this);
                ActionController.getMapScene().dialogQueue.push(pendingTask);
            }
            // Resets the list to its neutral entry so the next choice fires a change event again.
            actionChoice.setSelectedIndex(0, true);
        }
    }

    private void setTarget(int targetIndex, String targetName) {
        int n = targetIndex;
        this.targetIndex = n;
        String s = targetName;
        this.targetName = s;
    }

    /**
     * The field is created once with targetName; after that the existing field and its text are
     * reused and only inserted again when the form holds 3 items or fewer.
     */
    private void showTargetField(String targetName) {
        if (this.targetField == null) {
            targetField = new TextField("发送给：", targetName, 20, TextField.ANY);
            this.form.insert(3, targetField);
            return;
        }
        if (this.form.size() <= 3) {
            this.form.insert(3, targetField);
        }
    }

    public final void setState(int state) {
        pendingTask = null;
        // Resets when there is no snapshot and no flag; otherwise it restores savedState.
        if (savedState == null && savedFlag == 0) {
            ActionController.getMapScene().pendingTrade.reset();
        } else {
            ActionController.getMapScene().pendingTrade.restore(savedState);
        }
        GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getMenu());
    }

    // Replaces the quoted item's label with the link marker
    private String buildMessageText() {
        String text = inputField.getString();
        if (quotedItem != null) {
            String e = new StringBuffer("【").append(quotedItem.label).append("】").toString();
            // Only the first occurrence is swapped; for example "hi 【X】!" becomes "hi <hl>!". If
            // the user edited the label away, the text is sent unchanged.
            if (text.indexOf(e) >= 0) {
                int indexOf = text.indexOf(e);
                int length = e.length();
                StringBuffer stringBuffer;
                (stringBuffer = new StringBuffer(text)).delete(indexOf, length + indexOf);
                stringBuffer.insert(indexOf, "<hl>");
                return stringBuffer.toString();
            }
            return text;
        }
        return text;
    }

    public final void showInsertMode() {
        inputMode = 1;
        reload();
    }

    /**
     * Closes the MenuPanel, then appends text only when the total stays within the field's
     * 40-character limit; for example, 38 characters plus 3 is dropped without notice, and null is
     * ignored.
     */
    public final void appendText(String text) {
        if (pendingPanel != null) {
            pendingPanel.finished = true;
            pendingPanel = null;
        }
        if (text != null && inputField.getString().length() + text.length() <= 40) {
            inputField.setString(new StringBuffer(String.valueOf(inputField.getString())).append(text).toString());
        }
        // Unlike setState and accept, this checks only savedState, not savedFlag.
        if (savedState == null) {
            ActionController.getMapScene().pendingTrade.reset();
        } else {
            ActionController.getMapScene().pendingTrade.restore(savedState);
        }
        GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getMenu());
    }

    /**
     * Requires an open item picker, since pendingTask is dereferenced at once; the picker is
     * marked finished before the menu returns.
     */
    public final void onItemSelected(ItemInfo2 item) {
        pendingTask.finished = true;
        pendingTask = null;
        if (savedState == null) {
            ActionController.getMapScene().pendingTrade.reset();
        } else {
            ActionController.getMapScene().pendingTrade.restore(savedState);
        }
        GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getMenu());
        if (item != null) {
            int pos = caretPos;
            ItemInfo2 selected = item;
            String string = this.inputField.getString();
            StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer(string)).insert(pos, new StringBuffer("【").append(selected.label).append("】").toString());
            String text = stringBuffer.toString();
            // The bracketed label is inserted at caretPos and kept only if the result fits
            // getMaxSize; if it does not fit, quotedItem stays null, because the old quote was
            // already cleared.
            if (text.length() <= this.inputField.getMaxSize()) {
                this.quotedItem = selected;
                this.inputField.setString(text);
            }
        }
    }

    /**
     * Same close-out as setState, except that the picker is also marked finished; obj is not read.
     */
    public final void accept(Object obj) {
        pendingTask.finished = true;
        pendingTask = null;
        if (savedState == null && savedFlag == 0) {
            ActionController.getMapScene().pendingTrade.reset();
        } else {
            ActionController.getMapScene().pendingTrade.restore(savedState);
        }
        GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getMenu());
    }
}
