/*
 * Runs a server-driven item operation through confirmation dialogs. The constructor queues itself
 * on the map scene's dialog queue, then sends an equip-item or item query depending on the item's
 * slot and shows a waiting indicator. Each reply handled in onPacket carries a status and text.
 * The status either ends the operation with a message by setting finished, or queues a ReviveMenu
 * confirmation whose tag comes back through onResult. onResult turns the player's choice into the
 * next request, opens MapScreen4 for the parent, repeats the query or finishes.
 */
package unnamed;

public final class ServerNoticeHandler extends StateBehavior implements DialogCallback {
   private ItemInfo2 info;
   private StateBehavior parent;

   public ServerNoticeHandler(StateBehavior parent, ItemInfo2 info) {
      // Queued before the fields are set; showResult, which reads info, runs only after they are.
      com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(this);
      this.parent = parent;
      this.info = info;
      this.showResult();
   }

   private void showResult() {
      if(this.info.isSlotEleven()) {
         NetSender.queryEquipItem(this.info.owner);
      } else {
         NetSender.queryItem(this.info.owner);
      }

      PanelRegistry.getCanvas().showWaiting();
   }

   public final void onPacket(PacketReader r) {
      String text = "";
      // Clears the current message before any reply is shown.
      com.evrabex.king.Control.MapScene.hideMessage();
      ReviveMenu temp = null;
      byte status;
      switch(r.getMsgType()) {
      // Statuses 0 to 3 become the confirmation tag; for example status 2 leads to onResult tag 2
      // and sendItemOption(2, owner) on OK. Any other status queues nothing and leaves the handler
      // unfinished.
      case 9495:
         status = r.getStatus();
         text = r.readString();
         MessageDialog dialog = new MessageDialog(text, true, true);
         if(status == 0) {
            temp = new ReviveMenu(this, dialog, (byte)0);
         } else if(status == 1) {
            temp = new ReviveMenu(this, dialog, (byte)1);
         } else if(status == 2) {
            temp = new ReviveMenu(this, dialog, (byte)2);
         } else if(status == 3) {
            temp = new ReviveMenu(this, dialog, (byte)3);
         }

         if(temp != null) {
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(temp);
         }
         break;
      // Statuses 0 to 2 finish with the text. Statuses 3 and 4 append a recharge question and use
      // tag 3, whose OK opens MapScreen4.
      case 9497:
         status = r.getStatus();
         text = r.readString();
         switch(status) {
         case 0:
         case 1:
         case 2:
            PanelRegistry.getCanvas().showMessage(text);
            this.finished = true;
            break;
         case 3:
         case 4:
            temp = new ReviveMenu(this, new MessageDialog(text + " 是否去商场充值？", true, true), (byte)3);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(temp);
         }
         break;
      // Status 0 asks for confirmation with tag 5, which calls confirmItem. Statuses 1 to 4 finish
      // with the text, and any other status returns with nothing shown.
      case 11128:
         status = r.getStatus();
         text = r.readString();
         switch(status) {
         case 0:
            temp = new ReviveMenu(this, new MessageDialog(text, true, true), (byte)5);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(temp);
            return;
         case 1:
         case 2:
         case 3:
         case 4:
            break;
         default:
            return;
         }

         PanelRegistry.getCanvas().showMessage(text);
         this.finished = true;
         break;
      // Statuses 0 to 4 finish with the text; status 5 asks with tag 3.
      case 11130:
         status = r.getStatus();
         text = r.readString();
         switch(status) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            PanelRegistry.getCanvas().showMessage(text);
            this.finished = true;
            break;
         case 5:
            temp = new ReviveMenu(this, new MessageDialog(text, true, true), (byte)3);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(temp);
         }
      }

   }

   /**
    * ok moves to the tag's next step and dismiss sets finished. When both are false nothing
    * happens and the handler stays queued.
    */
   public final void onResult(boolean ok, boolean dismiss, byte tag) {
      switch(tag) {
      case 0:
      case 1:
      case 2:
         if(ok) {
            NetSender.sendItemOption(tag, this.info.owner);
            PanelRegistry.getCanvas().showWaiting();
         } else if(dismiss) {
            this.finished = true;
         }
         break;
      case 3:
         if(ok) {
            MapScreen4 PwdInputPanel = new MapScreen4(this.parent, (byte)1);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(PwdInputPanel);
            this.finished = true;
         } else if(dismiss) {
            this.finished = true;
         }
         break;
      case 4:
         if(ok) {
            // Tag 4 repeats the opening query and waiting indicator.
            this.showResult();
         } else if(dismiss) {
            this.finished = true;
         }
         break;
      case 5:
         if(ok) {
            NetSender.confirmItem(this.info.owner);
            PanelRegistry.getCanvas().showWaiting();
         } else if(dismiss) {
            this.finished = true;
         }
      }

   }

   /**
    * The four lifecycle hooks are empty; all progress comes from packets and dialog results.
    */
   public final void tick() {
   }

   public final void reload() {
   }

   public final void onKey(int key) {
   }

   public final void onPause() {
   }
}
