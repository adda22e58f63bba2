/*
 * Alert callback that sends the RetryCallback's recharge screen back, whether the alert is reset
 * or released.
 */
package unnamed;

final class CancelCallback implements AlertCallback {
   private RetryCallback owner;

   CancelCallback(RetryCallback owner) {
      this.owner = owner;
   }

   public final void reset() {
      ((BaseScreen)this.owner.owner).back();
   }

   public final void release() {
      ((BaseScreen)this.owner.owner).back();
   }
}
