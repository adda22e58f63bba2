/*
 * Callback interface that receives one value of any type through accept.
 */
package unnamed;

public interface Consumer {
    void accept(Object value);
}
