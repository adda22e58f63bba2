/*
 * Plain data holder for a name, a short level and a byte kind, with no behaviour.
 */
package unnamed;

public final class ConfigEntry {
   public String name;
   short level;
   byte kind;
}
