/*
 * On a failed login, shows an error with the event message on the context's screen; on success,
 * calls RechargeScreen3.enter with that screen.
 */
package unnamed;

final class LoginCallback2 implements LoginCallback {

    private LoginContext context;

    LoginCallback2(LoginContext loginContext) {
        this.context = loginContext;
    }

    public final void onResult(SdkEvent event) {
        if (!event.success) {
            ((BaseScreen) context.screen).showError("\u767b\u5f55\u5931\u8d25", event.msg);
            return;
        }
        RechargeScreen3.enter(context.screen);
    }

}
