/*
 * Keeps an animation's frame values, a parallel array of frame indexes and a loop mode; setFrames
 * writes them together and the getters return them as stored.
 */
package unnamed;

public final class AnimationData {
   private int[] frames;
   private byte[] frameIndexes;
   private byte loopMode;

   public final void setFrames(int[] frames, byte[] frameIndexes, byte loopMode) {
      // When the two arrays differ in length they are ignored and the previous pair is kept, but
      // the loop mode is updated either way.
      if (frameIndexes.length == frames.length) {
         this.frames = frames;
         this.frameIndexes = frameIndexes;
      }

      this.loopMode = loopMode;
   }

   public final int[] getFrames() {
      return this.frames;
   }

   public final byte[] getFrameIndexes() {
      return this.frameIndexes;
   }

   public final byte getLoopMode() {
      return this.loopMode;
   }
}
