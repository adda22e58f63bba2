/*
 * Handles the U-point balance query for a recharge screen. It hides the waiting indicator first.
 * It forces a re-login on error code 11 and shows an error on other failures. On success it stores
 * the balance and pre-fills the amount field.
 */
package unnamed;

final class PointsCallback implements LoginCallback {
    final RechargeScreen3 owner;

    PointsCallback(RechargeScreen3 owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(SdkEvent event) {
        RechargeScreen3.hideWaiting(this.owner);

        // Code 11 sets the relogin flag and installs a PointsLoginHandler as the SDK callback
        // before showing the SDK screen.
        if (event.errCode == 11) {
            SdkCore.needRelogin = true;
            SdkCore.getInstance().callback = new PointsLoginHandler(this);
            ((BaseScreen) SdkCore.getInstance().screen).show();
            return;
        }

        if (!event.success) {
            ((BaseScreen) this.owner).showError("获取剩余U点失败", event.msg);
            return;
        }

        RechargeScreen3.setBalance(this.owner, (Integer) event.data);
        int prefill = this.owner.payWayDetail.payInfo.defaultValue;
        // The default amount is kept unless the balance is lower. In that case the balance,
        // rounded down to a multiple of 10, is used. Example: default 100 and balance 57 give 50.
        if (RechargeScreen3.getBalance(this.owner) < this.owner.payWayDetail.payInfo.defaultValue) {
            prefill = (RechargeScreen3.getBalance(this.owner) / 10) * 10;
        }

        RechargeScreen3.getAmountField(this.owner).setString(Integer.toString(prefill));
        RechargeScreen3.getInfoLabel(this.owner)
                .setText(RechargeScreen3.getTitle(this.owner) + "\n充值方式：U点(余额:" + RechargeScreen3.getBalance(this.owner) + "U点)");
    }
}
