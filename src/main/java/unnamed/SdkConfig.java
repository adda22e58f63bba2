/*
 * Process-wide settings holder and entry point to the SDK: one instance keeps the MIDlet, screen
 * size, app id and other values, and the send methods forward to SdkCore. Only send checks that
 * midlet and currentScreen are set; the static methods forward without checks.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class SdkConfig {
    public MIDlet midlet = null;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public String appId = null;
    public int channel = 0;
    public boolean initialized = false;
    public int version = 0;
    public Displayable currentScreen = null;
    private static SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    private SdkConfig() {
    }

    public final void send(SdkEventListener callbackFun) {
        // Missing setup is reported through the listener as a failed SdkEvent and never reaches
        // SdkCore.
        if (this.midlet == null || this.currentScreen == null) {
            callbackFun.onEvent(new SdkEvent(false,"sdk properties not set",1,null));
            return;
        }
        SdkCore.getInstance().send(callbackFun);
    }

    public static void sendWithCallback(SdkEventListener callbackFun, boolean hasCallback, SdkResultCallback callback) {
        SdkCore.getInstance().sendWithCallback(callbackFun, true, callback);
    }

    public static void sendRequest(SdkEventListener callbackFun, OptionData optionData) {
        SdkCore.getInstance().sendRequest(callbackFun, optionData);
    }

    public static String getSdkVersion() {
        return SdkCore.getInstance().getVersion();
    }
}
