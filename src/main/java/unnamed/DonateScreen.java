/*
 * Runs a donation screen where the player pledges gold, iron and secret resources in exchange for
 * contribution points. reload asks Navigator to refresh the donation data, and the reply arrives
 * in onPacket as message 14405, which loads the exchange rates and the player's current totals.
 * Slot actions 1 to 3 open a PopupPanel with mode 4, 5 or 6. The first onAction overload matches
 * the same 4, 5 and 6 values when it reads the entered number into a pending amount. Action 0
 * shows a confirmation dialog, onResult sends the pending amounts, and message 14407 reports the
 * outcome and zeroes them.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

/**
 * Serves as its own select listener, item renderer, action listener and dialog callback, so every
 * widget it creates reports back into these same fields.
 */
public final class DonateScreen extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, DialogCallback {
   private MapRenderer renderer;
   private StatValues model;
   private PopupPanel inputBox;
   /**
    * Each cap/held pair is a rate from message 14405: cap units of a resource are worth held
    * contribution points, as updateDesc displays and totalScore applies; a cap of zero makes that
    * resource score zero.
    */
   private int goldCap;
   private int goldHeld;
   private int ironCap;
   private int ironHeld;
   private int secretCap;
   private int secretHeld;
   /**
    * Pending amounts, gold in whole coins rather than thousands; they survive a cancelled or
    * failed donation and are zeroed only by a successful 14407 reply.
    */
   private int donateGold;
   private int donateIron;
   private int donateSecret;
   private String message;
   private ImageButton[] slots;
   /**
    * Code of the slot whose description is shown; updateDesc skips rebuilding the text when asked
    * for the same code again.
    */
   private byte lastType;

   /**
    * Rendering with a null Graphics runs the layout pass, whose drawTextBlock branch creates the
    * slot buttons that onPointer later walks.
    */
   public DonateScreen(MapRenderer renderer, int index) {
      this.renderer = renderer;
      this.model = new StatValues();
      this.model.mode = 5;
      renderer.render((Graphics)null, this, this.model);
   }

   /**
    * Only starts the request; the rates and totals are filled in later when onPacket receives
    * message 14405.
    */
   public final void reload() {
      Navigator.refreshDonation();
      PanelRegistry.getCanvas().showWaiting();
   }

   /**
    * Any flags value with bit 32 set is ignored; 1 stores the entered value and closes the box, 2
    * closes it without touching the pending amount, and other values leave the box open.
    */
   public final void onAction(PointerState pointer, byte type, int flags) {
      if((flags & 32) == 0) {
         if(flags == 1) {
            switch(type) {
            // Type 4 is the mode given to the gold box, so an entry of 5 stores 5000 coins.
            case 4:
               // gold is entered in thousands
               this.donateGold = this.inputBox.getValue() * 1000;
               break;
            case 5:
               this.donateIron = this.inputBox.getValue();
               break;
            case 6:
               this.donateSecret = this.inputBox.getValue();
            }

            // Dropping the reference after enabling lets the next button press build a fresh box.
            this.inputBox.enable();
            this.inputBox = null;
         } else if(flags == 2) {
            this.inputBox.enable();
            this.inputBox = null;
         }

      }
   }

   public final void drawItem(Graphics graphics, short x, short y, short offsetX, short offsetY, int[] args) {
   }

   /**
    * The first non-null slot that accepts the touch wins and its code selects the description;
    * later slots are not tested for the same pointer.
    */
   public final void onPointer(PointerState pointer) {
      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] != null && this.slots[i].handleTouch(pointer)) {
            this.updateDesc(this.slots[i].getActionCode());
            return;
         }
      }

   }

   public final void onKey(int key) {
   }

   public final void update() {
   }

   /**
    * Action 0 confirms the pledge; actions 1 to 3 open an input box for gold, iron or secret, or
    * show a message when the player holds none.
    */
   public final void onAction(byte action) {
      switch(action) {
      case 0:
         // With nothing pledged, no dialog is opened, so onResult cannot send an empty donation.
         if(this.donateGold == 0 && this.donateIron == 0 && this.donateSecret == 0) {
            PanelRegistry.getCanvas().showMessage("您没有捐献任何资源");
         } else {
            // Only positive amounts are listed, so pending gold 5000, iron 0 and secret 3 name
            // gold and secret, then append the score totalScore computes.
            StringBuffer text = new StringBuffer();
            text.append("您将要捐献");
            if(this.donateGold > 0) {
               text.append(String.valueOf(this.donateGold) + "金币，");
            }

            if(this.donateIron > 0) {
               text.append(String.valueOf(this.donateIron) + "个生铁，");
            }

            if(this.donateSecret > 0) {
               text.append(String.valueOf(this.donateSecret) + "个秘银，");
            }

            text.append("可获得");
            text.append(this.totalScore());
            text.append("点军团贡献，是否捐献？");
            MessageDialog dialog = new MessageDialog(text.toString(), true, true);
            // The dialog is wrapped with this screen as its callback and queued on the map scene,
            // and the player's answer comes back through onResult.
            ReviveMenu menu = new ReviveMenu(this, dialog);
            ActionController.getMapScene().dialogQueue.push(menu);
         }
         break;
      case 1:
         int gold = GameContext.getInstance().getGold();
         // The box works in thousands, so 2500 gold offers 2 and anything under 1000 becomes 0,
         // which shows the no-gold message instead.
         gold /= 1000;
         if(gold > 0) {
            this.inputBox = new PopupPanel("请输入金币数量", 30, gold);
            this.inputBox.setListener(this);
            this.inputBox.setMode((byte)4);
            ActionController.getMapScene().dialogQueue.push(this.inputBox);
            this.inputBox.showHint();
         } else {
            PanelRegistry.getCanvas().showMessage("你当前没有金币");
         }
         break;
      case 2:
         int iron = GameContext.getInstance().getIron();
         if(iron > 0) {
            this.inputBox = new PopupPanel("请输入生铁数量", 30, iron);
            this.inputBox.setListener(this);
            this.inputBox.setMode((byte)5);
            ActionController.getMapScene().dialogQueue.push(this.inputBox);
         } else {
            PanelRegistry.getCanvas().showMessage("你当前没有生铁");
         }
         break;
      case 3:
         int secret = GameContext.getInstance().getSecret();
         if(secret > 0) {
            this.inputBox = new PopupPanel("请输入秘银数量", 30, secret);
            this.inputBox.setListener(this);
            this.inputBox.setMode((byte)6);
            ActionController.getMapScene().dialogQueue.push(this.inputBox);
         } else {
            PanelRegistry.getCanvas().showMessage("你当前没有秘银");
         }
      }

   }

   /**
    * Only an accepted dialog sends the pledge; the pending amounts stay set until the 14407 reply
    * confirms success.
    */
   public final void onResult(boolean accepted, boolean secondary, byte type) {
      if(accepted) {
         Navigator.applyDonation(this.donateGold, this.donateIron, this.donateSecret);
         PanelRegistry.getCanvas().showWaiting();
      }

   }

   // contribution earned for the pending amounts at the server's exchange rates
   private int totalScore() {
      // Multiplication comes before the integer division, so gold 5000 at cap 1000 and held 2
      // scores 5000*2/1000 = 10, while fractions of a point are dropped.
      int goldScore = this.goldCap == 0?0:this.donateGold * this.goldHeld / this.goldCap;
      int ironScore = this.ironCap == 0?0:this.donateIron * this.ironHeld / this.ironCap;
      int secretScore = this.secretCap == 0?0:this.donateSecret * this.secretHeld / this.secretCap;
      return goldScore + ironScore + secretScore;
   }

   public final void onPause() {
   }

   /**
    * Item kind 2 draws the current rate description at the item's top-left; with a null Graphics
    * nothing happens.
    */
   public final void drawItemExt(Graphics graphics, short x, short y, short offsetX, short offsetY, short width, short height, int[] args) {
      if(graphics != null) {
         switch(args[0]) {
         case 2:
            if(this.message != null) {
               graphics.drawString(this.message, x + offsetX, y + offsetY, 20);
            }
         case 3:
         default:
         }
      }
   }

   public final void drawTextBlock(Graphics graphics, String[] texts, short x, short y, short offsetX, short offsetY, short width, short height, int color, int anchor, int spacing, int limit, int[] args) {
      if(graphics == null) {
         // layout pass: create the resource buttons
         switch(args[0]) {
         case 1:
            // The four-entry array is created on the first button, and args[1] is the slot index,
            // which must be 0 to 3.
            if(this.slots == null) {
               this.slots = new ImageButton[4];
            }

            // The slot index doubles as the button's byte code, which onPointer passes to
            // updateDesc.
            this.slots[args[1]] = new ImageButton(texts[0], x + offsetX, y + offsetY, (byte)args[1]);
            this.slots[args[1]].setListener(this);
         }

      } else {
         // Kind 1 paints a button, and kind 2 draws white label text anchored top-left. Labels 2
         // to 4 append the pending gold, iron or secret amount, and label 5 appends the computed
         // score.
         switch(args[0]) {
         case 1:
            this.slots[args[1]].paint(graphics);
            break;
         case 2:
            graphics.setColor(16777215);
            switch(args[1]) {
            case 0:
            case 1:
               graphics.drawString(texts[0], x + offsetX, y + offsetY, 20);
               break;
            case 2:
               graphics.drawString(String.valueOf(texts[0]) + this.donateGold, x + offsetX, y + offsetY, 20);
               break;
            case 3:
               graphics.drawString(String.valueOf(texts[0]) + this.donateIron, x + offsetX, y + offsetY, 20);
               break;
            case 4:
               graphics.drawString(String.valueOf(texts[0]) + this.donateSecret, x + offsetX, y + offsetY, 20);
               break;
            case 5:
               graphics.drawString(String.valueOf(texts[0]) + this.totalScore(), x + offsetX, y + offsetY, 20);
            }
         case 3:
         }
      }
   }

   /**
    * Codes 1 to 3 build one rate line, so cap 1000 and held 1 for gold give the 说明： prefix,
    * 1000金币=1, then 贡献值. Any other code clears the message, and lastType is recorded first either
    * way.
    */
   private void updateDesc(byte type) {
      if(type == this.lastType) {
         ;
      } else {
         this.lastType = type;
         StringBuffer text;
         (text = new StringBuffer()).append("说明：");
         switch(type) {
         case 1:
            text.append(this.goldCap);
            text.append("金币=");
            text.append(this.goldHeld);
            break;
         case 2:
            text.append(this.ironCap);
            text.append("生铁=");
            text.append(this.ironHeld);
            break;
         case 3:
            text.append(this.secretCap);
            text.append("秘银=");
            text.append(this.secretHeld);
            break;
         default:
            this.message = null;
            return;
         }

         text.append("贡献值");
         this.message = text.toString();
      }
   }

   /**
    * Both replies first hide the waiting message shown by reload or onResult.
    */
   public final void onPacket(PacketReader packet) {
      switch(packet.getMsgType()) {
      case 14405:
         MapScene.hideMessage();
         if(packet.getStatus() == 0) {
            // The nine ints are read in a fixed order: three rate pairs for gold, iron and secret,
            // then the player's three totals.
            this.goldCap = packet.readInt();
            this.goldHeld = packet.readInt();
            this.ironCap = packet.readInt();
            this.ironHeld = packet.readInt();
            this.secretCap = packet.readInt();
            this.secretHeld = packet.readInt();
            int gold = packet.readInt();
            int iron = packet.readInt();
            int secret = packet.readInt();
            GameContext.getInstance().setGold(gold);
            GameContext.getInstance().setIron(iron);
            GameContext.getInstance().setSecret(secret);
            // The gold rate is shown by default once the rates are known.
            this.updateDesc((byte)1);
         }
         break;
      case 14407:
         MapScene.hideMessage();
         // The four ints are read before the status check, so the reply body is consumed whether
         // or not the donation succeeded.
         int earned = packet.readInt();
         int goldLeft = packet.readInt();
         int ironLeft = packet.readInt();
         int secretLeft = packet.readInt();
         if(packet.getStatus() == 0) {
            PanelRegistry.getCanvas().showMessage("付出是美好的，捐献成功。您获得" + earned + "点军团贡献值");
            GameContext.getInstance().setGold(goldLeft);
            GameContext.getInstance().setIron(ironLeft);
            GameContext.getInstance().setSecret(secretLeft);
            this.donateGold = 0;
            this.donateIron = 0;
            this.donateSecret = 0;
            // Pending amounts are zeroed before Navigator resets its donation state, so the next
            // pledge starts from nothing.
            Navigator.resetDonation();
         }
      }

   }

   /**
    * The same renderer pass used for layout now draws, calling back into drawItemExt and
    * drawTextBlock with a real Graphics.
    */
   public final void paint(Graphics graphics) {
      this.renderer.render(graphics, this, this.model);
   }
}
