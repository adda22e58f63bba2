/*
 * Receives the account-check result for a LoginForm2, ignoring it once the form is no longer
 * loading. A non-zero code hides loading and shows an error alert with the message; zero passes
 * data through LoginHelper.verifyGameLogin into the form.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class LoginFormCheckListener implements AccountCheckListener {

    private LoginForm2 form;

    LoginFormCheckListener(LoginForm2 form) {
        this.form = form;
    }

    public final void onResult(int code, String message, String data) {
        if (!form.loading) {
            return;
        }
        if (code != 0) {
            form.hideLoading();
            form.showAlert("登录失败", message, AlertType.ERROR, null);
            return;
        }
        LoginForm2.setLoginResult(form, LoginHelper.verifyGameLogin(data, form));
    }
}
