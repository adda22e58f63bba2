/*
 * Handles the pay-way detail response for a recharge screen. On failure it hides the waiting
 * indicator and shows an error whose callback sends the screen back. On success it stores the
 * detail and opens the next form.
 */
package unnamed;

final class RetryCallback implements LoginCallback {
    final RechargeScreen3 owner;

    RetryCallback(RechargeScreen3 owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(SdkEvent event) {
        if (!event.success) {
            RechargeScreen3.hideWaiting(this.owner);
            ((BaseScreen) this.owner).showErrorWithCallback("", event.msg, new CancelCallback(this));
            return;
        }

        RechargeScreen3.resetPayWay(this.owner);
        this.owner.payWayDetail = (PayWayDetail) event.data;
        // With further ways, the pay form opens while the waiting indicator stays up. Only the
        // recharge path hides it here.
        if (RechargeScreen3.hasMoreWays(this.owner)) {
            this.owner.showPayForm();
            return;
        }

        RechargeScreen3.hideWaiting(this.owner);
        this.owner.showRecharge();
    }
}
