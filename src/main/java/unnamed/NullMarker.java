/*
 * A placeholder object that equals null or itself and prints as "null".
 */
package unnamed;

final class NullMarker
{
    private NullMarker(final byte b) {
    }

    public final boolean equals(final Object o) {
		return o == null || o == this;
    }

    public final String toString() {
		return "null";
    }

    NullMarker() {
		this((byte) 0);
    }
}
