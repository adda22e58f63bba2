package unnamed;

/**
 * Records the logged-in account before passing the event on. The wrapped callback is called
 * whether the event succeeded or failed, and also when reading the data fails.
 */
final class LoginResultHandler implements LoginCallback
{
    private final String account;

    private final LoginCallback callback;

    LoginResultHandler(final String account, final LoginCallback callback)
    {
        this.account = account;
        this.callback = callback;
    }

    public final void onResult(final SdkEvent event)
    {
        if (event.success)
        {
            try
            {
                final JsonObject data = (JsonObject) event.data;
                LoginHistory.historyStore.account = account;
                LoginHistory.historyStore.gameName = data.getString("gameName");
                LoginHistory.historyStore.ucid = data.getString("ucid");
                LoginHistory.historyStore.nickName = data.getString("nickName");
                // The refresh is scheduled only if every field above was read. A missing field
                // stops the remaining assignments, but the ones already made stay.
                SdkManager.getInstance().scheduleRefresh(data.getString("sid"), data.getLong("timeout"));
            }
            catch (final GameException e)
            {
                e.printStackTrace();
            }
        }

        if (callback != null)
        {
            callback.onResult(event);
        }
    }
}
