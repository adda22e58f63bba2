package unnamed;

import javax.microedition.lcdui.Image;

// 登录界面的图片：闪屏、背景、标志、底纹、箭头、标签页、条框（条框各段的位置见 SpriteTable.altRects）
public final class Images {
   private static Image splash;
   private static Image background;
   private static Image logo;
   private static Image tile;
   private static Image bar;
   private static Image[] arrows = new Image[2];
   private static Image[] tabs = new Image[2];

   public static void loadLogin() {
      splash = UiHelper.loadImage("login/splash.png");
      background = UiHelper.loadImage("login/bg.png");
      logo = UiHelper.loadImage("login/logo.png");
   }

   public static void loadHud() {
      bar = UiHelper.loadImage("login/bar.png");
   }

   public static void loadIcons() {
      arrows[0] = UiHelper.loadImage("login/arrow0.png");
      arrows[1] = UiHelper.loadImage("login/arrow1.png");
   }

   public static void loadFrames() {
      tile = UiHelper.loadImage("login/tile.png");
      tabs[0] = UiHelper.loadImage("login/tab0.png");
      tabs[1] = UiHelper.loadImage("login/tab1.png");
   }

   public static Image getSplash() {
      if (splash == null) {
         loadLogin();
      }
      return splash;
   }

   public static Image getBackground() {
      if (background == null) {
         loadLogin();
      }
      return background;
   }

   public static Image getLogo() {
      if (logo == null) {
         loadLogin();
      }
      return logo;
   }

   public static Image getBar() {
      if (bar == null) {
         loadHud();
      }
      return bar;
   }

   public static Image getArrow(boolean enabled) {
      if (arrows[0] == null) {
         loadIcons();
      }
      return arrows[enabled ? 1 : 0];
   }

   public static Image getTile() {
      if (tile == null) {
         loadFrames();
      }
      return tile;
   }

   public static Image getTab(int index) {
      if (tabs[index] == null) {
         loadFrames();
      }
      return tabs[index];
   }
}
