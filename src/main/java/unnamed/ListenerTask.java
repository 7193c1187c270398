package unnamed;

import org.melriria.game.async.BackgroundTask;

/**
 * A BackgroundTask that hands its start, progress and result on to a FeedActionListener (which
 * may be null).
 */
public abstract class ListenerTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

    private final FeedActionListener listener;

    public ListenerTask(FeedActionListener listener, String tag) {
        super(tag);
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void onProgressUpdate(Progress... values) {
        if (listener != null) {
            listener.onProgressUpdate((Object[]) values);
        }
    }

    @Override
    public void onPostExecute(Result result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
