/*
 * Holds one purchase and walks it through confirmation. setPurchase stores the product, and reload
 * shows a confirmation dialog named after the product. A confirmed dialog sends
 * Navigator.confirmPurchase and waits, and a 19977 reply shows the outcome and closes. close
 * clears the shared instance, so the next getInstance starts from a fresh object.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class PurchaseScreen extends MenuScreen implements WaitTimeoutListener ,DialogCallback{

    private static PurchaseScreen instance;
    private byte purchaseState;
    private int productId;//物品id
    private String productName;//物品名字
    private boolean pending;

    public static PurchaseScreen getInstance() {
        if (instance == null) {
            instance = new PurchaseScreen();
        }
        return instance;
    }

    private PurchaseScreen() {
    }

    public final boolean isPending() {
        return pending;
    }

    public final void setPurchase(byte type,int id, String productName) {
        this.purchaseState=type;
        this.productId=id;
        this.productName=productName;
        // Only state 1 raises pending; state 2 can still be confirmed but never marks the purchase
        // pending.
        if (purchaseState == 1) {
            pending = true;
        }
    }

    public final void onShow() {
        reload();
    }

    public final void reload() {
        final MessageDialog dialog= new MessageDialog(productName,true,true);
        ReviveMenu dialogMenu= new ReviveMenu(this,dialog,(byte)1);
        ActionController.getMapScene().dialogQueue.push(dialogMenu);
        // pending drops once the dialog is queued, so isPending is true only between setPurchase
        // with state 1 and the next reload.
        pending = false;
    }

    @Override
    public final void onResult(boolean ok, boolean hide, byte param) {
        // Param 1 is the id given to ReviveMenu in reload. A refusal closes the screen only when
        // hide is set.
        switch (param){
            case 1:
                if (ok){
                    switch (purchaseState) {
                        case 1:
                        case 2:
                            Navigator.confirmPurchase(productId);
                            PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
                            break;
                    }
                }else if (hide){
                    close();
                }
                break;
        }
    }

    public final void close() {
        ActionController.getMapScene().setState(0);
        finished = true;
        instance = null;
    }

    public final void onPacket(PacketReader iMessage) {
        switch (iMessage.getMsgType()) {
            case 19977:
                MapScene.hideMessage();
                byte type = iMessage.getStatus();
                switch (type) {
                    case 0:
                        PanelRegistry.getCanvas().showMessage("购买成功");
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("水晶币不足！");
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("服务器忙！");
                        break;
                }
                // Any 19977 reply closes the screen, including a status with no message.
                close();
                break;
        }
    }

    public final void execute(byte arg0) {
        close();
    }

    public final void onKey(int key) {
    }

    public final void onPause() {
    }
}
