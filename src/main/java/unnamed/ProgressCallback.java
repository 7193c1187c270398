/*
 * Listener for integer progress updates followed by a completion signal.
 */
package unnamed;

public interface ProgressCallback{
    void onProgress(int progress);
    void onComplete();
}
