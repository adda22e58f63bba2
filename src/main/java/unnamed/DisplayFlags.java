/*
 * Four shared mutable bytes, held statically so any code can read or set them.
 */
package unnamed;

/**
 * Static display state flags.
 */
public final class DisplayFlags {
   public static byte pageMode;
   public static byte sortMode;
   public static byte filterMode;
   public static byte viewMode;
}
