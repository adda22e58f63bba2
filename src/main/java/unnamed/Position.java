/*
 * Base for screen items, giving each an x and y position as shorts.
 */
package unnamed;

public abstract class Position {
    public short posX;
    public short posY;
}
