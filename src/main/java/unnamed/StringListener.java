/*
 * Single-method callback interface that receives one String from its caller.
 */
package unnamed;

public interface StringListener {
    void showText(String string);
}
