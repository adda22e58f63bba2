package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// The UC SDK's pay-way list (PayController.queryPayWay, kept by ListCache): a pay type leads to its card types.
public final class ItemPager extends BaseScreen implements CommandListener {
    private List list;
    private Command backCommand;
    private Command okCommand;
    Vector items;
    private ServerInfo current;
    private boolean active;
    private RechargeScreen2 cardScreen;
    private RechargeScreen3 payScreen;

    public ItemPager(Display display, Displayable parent) {
        super(display, parent);
    }

    protected final void initView() {
        this.list = new List("UC\u6e38\u620f\u5145\u503c\u4e2d\u5fc3", List.IMPLICIT);
        this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
        this.okCommand = new Command("\u786e\u5b9a", Command.OK, 2);
        this.list.addCommand(this.backCommand);
        this.list.addCommand(this.okCommand);
        this.list.setCommandListener(this);
    }

    protected final void onShow() {
    }

    public final Displayable getView() {
        return this.list;
    }

    // fetch (or take the kept) pay ways and list them
    final void open() {
        this.active = true;
        showLoading(null, false);
        ListCache.loadCached(new ListCallback(this));
    }

    final void applyPage(int payWayId) {
        this.list.deleteAll();
        int selected = 0;
        for (int i = 0; i < this.items.size(); i++) {
            GroupInfo group = (GroupInfo) this.items.elementAt(i);
            this.list.append(group.name, null);
            for (int j = 0; group.members != null && j < group.members.size(); j++) {
                if (((ServerInfo) group.members.elementAt(j)).index == payWayId) {
                    selected = i;
                }
            }
        }
        if (this.items.size() > 0) {
            this.list.setSelectedIndex(selected, true);
        }
        show();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.active = false;
            SdkCore.getInstance().show(SdkEvent.userExit(null));
            return;
        }
        int index = this.list.getSelectedIndex();
        if (index < 0 || this.items == null || index >= this.items.size()) {
            return;
        }
        GroupInfo group = (GroupInfo) this.items.elementAt(index);
        if (group.members == null || group.members.size() == 0) {
            return;
        }
        this.current = (ServerInfo) group.members.elementAt(0);
        String user = "UC\u53f7:" + StringUtil.nullToEmpty(LoginHistory.historyStore.ucid);
        if (group.members.size() > 1) {
            if (this.cardScreen == null) {
                this.cardScreen = new RechargeScreen2(this.display, this.list, group.members, user);
            } else {
                this.cardScreen.cards = group.members;
                this.cardScreen.cardTypeGroup.deleteAll();
                for (int i = 0; i < group.members.size(); i++) {
                    this.cardScreen.cardTypeGroup.append(((ServerInfo) group.members.elementAt(i)).title, null);
                }
                this.cardScreen.userInfo = user;
                this.cardScreen.infoItem.setText(user);
            }
            this.cardScreen.show();
        } else {
            if (this.payScreen == null) {
                this.payScreen = new RechargeScreen3(this.display, this.list, this.current, user);
            } else {
                this.payScreen.reset(this.current, user);
            }
            this.payScreen.show();
        }
    }

    static boolean isLoading(ItemPager pager) {
        return pager.active;
    }

    static void markLoaded(ItemPager pager) {
        pager.hideLoading();
    }

    static void clearRetry(ItemPager pager) {
        pager.list.deleteAll();
    }

    static ServerInfo getCurrent(ItemPager pager) {
        return pager.current;
    }
}
