/*
 * Pairs a public Card entry with a name and short flags, readable through getters.
 */
package unnamed;

public final class NamedRef {
   public Card entry;
   String name;
   short flags;

   public final String getName() {
      return this.name;
   }

   public final short getFlags() {
      return this.flags;
   }

   public final void setName(String name) {
      this.name = name;
   }
}
