/*
 * Login callback for a RechargeScreen3 payment. It acts only while the screen has a request
 * pending, and it clears that flag first so each request is handled once. Error code 11 also
 * triggers re-login. On success the SDK is notified and the order is submitted with requestIndex;
 * on failure a failure screen shows the message.
 */
package unnamed;

final class ResponseHandler implements LoginCallback {
    public int requestIndex;
    public String primaryText;
    public String secondaryText;
    final RechargeScreen3 owner;
	private ResponseHandler(RechargeScreen3 screen, byte on) {
		owner = screen;

		requestIndex = 0;

		primaryText = "";
		secondaryText = "";

	}

	public final void onResult(SdkEvent event) {
		if (!RechargeScreen3.isPending(owner)) {
			return;
		}
		RechargeScreen3.clearPending(owner);
		if (event.errCode == 11) {
			SdkCore.needRelogin = true;
			SdkCore.getInstance().callback = new ReLoginCallback(this);
			((BaseScreen) SdkCore.getInstance().screen).show();
		}
		if (!event.success) {
			new RechargeFailedScreen(owner.display, owner.context, event.msg).show();
		} else {
			Stub local = (Stub) event.data;
			SdkCore.getInstance().handleEvent(SdkEvent.successNoExit(local));
			owner.submit(requestIndex, RechargeScreen3.getOrder(owner).amount,
					RechargeScreen3.getOrder(owner).name);
		}
	}

	ResponseHandler(RechargeScreen3 screen) {
		this(screen, (byte) 0);
	}

}
