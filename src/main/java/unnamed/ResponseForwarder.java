package unnamed;

final class ResponseForwarder implements AccountCheckListener
{
    private final LoginCallback callback;

    ResponseForwarder(final LoginCallback callback)
    {
        this.callback = callback;
    }

    /**
     * A nonzero code reports failure to the callback with msg and code 5. Only code 0 goes on to
     * verify the game login with body.
     */
    public final void onResult(final int code, final String msg, final String body)
    {
        if (code != 0)
        {
            callback.onResult(new SdkEvent(false, msg, 5, null));
            return;
        }

        LoginHelper.verifyGameLogin(body, callback);
    }
}
