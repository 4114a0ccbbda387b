/*
 * Callback receiving integer state changes and a separate cancellation notice.
 */
package unnamed;

public interface ProgressListener {
    void onCancelled();

    void onStateChanged(int i);
}
