/*
 * Single-method callback interface that is handed a ClassInfo through accept.
 */
package unnamed;

public interface EventHandler {
   void accept(ClassInfo info);
}
