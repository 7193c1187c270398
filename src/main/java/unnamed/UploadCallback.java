package unnamed;

/**
 * Told when a log upload run has finished, whether or not anything was sent.
 */
public interface UploadCallback {
    void onComplete();
}
