/*
 * Combines seven singleton layers. render paints five of them in a fixed order, so later layers
 * draw over earlier ones. handleInput passes pointers down a chain in which the first layer that
 * returns true stops the rest. The BattleEventRelay and TouchGesture layers only take input and
 * are never painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneRenderer {
   private MapGuide backgroundLayer = MapGuide.getInstance();
   private ActionBar effectLayer = ActionBar.getInstance();
   private FormationView uiLayer = FormationView.getInstance();
   private TouchGesture inputLayer = TouchGesture.getInstance();
   private MapHud cursorLayer = MapHud.getInstance();
   private BattleEventRelay menuLayer = BattleEventRelay.getInstance();
   private BottomMenu hudLayer = BottomMenu.getInstance();

   public final void render(Graphics g) {
      this.uiLayer.paint(g);
      this.backgroundLayer.paint(g);
      this.hudLayer.drawMenu(g);
      this.cursorLayer.paint(g);
      this.effectLayer.drawBar(g);
   }

   public final void handleInput(PointerState[] pointers) {
      // The order sets priority: menuLayer sees the event first, and cursorLayer gets it only when
      // no other layer consumed it. Single-pointer layers receive pointers[0].
      if (!this.menuLayer.onPointerEvent(pointers[0])) {
         if (!this.backgroundLayer.processAll(pointers)) {
            if (!this.hudLayer.isTouched(pointers[0])) {
               if (!this.effectLayer.onTouches(pointers)) {
                  if (!this.inputLayer.onTouch(pointers[0])) {
                     if (!this.uiLayer.handleAll(pointers)) {
                        this.cursorLayer.handleEvents(pointers);
                     }
                  }
               }
            }
         }
      }
   }
}
