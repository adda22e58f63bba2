/*
 * A callback with one method that receives a page screen.
 */
package unnamed;

public interface Listener {
    void handle(PageScreen page);
}
