/*
 * Shows a form with the recharge failure reason, added after a fixed prefix, plus a back command.
 * A continue command is added only when the SDK config is enabled. Back sends a user-exit event
 * through SdkCore.show, and continue calls show() with no event.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class RechargeFailedScreen extends BaseScreen implements CommandListener {
   private Form form;
   private StringItem infoItem = new StringItem("", "");
   private Command backCommand;
   private Command continueCommand;

   public RechargeFailedScreen(Display display, Displayable previous, String reason) {
      super(display, previous);
      this.backCommand = new Command("返回", 3, 1);
      this.form = new Form("UC游戏充值中心");
      this.form.append(this.infoItem);
      this.form.addCommand(this.backCommand);
      this.form.setCommandListener(this);
      if (SdkCore.getInstance().config.enabled) {
         this.continueCommand = new Command("继续充值", 4, 2);
         this.form.addCommand(this.continueCommand);
      }

      StringBuffer buffer = new StringBuffer();
      buffer.append("充值失败:");
      buffer.append(reason);
      buffer.append("\n");
      this.infoItem.setText(buffer.toString());
   }

   protected final void initView() {
   }

   protected final void onShow() {
   }

   public final Displayable getView() {
      return this.form;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.backCommand) {
         SdkCore.getInstance().show(SdkEvent.userExit(null));
      } else {
         // continueCommand stays null when the config is disabled, so this branch can only match a
         // command that was actually added.
         if (command == this.continueCommand) {
            SdkCore.getInstance().show();
         }

      }
   }
}
