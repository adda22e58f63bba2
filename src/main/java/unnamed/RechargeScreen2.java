/*
 * Shows a form listing the recharge card types from the cards Vector, with back and recharge
 * commands. Recharge opens a RechargeScreen3 for the selected card, created on first use and reset
 * on later uses, with this form as the screen to return to.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class RechargeScreen2 extends BaseScreen implements CommandListener {
    private Form form;
    StringItem infoItem;
    private Command backCommand, rechargeCommand;
    ChoiceGroup cardTypeGroup;
    Vector cards;
    String userInfo;

    private RechargeScreen3 cardScreen;

    public RechargeScreen2(Display display, Displayable returnTo, Vector cards, String userName) {
        super(display, returnTo);
        this.cards = cards;
        userInfo = userName;
        form = new Form("UC\u6e38\u620f\u5145\u503c\u4e2d\u5fc3");
        // Types 3 and 4 are the MIDP CANCEL and OK command types; the last argument is priority.
        backCommand = new Command("\u8fd4\u56de", 3, 1);
        rechargeCommand = new Command("\u5145\u503c", 4, 2);
        infoItem = new StringItem("", userName);
        cardTypeGroup = new ChoiceGroup("\u8bf7\u9009\u62e9\u5145\u503c\u5361\u7c7b\u578b:", ChoiceGroup.EXCLUSIVE);
        form.append(infoItem);
        form.append(cardTypeGroup);
        form.addCommand(backCommand);
        form.addCommand(rechargeCommand);
        form.setCommandListener(this);
        // Choices are appended in Vector order, so a choice index maps straight to the same index
        // in cards.
        for (int i = 0; cards.size() > i; i++) {
            ServerInfo serverInfo = (ServerInfo) (cards.elementAt(i));
            cardTypeGroup.append(serverInfo.title, null);
        }
    }

    protected final void initView() {
    }

    protected final void onShow() {
    }

    public final Displayable getView() {
        return form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand)
            back();
        else if (command == rechargeCommand) {
            // The detail screen is built once and then reset with the current selection and user
            // text, so repeat recharges reuse one instance.
            if (cardScreen == null) {
                cardScreen = new RechargeScreen3(display, form, (ServerInfo) (cards
                        .elementAt(cardTypeGroup.getSelectedIndex())),
                        userInfo);
            } else {
                cardScreen.reset((ServerInfo) (cards.elementAt(cardTypeGroup
                        .getSelectedIndex())), userInfo);
            }
            cardScreen.show();
        }
    }
}
