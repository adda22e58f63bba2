/*
 * Handles the item list result for an ItemPager and does nothing unless the pager is still
 * loading. It clears the loading and retry flags first. It then either shows an error with a retry
 * action or installs the returned list.
 */
package unnamed;

import java.util.Vector;

final class ListCallback implements LoginCallback {
   final ItemPager owner;

   ListCallback(ItemPager owner) {
      this.owner = owner;
   }

   public final void onResult(SdkEvent event) {
      if(!ItemPager.isLoading(this.owner)) {
         ;
      } else {
         ItemPager.markLoaded(this.owner);
         ItemPager.clearRetry(this.owner);
         if(!event.success) {
            ((BaseScreen)this.owner).showErrorWithCallback("", event.msg, new ListRetry(this));
         } else {
            // The current entry's page index is read before items are replaced, so applyPage stays
            // on the same page. Without a current entry it starts at page 0.
            int pageIndex = 0;
            if(ItemPager.getCurrent(this.owner) != null) {
               pageIndex = ItemPager.getCurrent(this.owner).index;
            }

            this.owner.items = (Vector)event.data;
            this.owner.applyPage(pageIndex);
         }
      }
   }
}
