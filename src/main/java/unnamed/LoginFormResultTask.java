/*
 * Timer task that hands its stored SdkEvent to the form's onResult when run, on the Timer's own
 * thread.
 */
package unnamed;

import java.util.TimerTask;

final class LoginFormResultTask extends TimerTask {

    private LoginForm2 form;
    private final SdkEvent response;

    LoginFormResultTask(LoginForm2 form, SdkEvent response) {
        this.form = form;
        this.response = response;
    }

    public final void run() {
        form.onResult(response);
    }
}
