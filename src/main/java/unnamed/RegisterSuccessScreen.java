/*
 * Shows a newly registered account's number, nickname and password, taken from fields text2, text4
 * and text1 of a DataRecord, with back and login commands. Login applies the record through
 * LoginHelper and then reports a successful login event to SdkCore. Back returns to the previous
 * displayable through BaseScreen.back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class RegisterSuccessScreen extends BaseScreen implements CommandListener {
   private Form resultForm;
   private Command backCommand;
   private Command loginCommand;
   DataRecord account;

   public RegisterSuccessScreen(Display display, Displayable previous, DataRecord account) {
      super(display, previous);
      this.account = account;
      this.backCommand = new Command("返回", 3, 1);
      this.loginCommand = new Command("登录", 4, 2);
      this.resultForm = new Form("注册成功");
      this.showAccountInfo();
      this.resultForm.addCommand(this.backCommand);
      this.resultForm.addCommand(this.loginCommand);
      this.resultForm.setCommandListener(this);
   }

   /**
    * Clears the form first, so calling this again replaces the text instead of appending to it.
    * account must be set before the call, which the constructor does.
    */
   final void showAccountInfo() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("恭喜您，成功注册UC号!\nUC号:");
      buffer.append(this.account.text2);
      buffer.append("\n昵称:");
      buffer.append(this.account.text4);
      buffer.append("\n密码:");
      buffer.append(this.account.text1);
      this.resultForm.deleteAll();
      this.resultForm.append(buffer.toString());
      this.resultForm.append("\n请您牢记您的UC号及密码,以方便下次登录。");
   }

   protected final void initView() {
   }

   protected final void onShow() {
   }

   public final Displayable getView() {
      return this.resultForm;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.backCommand) {
         super.back();
      } else if (command == this.loginCommand) {
         LoginHelper.applyLoginResult(this.account);
         // The event reports success with the message "login ok", code 0 and no extra object.
         SdkCore.getInstance().show(new SdkEvent(true, "login ok", 0, null));
      }
   }
}
