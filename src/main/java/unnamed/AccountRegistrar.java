/*
 * Registers an account by sending the password and nickname, with null turned into an empty
 * string, as JSON in a ucid.user.register request to the SDK's ucid URL. A RegisterCallback
 * carrying the credentials and caller's callback receives the reply.
 */
package unnamed;

public final class AccountRegistrar {
    private static Logger log = Logger.getLogger("RegisterCtrl");

    public static long register(final String username, final String password, final LoginCallback callback) {
        final JsonObject json = new JsonObject();
        try {
            json.put("password", password == null ? "" : password);
            json.put("nickName", username == null ? "" : username);
        } catch (final Exception e) {
            e.printStackTrace();
            log.log(0, new StringBuffer()
                    .append("method=").append("register")
                    .append("`state=").append("json_encode failed")
                    .append("`err=").append(e.toString())
                    .toString());
            // If JSON encoding fails, the caller gets a parameter-error event and 0 is returned in
            // place of sendRequest's result.
            callback.onResult(SdkEvent.paramError());
            return 0L;
        }
        return ServiceRequest.sendRequest(SdkManager.getInstance().ucidUrl, json, "ucid.user.register",
                new RegisterCallback(username, password, callback));
    }

    static Logger getLog() {
        return log;
    }
}
