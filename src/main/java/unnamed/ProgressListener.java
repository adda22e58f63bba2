/*
 * Callback contract reporting a numeric progress step, completion, or failure.
 */
package unnamed;

public interface ProgressListener {
    public void onStep(int progress);

    public void onComplete();

    public void onFail();
}
