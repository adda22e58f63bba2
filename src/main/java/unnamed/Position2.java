package unnamed;

public final class Position2 {
   private short x;
   private short y;

   public Position2(short x, short y) {
      this.x = x;
      this.y = y;
   }

   public Position2(int x, int y) {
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
