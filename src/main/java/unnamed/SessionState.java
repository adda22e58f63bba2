/*
 * Lazily created single instance holding the map position, tile count, current map actor and map
 * flags, plus a chat channel that reads -1 until setChannel is called.
 */
package unnamed;

public final class SessionState {
   public int mapX;
   public int mapY;
   public int tileCount;
   public Actor currentMap;
   public int mapFlags;
   private static SessionState instance;
   private int channel = -1;

   private SessionState() {
   }

   public static SessionState getInstance() {
      if (instance == null) {
         instance = new SessionState();
      }

      return instance;
   }

   public final void setChannel(int channel) {
      this.channel = channel;
   }

   public final int getChannel() {
      return this.channel;
   }
}
