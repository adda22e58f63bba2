/*
 * Lets a cancelable progress screen clear its owner's loading flag, so later results are ignored.
 */
package unnamed;

public final class LoadingCallback {
    private BaseScreen screen;

    public final void clearLoading() {
        this.screen.loading = false;
    }

    LoadingCallback(final BaseScreen screen) {
        this.screen = screen;
    }
}
