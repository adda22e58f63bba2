package unnamed;

// SDK 登录界面选定帐号后的回调：用户名、令牌，以及回报验证结果的监听者
public interface SdkResultCallback {
    void onSelected(String userName, String userToken, AccountCheckListener listener);
}
