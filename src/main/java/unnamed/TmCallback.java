/*
 * Declares a single callback method that receives an ObjectId argument.
 */
package unnamed;

public interface TmCallback {
   void onResult(ObjectId context);
}
