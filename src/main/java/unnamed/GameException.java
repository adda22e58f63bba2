/*
 * Checked game error; the Throwable form keeps only the message text.
 */
package unnamed;

public final class GameException extends Exception
{
    public GameException(final String s) {
		super(s);
    }

    public GameException(final Throwable t) {
		super(t.getMessage());
    }
}
