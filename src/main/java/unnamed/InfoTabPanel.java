/*
 * A four-tab screen (信息, 个人, 成员, 技能: info, personal, members, skills) laid out from a MapRenderer.
 * The constructor's null-Graphics render pass makes the layout callbacks create the tab menu and
 * close button, and paint and onKey use both afterwards. The tab panels are created on first
 * selection, share the same renderer and are cached. The current tab receives every tick, paint,
 * packet and unhandled key or touch. Key 1/3 and touches on the menu switch tabs, while key -22
 * and the close button both call reconnect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoTabPanel extends MenuScreen implements SelectListener, ItemRenderer, ActionListener {
   private String[] tabTitles = {"信息", "个人", "成员", "技能"};
   private ScrollableMenu menuPanel;
   private LegionPanel infoTab;
   private GuildPanel personalTab;
   private MemberListScreen memberTab;
   private SkillPanel skillTab;
   private MenuScreen currentTab;
   private MapRenderer resourceLoader = new MapRenderer("mf", "121.mf");
   private StatValues context = new StatValues();
   private CloseButton closeButton;

   public InfoTabPanel() {
      // This pass must run first: it creates menuPanel and closeButton, which paint and onKey
      // dereference without checks.
      this.resourceLoader.render(null, this, this.context);
      this.selectTab((byte)0);
   }

   public final void reload() {
   }

   /**
    * Indexes 0 to 3 map to tab panels built with ids 1 to 4; any other index leaves currentTab
    * unchanged.
    */
   private void selectTab(byte tabIndex) {
      switch (tabIndex) {
         case 0:
            if (this.infoTab == null) {
               this.infoTab = new LegionPanel(this.resourceLoader, 1);
            }

            this.currentTab = this.infoTab;
            break;
         case 1:
            if (this.personalTab == null) {
               this.personalTab = new GuildPanel(this.resourceLoader, 2);
            }

            this.currentTab = this.personalTab;
            break;
         case 2:
            if (this.memberTab == null) {
               this.memberTab = new MemberListScreen(this.resourceLoader, 3);
            }

            this.currentTab = this.memberTab;
            break;
         case 3:
            if (this.skillTab == null) {
               this.skillTab = new SkillPanel(this.resourceLoader, 4);
            }

            this.currentTab = this.skillTab;
      }

      // Reloads the tab on every switch, even when the same tab is chosen again.
      this.currentTab.reload();
   }

   public final void tick() {
      super.tick();
      this.currentTab.tick();
   }

   /**
    * Draw order puts the layout first, then the tab content, the tab menu and the close button on
    * top.
    */
   public final void paint(Graphics g) {
      this.resourceLoader.render(g, this, this.context);
      this.currentTab.paint(g);
      this.menuPanel.draw(g);
      this.closeButton.paint(g);
   }

   public final void onKey(int key) {
      boolean handled;
      // While the menu is not focusable, every key goes to the current tab.
      if (!this.menuPanel.isFocusable()) {
         handled = false;
      } else {
         switch (key) {
            case -22:
               this.reconnect();
               handled = true;
               break;
            case 1:
               // The menu moves its selection first, and the tab then follows the menu's selected
               // index.
               this.menuPanel.selectPrevious();
               this.selectTab((byte)this.menuPanel.selected);
               handled = true;
               break;
            case 3:
               this.menuPanel.selectNext();
               this.selectTab((byte)this.menuPanel.selected);
               handled = true;
               break;
            default:
               handled = false;
         }
      }

      if (!handled) {
         this.currentTab.onKey(key);
      }

   }

   public final void onPointer(PointerState event) {
      // Touch priority is close button, then tab menu, then current tab; the first to consume the
      // touch stops the rest.
      if ((this.closeButton == null || !this.closeButton.handleTouch(event))
         && !this.menuPanel.handleTouch(event)
         && this.currentTab != null) {
         this.currentTab.onPointer(event);
      }

   }

   /**
    * Every packet goes only to the visible tab, so hidden tabs miss updates until reload.
    */
   public final void onPacket(PacketReader packet) {
      this.currentTab.onPacket(packet);
   }

   public final void onPause() {
   }

   public final void accept(Object event) {
   }

   public final void drawItem(Graphics g, short x, short y, short width, short height, int[] animation) {
      if (g == null) {
         switch (animation[0]) {
            case 5:
               if (this.menuPanel == null) {
                  // Created once, in the build pass for code 5, at the element's offset point with
                  // animation[1] - 1 as its last argument.
                  this.menuPanel = new ScrollableMenu(
                     this.tabTitles, (short)(x + width), (short)(y + height), (short)(animation[1] - 1)
                  );
                  this.menuPanel.setListener(this);
                  // Action id 1 matches the case in onAction(PointerState, byte, int) that
                  // switches tabs.
                  this.menuPanel.setActionId((byte)1);
               }
            default:
         }
      }
   }

   public final void drawTextBlock(Graphics g, String[] text, short x, short y, short width, short height, short boxWidth, short direction, int color, int outlineColor, int anchor, int flags, int[] animation) {
      if (g != null) {
         switch (animation[0]) {
            case 1:
               // Code 1 draws the layout's title text with style 4; other codes draw nothing.
               UiHelper.drawTextWithStyle(g, text[0], x + width, y + height, 4);
            default:
         }
      }
   }

   public final void drawItemExt(Graphics g, short left, short top, short x, short y, short width, short height, int[] animation) {
      if (g == null) {
         switch (animation[0]) {
            case 30:
               if (this.closeButton == null) {
                  // Action code 30 is the case onAction(byte) turns into reconnect.
                  this.closeButton = new CloseButton(left + x, top + y, (byte)30);
                  this.closeButton.setListener(this);
               }
            default:
         }
      } else {
         // With real Graphics, code 1 draws a frame in the style given by animation[1] and code 2
         // a horizontal track of the element's width.
         switch (animation[0]) {
            case 1:
               UiHelper.drawFrame(g, left + x, top + y, width, height, animation[1]);
               break;
            case 2:
               UiHelper.drawHorizontalTrack(g, left + x, top + y, width);
         }
      }

   }

   /**
    * Sent by the tab menu on a touch selection, so the shown tab follows the menu.
    */
   public final void onAction(PointerState state, byte code, int value) {
      switch (code) {
         case 1:
            this.selectTab((byte)this.menuPanel.selected);
         default:
      }
   }

   public final void onAction(byte actionCode) {
      switch (actionCode) {
         case 30:
            this.reconnect();
         default:
      }
   }
}
