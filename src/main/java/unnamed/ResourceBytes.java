/*
 * Fetches raw bytes for a named resource through a shared ObjectCache loader. If the loader has no
 * data and is not sending, a PreferenceStore fetch runs with this object as its callback. accept
 * swaps in the loader handed back.
 */
package unnamed;

public final class ResourceBytes implements Callback {
   private RawDataLoader resource;

   public ResourceBytes(String name, boolean persistent, byte length) {
      this.resource = ObjectCache.getInstance().getRawDataLoader(name, true, (byte)9);
   }

   public final byte[] getBytes() {
      this.resource.restart();
      if(this.resource.data == null && !this.resource.getSending()) {
         RawDataLoader fileData = this.resource;
         RawDataLoader loader = fileData;
         PreferenceStore fetcher = new PreferenceStore();
         Object result = fetcher.fetch(fileData, this);
         // A null fetch result leaves the data as it was, so this method can return null.
         if(result != null) {
            loader.submit((byte)2, result);
         }
      }

      return this.resource.data;
   }

   public final void accept(RequestTask received) {
      this.resource = (RawDataLoader)received;
   }
}
