package unnamed;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/** Callbacks for work that runs in the background and reports nothing: they do nothing (errors go to the log). */
public final class AppSchedulers {

    private static final String TAG = "AppSchedulers";

    private AppSchedulers() {
    }

    private static final class Ignore implements Action, Consumer<Object> {
        @Override
        public void run() {
        }

        @Override
        public void accept(Object value) {
            if (value instanceof Throwable) {
                Logger4.warn(TAG, "background work failed", (Throwable) value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T background() {
        return (T) new Ignore();
    }
}
