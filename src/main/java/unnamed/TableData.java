/*
 * Holds parallel arrays for a table of size rows, where entry i of every array describes the same
 * row. The constructor allocates all eleven arrays with the given length, so numbers start at
 * zero, booleans at false and references at null.
 */
package unnamed;

public final class TableData {
   public int size;
   public int[] ids;
   public byte[] kinds;
   public String[] names;
   public boolean[] flags;
   public byte[] types;
   public short[] scores;
   public ObjectId[] items;
   public byte[] tags;
   public byte[] extras;
   public String[] labels;
   public int[] counts;

   public TableData(int count) {
      this.size = count;
      this.ids = new int[count];
      this.kinds = new byte[count];
      this.names = new String[count];
      this.flags = new boolean[count];
      this.types = new byte[count];
      this.scores = new short[count];
      this.items = new ObjectId[count];
      this.tags = new byte[count];
      this.extras = new byte[count];
      this.labels = new String[count];
      this.counts = new int[count];
   }
}
