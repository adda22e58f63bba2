package unnamed;

import java.util.TimerTask;

// 会话到期前刷新 SDK 登录（ucid.user.refreshLogin）
final class RefreshTask extends TimerTask {
    private final SdkManager manager;

    RefreshTask(SdkManager manager) {
        this.manager = manager;
    }

    public final void run() {
        this.manager.refreshLogin();
    }
}
