/*
 * Mutable holder for three bytes (level, quality and slot), each with a plain getter and setter.
 * No value is checked, so any byte, negatives included, is stored as given.
 */
package unnamed;

public final class EquipState {
   private byte level;
   private byte quality;
   private byte slot;

   public final byte getLevel() {
      return this.level;
   }

   public final void setLevel(byte level) {
      this.level = level;
   }

   public final byte getQuality() {
      return this.quality;
   }

   public final void setQuality(byte quality) {
      this.quality = quality;
   }

   public final byte getSlot() {
      return this.slot;
   }

   public final void setSlot(byte slot) {
      this.slot = slot;
   }
}
