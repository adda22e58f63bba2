/*
 * Reacts when the form's account-type choice changes. It stores the new selected index as the form
 * type and relabels the name field with that choice's text, ensured to end in ":". It then loads
 * the first saved login of that type from LoginHistory and refreshes the fields.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final class LoginFormListener implements ItemStateListener {

    private LoginForm2 form;

    LoginFormListener(LoginForm2 form) {
        this.form = form;
    }

    public final void itemStateChanged(Item _item) {
        if (_item == LoginForm2.getTypeChoice(form)) {
            LoginForm2.setType(form, LoginForm2.getTypeChoice(form).getSelectedIndex());
            LoginForm2.getNameField(form).setLabel(StringUtil
                    .ensureSuffix(LoginForm2.getTypeChoice(form).getString(LoginForm2.getType(form)), ":"));
            // Type 1 also sets the name field's constraints to ANY; each branch then calls
            // setSelectedIndex with false on the other entry, 0 or 1.
            if (LoginForm2.getType(form) == 1) {
                LoginForm2.getNameField(form).setConstraints(TextField.ANY);
                LoginForm2.getTypeChoice(form).setSelectedIndex(0, false);
            } else {
                LoginForm2.getTypeChoice(form).setSelectedIndex(1, false);
            }
            LoginForm2.setCurrentLogin(form, LoginHistory.getFirstByType(LoginForm2.getType(form)));
            LoginForm2.refreshFields(form);
        }
    }
}
