/*
 * Builds and runs the bottom button row: six buttons in a centered row, a close button above the
 * right side, and an extra button that appears while the game context reports a quick action.
 * drawMenu paints them and lazily builds the extra button; isTouched offers a pointer to the
 * buttons in a fixed order and stops at the first that takes it. Each button reports the id given
 * at construction to onAction, which changes the map scene, resets the action bar, sends the
 * quick-action request or cancels an action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BottomMenu implements ActionListener {
    private static BottomMenu instance;
    /**
     * Centers the six 46-pixel steps (276 pixels) between a 108-pixel left margin and a 96-pixel
     * right margin: a 640-wide screen gives 108 + (640-480)/2 = 188.
     */
    public static final int startX = 108 + (GameConfig.screenWidth - 96 - 108 - 276) / 2;
    /**
     * The row sits 52 pixels above the screen bottom.
     */
    public static final int startY = GameConfig.screenHeight - 52;
    private ImageButton firstButton;
    private ImageButton secondButton;
    private ImageButton thirdButton;
    private ImageButton fourthButton;
    private ImageButton fifthButton;
    private ImageButton sixthButton;
    private ImageButton extraButton;
    private ImageButton closeButton;
    private boolean visible = true;

    public BottomMenu() {
        // The byte argument is the id each button reports to onAction; row buttons step 46 pixels
        // apart.
        firstButton = new ImageButton(null, startX, startY, (byte) 1, ImageBank.getTouchPointImage(13), ImageBank.getTouchPointImage(14));
        secondButton = new ImageButton(null, startX + 46, startY, (byte) 2, ImageBank.getTouchPointImage(35), ImageBank.getTouchPointImage(47));
        thirdButton = new ImageButton(null, startX + 92, startY, (byte) 3, ImageBank.getTouchPointImage(39), ImageBank.getTouchPointImage(40));
        fourthButton = new ImageButton(null, startX + 138, startY, (byte) 4, ImageBank.getTouchPointImage(43), ImageBank.getTouchPointImage(44));
        fifthButton = new ImageButton(null, startX + 184, startY, (byte) 5, ImageBank.getTouchPointImage(41), ImageBank.getTouchPointImage(42));
        sixthButton = new ImageButton(null, startX + 230, startY, (byte) 6, ImageBank.getTouchPointImage(48), ImageBank.getTouchPointImage(49));
        closeButton = new ImageButton(null, GameConfig.screenWidth - 98, GameConfig.screenHeight - 105, (byte) 8, ImageBank.getTouchPointImage(53), ImageBank.getTouchPointImage(54));
        firstButton.setListener(this);
        secondButton.setListener(this);
        thirdButton.setListener(this);
        fourthButton.setListener(this);
        fifthButton.setListener(this);
        sixthButton.setListener(this);
        closeButton.setListener(this);
    }

    public static BottomMenu getInstance() {
        if (instance == null) {
            instance = new BottomMenu();
        }
        return instance;
    }

    public void drawMenu(Graphics graphics) {
        if (visible) {
            firstButton.paint(graphics);
        }
        secondButton.paint(graphics);
        if (ChatPanel.refreshing) {
            // blinking marker on the second button
            if ((TextUtil.ticks >> 2 & 1) == 0) {
                graphics.drawImage(ImageBank.getTouchPointImage(50), secondButton.getPosX() + 13, secondButton.getPosY() + 13, 20);
            }
        }
        thirdButton.paint(graphics);
        fourthButton.paint(graphics);
        fifthButton.paint(graphics);
        sixthButton.paint(graphics);
        if (GameContext.getInstance().hasQuickAction()) {
            // Built once, from the map camera position at that moment and centered in an 80-pixel
            // width; later camera moves do not shift it.
            if (extraButton == null) {
                extraButton = new ImageButton(null, com.evrabex.king.Control.ActionController.getMapScene().cameraPos[0]
                        + (80 - ImageBank.getTouchPointImage(51).getWidth()) / 2,
                        com.evrabex.king.Control.ActionController.getMapScene().cameraPos[1] + 50 + 34, (byte) 7,
                        ImageBank.getTouchPointImage(51), ImageBank.getTouchPointImage(52));
                extraButton.setListener(this);
            }
            extraButton.paint(graphics);
        }
        closeButton.paint(graphics);
    }

    public boolean isTouched(PointerState touch) {
        // The order decides priority where buttons overlap: close, fifth, sixth, first, fourth,
        // second, third, then the extra button.
        if (closeButton.handleTouch(touch)) {
            return true;
        }
        if (fifthButton.handleTouch(touch)) {
            return true;
        }
        if (sixthButton.handleTouch(touch)) {
            return true;
        }
        if (visible) {
            if (firstButton.handleTouch(touch)) {
                return true;
            }
        }
        if (fourthButton.handleTouch(touch)) {
            return true;
        }
        if (secondButton.handleTouch(touch)) {
            return true;
        }
        if (thirdButton.handleTouch(touch)) {
            return true;
        }
        // extraButton exists only after drawMenu has run while the quick action was available, so
        // this branch relies on such a draw having happened first.
        if (GameContext.getInstance().hasQuickAction()) {
            if (extraButton.handleTouch(touch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids 1 to 5 switch the map scene, 6 flips the action bar page, 7 shows the waiting indicator
     * and sends the quick-action request, and 8 cancels an action with code 3.
     */
    public void onAction(byte type) {
        switch (type) {
            case 1:
                com.evrabex.king.Control.ActionController.getMapScene().changeTo(1);
                break;
            case 2:
                com.evrabex.king.Control.ActionController.getMapScene().changeTo(39);
                break;
            case 3:
                com.evrabex.king.Control.ActionController.getMapScene().changeTo(14);
                break;
            case 4:
                com.evrabex.king.Control.ActionController.getMapScene().changeTo(63);
                break;
            case 5:
                com.evrabex.king.Control.ActionController.getMapScene().changeTo(13);
                break;
            case 6:
                ActionBar.getInstance().reset();
                break;
            case 7:
                com.evrabex.king.Control.ActionController.getMapScene().showWaiting();
                NetSender.sendQuickAction();
                return;
            case 8:
                com.evrabex.king.Control.GameControl.getInstance().cancelAction((byte) 3);
                break;
        }
    }

    /**
     * When false, the first button is neither drawn nor offered touches.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
