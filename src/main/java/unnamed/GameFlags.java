/*
 * Global mutable settings: sound on, a pause flag, and a speed cap defaulting to 100.
 */
package unnamed;

public final class GameFlags
{
  public static boolean soundOn = true;
  public static boolean paused;
  public static short maxSpeed = 100;
}
