package unnamed;

import java.util.Vector;

/**
 * Builds JSON requests and sends them to SdkManager's payUrl. If building the JSON fails, the
 * callback gets paramError and no request is sent.
 */
public final class PayController
{
    private static Logger log = Logger.getLogger("PayCtrl");

    public static void queryPayWayUsage(final int payType, final LoginCallback callback)
    {
        final JsonObject data = new JsonObject();
        try
        {
            data.put("payway", payType);
        }
        catch (final GameException e)
        {
            log.log(0, "method=getPayWayLst`state=json err`err=" + e.toString());
            callback.onResult(SdkEvent.paramError());
            return;
        }

        ServiceRequest.sendRequest(SdkManager.getInstance().payUrl, data, "pay.charge.config.paywayUsage", new PayloadDecodeHandler(callback));
    }

    /**
     * Fields are filled in order, and reading stops at the first one that fails. The partly filled
     * detail is still returned, never null.
     */
    protected static PayWayDetail parsePayWayDetail(final JsonObject object)
    {
        final PayWayDetail detail = new PayWayDetail();
        try
        {
            detail.payWayId     = object.getInt("id");
            detail.amount       = object.getJsonObject("ptype").getInt("code");
            final JsonObject tips = object.getJsonObject("tips");
            detail.name         = tips.getString("head");
            detail.description  = tips.getString("foot");
            // Amount input comes from "amt". The two extra inputs come from "acc" and "pwd".
            detail.payInfo      = parseAmountInput(object.getJsonObject("amt"));
            detail.payExtra1    = parseInputConstraints(object.getJsonObject("acc"));
            detail.payExtra2    = parseInputConstraints(object.getJsonObject("pwd"));
        }
        catch (final GameException e)
        {
            log.log(0, "method=decWayDetail`err=" + e.toString());
        }
        return detail;
    }

    /**
     * On a parse error, the constraint is returned with the fields read so far.
     */
    private static InputConstraint parseInputConstraints(final JsonObject object)
    {
        final InputConstraint constraint = new InputConstraint();
        try
        {
            constraint.label     = object.getString("label");
            // Only an isnum value of 1 means numeric. Any other value gives false.
            constraint.isNumeric = (object.getInt("isnum") == 1);
            constraint.regex     = object.getString("regx");
            constraint.widths    = new Vector();

            final JsonArray widthArray = object.getJsonArray("width");
            for (int i = 0; i < widthArray.items.size(); i++)
            {
                constraint.widths.addElement(widthArray.get(i));
            }
        }
        catch (final GameException e)
        {
            log.log(0, "method=decInputConstraints`err=" + e.toString());
        }
        return constraint;
    }

    /**
     * Reads label, unit, default and the list of choices. On a parse error, the fields read so far
     * are kept.
     */
    private static AmountInputData parseAmountInput(final JsonObject object)
    {
        final AmountInputData data = new AmountInputData();
        try
        {
            data.label   = object.getString("label");
            data.currency = object.getString("unit");
            data.defaultValue = object.getInt("default");
            data.values  = new Vector();

            final JsonArray valueArray = object.getJsonArray("value");
            for (int i = 0; i < valueArray.items.size(); i++)
            {
                data.values.addElement(valueArray.get(i));
            }
        }
        catch (final GameException e)
        {
            log.log(0, "method=decAmountInput`err=" + e.toString());
        }
        return data;
    }

    public static void queryPayWay(final String payTypeGroupId, final LoginCallback callback)
    {
        final JsonObject data = new JsonObject();
        try
        {
            data.put("ptype", payTypeGroupId);
        }
        catch (final GameException e)
        {
            log.log(0, "msg=json put err`field=ptype`putVal=" + payTypeGroupId);
            callback.onResult(SdkEvent.paramError());
            return;
        }

        ServiceRequest.sendRequest(SdkManager.getInstance().payUrl, data, "pay.charge.config.payway", new RecordDecodeHandler(callback));
    }

    /**
     * Groups that fail to parse are skipped, so the result can be shorter than the array. Each
     * failure logs the whole array.
     */
    protected static Vector parsePayTypes(final JsonArray data)
    {
        final Vector vector = new Vector();
        for (int i = 0; i < data.items.size(); i++)
        {
            final GroupInfo info = new GroupInfo();
            try
            {
                final JsonObject paywayObject = data.getJsonObject(i);
                info.level = paywayObject.getInt("tpcode");
                info.name = paywayObject.getString("tpname");
                info.members = parseWayList(paywayObject.getJsonArray("way"));
                vector.addElement(info);
            }
            catch (final GameException e)
            {
                log.log(0, "method=decPayType`state=failed`data=" + data.toString() + "`err=" + e.toString());
            }
        }
        return vector;
    }

    /**
     * Returns null, not an empty Vector, for a null or empty array. Entries that fail to parse are
     * skipped.
     */
    private static Vector parseWayList(final JsonArray data)
    {
        if(data != null && data.items.size() > 0)
        {
            final Vector vector = new Vector();
            for(int i = 0; i < data.items.size(); i++)
            {
                try
                {
                    final JsonObject payWayObject = data.getJsonObject(i);
                    final ServerInfo serverInfo = new ServerInfo();
                    serverInfo.index = payWayObject.getInt("id");
                    serverInfo.title = payWayObject.getString("name");
                    serverInfo.detail = payWayObject.getString("upd");
                    serverInfo.subtitle = payWayObject.getString("service");
                    vector.addElement(serverInfo);
                }
                catch (GameException e)
                {
                    log.log(0, "method=decodeWayLst`state=failed`data=" + data.toString());
                }
            }
            return vector;
        }
        return null;
    }

    public static void cardPay(final String serialNumber, final String PIN, final int payType, final String cash, final LoginCallback callback)
    {
        final JsonObject data = new JsonObject();
        try
        {
            // The session id is the one kept from the last login.
            data.put("sid", LoginHistory.historyStore.lastLogin);
            data.put("payWay", payType);
            // cash must be a decimal integer. Integer.parseInt throws NumberFormatException, which
            // this catch does not handle, so it leaves the method.
            data.put("payAmount", Integer.parseInt(cash));
            data.put("callbackInfo", StringUtil.nullToEmpty(SdkCore.getInstance().config.title));
            SdkCore.getInstance();
            // roleId, roleName and grade are always sent as empty strings.
            data.put("roleId", StringUtil.nullToEmpty(null));
            SdkCore.getInstance();
            data.put("roleName", StringUtil.nullToEmpty(null));
            SdkCore.getInstance();
            data.put("grade", StringUtil.nullToEmpty(null));
            data.put("cardNo", serialNumber);
            data.put("cardPassword", PIN);
            data.put("callbackUrl", "");
        }
        catch (final GameException e)
        {
            // The card password is written as *** in the log. The serial number and amount are
            // logged as given.
            log.log(0, "method=cardPay`no=" + serialNumber + "`pwd=***" + "`wayId=" + payType + "`amount=" + cash + "`err=" + e.toString());
            callback.onResult(SdkEvent.paramError());
            return;
        }

        ServiceRequest.sendRequest(SdkManager.getInstance().payUrl, data, "pay.charge.card.pay", new CardPayCallback(callback, payType));
    }

    public static void uPointPay(final String points, final String method, final LoginCallback callback)
    {
        final JsonObject data = new JsonObject();
        try
        {
            data.put("sid", LoginHistory.historyStore.lastLogin);
            data.put("payWay", 1022);
            // points must be a decimal integer, since only GameException is caught here.
            data.put("udCount", Integer.parseInt(points));
            data.put("callbackInfo", StringUtil.nullToEmpty(SdkCore.getInstance().config.title));
            SdkCore.getInstance();
            data.put("roleId", StringUtil.nullToEmpty(null));
            SdkCore.getInstance();
            data.put("roleName", StringUtil.nullToEmpty(null));
            SdkCore.getInstance();
            data.put("grade", StringUtil.nullToEmpty(null));
            data.put("callbackUrl", "");
        }
        catch (final GameException e)
        {
            log.log(0, "method=uPointPay`amount=" + points + "`err=" + e.toString());
            callback.onResult(SdkEvent.paramError());
            return;
        }

        // The service method name comes from the caller, unlike the other requests, which use
        // fixed names.
        ServiceRequest.sendRequest(SdkManager.getInstance().payUrl, data, method, new UPointPayCallback(callback));
    }

    public static void queryUPoint(final LoginCallback callback)
    {
        final JsonObject data = new JsonObject();
        try
        {
            data.put("sid", LoginHistory.historyStore.lastLogin);
        }
        catch (final GameException e)
        {
            log.log(0, "method=queryUPoint`err=" + e.toString());
            callback.onResult(SdkEvent.paramError());
            return;
        }

        ServiceRequest.sendRequest(SdkManager.getInstance().payUrl, data, "pay.upiont.up.queryBalance", new UPointQueryCallback(callback));
    }

    static Logger getLogger()
    {
        return log;
    }
}
