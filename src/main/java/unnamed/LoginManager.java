/*
 * Singleton that fills in the SdkConfig singleton when constructed, sends an EmptyListener through
 * it, and later reports login outcomes to a registered AccountCheckListener. connect builds a
 * '#'-separated key=value string from the server short name and the player title, and sends it
 * with an EventHandler2 callback. onLoginResult turns a non-empty token into code 0 and anything
 * else into -1 with a null token. Nothing happens when no dialog is set.
 */
package unnamed;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameLoop;

public final class LoginManager {
   private static LoginManager instance;
   private AccountCheckListener loginDialog;

   public LoginManager() {
      SdkConfig config;
      (config = SdkConfig.getInstance()).screenHeight = 593;
      config.screenWidth = 32883;
      config.channel = 1134;
      config.appId = "2";
      config.initialized = false;
      config.version = -1;
      GMIDlet midlet = PanelRegistry.getMidlet();
      config.midlet = midlet;
      config.currentScreen = GameLoop.getSceneManager();
      config.send(new EmptyListener(this));
   }

   public static LoginManager getInstance() {
      if (instance == null) {
         instance = new LoginManager();
      }

      return instance;
   }

   public final void onLoginResult(String token) {
      if (this.loginDialog != null) {
         if (token != null && token.length() > 0) {
            this.loginDialog.onResult(0, "验证通过", token);
            return;
         }

         this.loginDialog.onResult(-1, "错误原因", null);
      }

   }

   public final void connect() {
      OptionData options;
      (options = new OptionData()).title = (new StringBuffer("serverip=mfking1#channel=")).append(GameConfig.serverShortN).append("#user=").append(GameSession.playerTitle).toString();
      SdkConfig.getInstance();
      SdkConfig.sendRequest(new EventHandler2(this), options);
   }

   /**
    * Package-level static setter that installs the dialog onLoginResult notifies.
    */
   static void setLoginDialog(LoginManager manager, AccountCheckListener dialog) {
      manager.loginDialog = dialog;
   }
}
