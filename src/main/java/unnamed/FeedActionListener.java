package unnamed;

/**
 * Hears a task's start, its progress and its result, all on the main thread.
 */
public interface FeedActionListener {

    default void onPreExecute() {
    }

    default void onProgressUpdate(Object... values) {
    }

    default void onPostExecute(Object result) {
    }
}
