/*
 * Plain data holder: position, width, an int value, alpha, flip and four two-element short arrays.
 */
package unnamed;

public final class SkillCastData {
   public short posY;
   public short[] slotA = new short[2];
   public short width;
   public short[] slotB = new short[2];
   public short posX;
   public int value;
   public byte alpha;
   public short[] slotC = new short[2];
   public short[] slotD = new short[2];
   public byte flip;
}
