/*
 * Shows a notice dialog built by reload and forwards keys, pointer events and painting to it while
 * it exists; packets and pauses are ignored. When the dialog answers, a confirmation opens a fixed
 * web address, and any answer marks the screen finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrialDialog extends MenuScreen implements DialogCallback {
   private StateBehavior dialog;

   public final void reload() {
      if(this.dialog == null) {
         MessageDialog message = new MessageDialog("本版本为试玩版，请前往game.example下载君王完整客户端．", true, true);
         this.dialog = new ReviveMenu(this, message);
      }

   }

   public final void onKey(int key) {
      if(this.dialog != null) {
         this.dialog.onKey(key);
      }

   }

   public final void onPointer(PointerState pointer) {
      if(this.dialog != null) {
         this.dialog.onPointer(pointer);
      }

   }

   public final void onPacket(PacketReader reader) {
   }

   public final void onPause() {
   }

   public final void paint(Graphics g) {
      if(this.dialog != null) {
         this.dialog.paint(g);
      }

   }

   public final void onResult(boolean confirmed, boolean cancelled, byte kind) {
      if(confirmed) {
         UiHelper.openUrl("http://game.example");
      }

      // Dropping the dialog turns key, pointer and paint calls into no-ops until reload builds a
      // new one.
      this.finished = true;
      this.dialog = null;
   }
}
