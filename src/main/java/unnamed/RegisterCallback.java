package unnamed;

// ucid.user.register 的应答：成功时把帐号、密码、UC号、昵称、会话号放进 DataRecord 交给 callback
final class RegisterCallback implements LoginCallback {
    private final String username;
    private final String password;
    private final LoginCallback callback;

    RegisterCallback(String username, String password, LoginCallback callback) {
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    public final void onResult(SdkEvent event) {
        if (event.success) {
            try {
                JsonObject data = (JsonObject) event.data;
                DataRecord account = new DataRecord();
                account.name = this.username;
                account.text1 = this.password;
                account.text2 = data.getString("ucid");
                account.text3 = data.getString("sid");
                account.text4 = data.getString("nickName");
                event.data = account;
            } catch (GameException e) {
                AccountRegistrar.getLog().log(0, "method=register`state=json_decode failed`err=" + e.toString());
                event.success = false;
                event.msg = "网络错误";
                event.data = null;
            }
        }
        this.callback.onResult(event);
    }
}
