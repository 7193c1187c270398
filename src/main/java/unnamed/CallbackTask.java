package unnamed;

import org.melriria.game.async.BackgroundTask;

/**
 * A BackgroundTask that hands its start, progress and result on to a DataCallback (which may be
 * null). The tag names the task in logs and is the screen name of its requests.
 */
public abstract class CallbackTask<Params, Result> extends BackgroundTask<Params, Object, Result> {

    private final DataCallback callback;

    public CallbackTask(DataCallback callback, String tag) {
        super(tag);
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    public void onProgressUpdate(Object... values) {
        if (callback != null) {
            callback.onProgressUpdate(values);
        }
    }

    @Override
    public void onPostExecute(Result result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
