package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// The UC SDK's pay form for one pay way: amount, card number and password (or U points), sent through PayController.
public final class RechargeScreen3 extends BaseScreen implements CommandListener {
    private Form form;
    private StringItem infoLabel;
    private TextField amountField;
    private TextField cardField;
    private TextField passwordField;
    private Command backCommand;
    private Command payCommand;
    private Command amountCommand;
    Displayable context;
    PayWayDetail payWayDetail;
    private ServerInfo payWay;
    private String userInfo;
    private int balance;
    private boolean pending;

    public RechargeScreen3(Display display, Displayable parent, ServerInfo payWay, String userInfo) {
        super(display, parent);
        this.context = parent;
        reset(payWay, userInfo);
    }

    protected final void initView() {
        this.form = new Form("UC\u6e38\u620f\u5145\u503c\u4e2d\u5fc3");
        this.infoLabel = new StringItem("", "");
        this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
        this.payCommand = new Command("\u5145\u503c", Command.OK, 2);
        this.amountCommand = new Command("\u9009\u62e9\u91d1\u989d", Command.SCREEN, 3);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.payCommand);
        this.form.setCommandListener(this);
    }

    final void reset(ServerInfo payWay, String userInfo) {
        this.payWay = payWay;
        this.userInfo = userInfo;
        this.payWayDetail = null;
        resetPayWay(this);
        this.infoLabel.setText(getTitle(this));
    }

    // the pay way's inputs come from the pay server the first time the form shows
    protected final void onShow() {
        if (this.payWayDetail == null) {
            showLoading(null, false);
            PayController.queryPayWayUsage(this.payWay.index, new ResultCallbackWrapper(new RetryCallback(this), this.payWay));
        }
    }

    public final Displayable getView() {
        return this.form;
    }

    // U points: the amount is checked against the balance
    final void showPayForm() {
        freshForm();
        this.amountField = new TextField(this.payWayDetail.payInfo.label, Integer.toString(this.payWayDetail.payInfo.defaultValue), 8, TextField.NUMERIC);
        this.form.append(this.amountField);
        PayController.queryUPoint(new PointsCallback(this));
    }

    // a card: amount, card number, card password
    final void showRecharge() {
        freshForm();
        this.infoLabel.setText(getTitle(this) + "\n" + StringUtil.nullToEmpty(this.payWayDetail.description));
        this.amountField = new TextField(this.payWayDetail.payInfo.label, Integer.toString(this.payWayDetail.payInfo.defaultValue), 8, TextField.NUMERIC);
        this.form.append(this.amountField);
        this.cardField = new TextField(this.payWayDetail.payExtra1.label, "", 32, this.payWayDetail.payExtra1.isNumeric ? TextField.NUMERIC : TextField.ANY);
        this.passwordField = new TextField(this.payWayDetail.payExtra2.label, "", 32, this.payWayDetail.payExtra2.isNumeric ? TextField.NUMERIC : TextField.ANY);
        this.form.append(this.cardField);
        this.form.append(this.passwordField);
        if (this.payWayDetail.payInfo.values != null && this.payWayDetail.payInfo.values.size() > 0) {
            this.form.addCommand(this.amountCommand);
        }
        this.display.setCurrent(this.form);
    }

    // the phone (MicroEmulator) puts the focus on a form's first field only at the form's first show, and this form was shown
    // (waiting for the pay server) before its fields came: they go on a fresh one with the title line and the commands
    private void freshForm() {
        initView();
        this.infoLabel.setText(getTitle(this));
        this.form.append(this.infoLabel);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            back();
        } else if (command == this.amountCommand) {
            Vector values = new Vector();
            for (int i = 0; i < this.payWayDetail.payInfo.values.size(); i++) {
                Vector entry = new Vector();
                entry.addElement(this.payWayDetail.payInfo.values.elementAt(i).toString());
                entry.addElement(this.payWayDetail.payInfo.values.elementAt(i) + StringUtil.nullToEmpty(this.payWayDetail.payInfo.currency));
                values.addElement(entry);
            }
            showList(values, -1, new TextInputHandler(this));
        } else if (command == this.payCommand && this.payWayDetail != null && this.amountField != null) {
            String amount = this.amountField.getString();
            if (StringUtil.isEmpty(amount)) {
                showError("\u5145\u503c\u8f93\u5165\u51fa\u9519", this.payWayDetail.payInfo.label);
                return;
            }
            if (hasMoreWays(this)) {
                if (Integer.parseInt(amount) > this.balance) {
                    showError("\u5145\u503c\u8f93\u5165\u51fa\u9519", "U\u70b9\u4f59\u989d\u4e0d\u8db3");
                    return;
                }
                submitPay(null, null, this.payWayDetail.payWayId);
                return;
            }
            if (StringUtil.isEmpty(this.cardField.getString()) || StringUtil.isEmpty(this.passwordField.getString())) {
                showError("\u5145\u503c\u8f93\u5165\u51fa\u9519", "\u5361\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            submitPay(this.cardField.getString(), this.passwordField.getString(), this.payWayDetail.payWayId);
        }
    }

    private void submitPay(String cardNo, String cardPassword, int payWayId) {
        String amount = this.amountField.getString();
        this.payWayDetail.amount = Integer.parseInt(amount);
        ResponseHandler handler = new ResponseHandler(this);
        handler.requestIndex = payWayId;
        handler.primaryText = cardNo;
        handler.secondaryText = cardPassword;
        this.pending = true;
        showLoading("\u5145\u503c\u4e2d\uff0c\u8bf7\u7a0d\u5019...", false);
        if (hasMoreWays(this)) {
            PayController.uPointPay(amount, "pay.upiont.up.pay", handler);
        } else {
            PayController.cardPay(cardNo, cardPassword, payWayId, amount, handler);
        }
    }

    // the order went through: its result screen
    final void submit(int payWayId, int amount, String payWayName) {
        hideLoading();
        new RechargeResultScreen(this.display, this.context, amount, payWayName, payWayId, StringUtil.nullToEmpty(this.userInfo)).show();
    }

    // signed in again (LoginCallback2): the form once more
    static void enter(RechargeScreen3 screen) {
        screen.show();
    }

    // signed in again (ReLoginCallback): the same order once more
    static void open(RechargeScreen3 screen, String cardNo, String cardPassword, int payWayId) {
        screen.submitPay(cardNo, cardPassword, payWayId);
    }

    static void hideWaiting(RechargeScreen3 screen) {
        screen.hideLoading();
    }

    static boolean isPending(RechargeScreen3 screen) {
        return screen.pending;
    }

    static void clearPending(RechargeScreen3 screen) {
        screen.pending = false;
        screen.loading = false;
    }

    static PayWayDetail getOrder(RechargeScreen3 screen) {
        return screen.payWayDetail;
    }

    static TextField getInputField(RechargeScreen3 screen) {
        return screen.amountField;
    }

    static TextField getAmountField(RechargeScreen3 screen) {
        return screen.amountField;
    }

    static StringItem getInfoLabel(RechargeScreen3 screen) {
        return screen.infoLabel;
    }

    static String getTitle(RechargeScreen3 screen) {
        return screen.payWay.title;
    }

    static void setBalance(RechargeScreen3 screen, Integer balance) {
        screen.balance = balance.intValue();
    }

    static int getBalance(RechargeScreen3 screen) {
        return screen.balance;
    }

    // U points (pay way 1022) need the balance first
    static boolean hasMoreWays(RechargeScreen3 screen) {
        return screen.payWayDetail.payWayId == 1022;
    }

    static void resetPayWay(RechargeScreen3 screen) {
        screen.form.deleteAll();
        screen.form.removeCommand(screen.amountCommand);
        screen.balance = 0;
        screen.amountField = null;
        screen.form.append(screen.infoLabel);
    }
}
