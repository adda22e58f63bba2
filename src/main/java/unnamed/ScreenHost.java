/*
 * Marker interface that adds no members to Consumer.
 */
package unnamed;

public abstract interface ScreenHost extends Consumer {
}
