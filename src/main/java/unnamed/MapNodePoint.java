/*
 * Holds a pair of 16-bit x and y coordinates that are read back only through the getters.
 */
package unnamed;

public final class MapNodePoint {
   private short x;
   private short y;

   public MapNodePoint(short x, short y) {
      this.x = x;
      this.y = y;
   }

   /**
    * The casts keep the low 16 bits, so 40000 wraps to -25536.
    */
   public MapNodePoint(int x, int y) {
      this.x = (short)x;
      this.y = (short)y;
   }

   public final short getX() {
      return this.x;
   }

   public final short getY() {
      return this.y;
   }
}
