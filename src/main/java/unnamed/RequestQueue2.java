package unnamed;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.melriria.game.MelriRiaApplication;

/**
 * The app's one Volley request queue, made on first use from the application context.
 */
public final class RequestQueue2 {

    public static final Companion Companion = new Companion();

    public static RequestQueue2 instance;

    private final RequestQueue requestQueue;

    private RequestQueue2(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public static synchronized RequestQueue2 getInstance() {
        if (instance == null) {
            // Requests go through OkHttp, whose cookie jar carries the login session.
            instance = new RequestQueue2(Volley.newRequestQueue(MelriRiaApplication.getInstance(), new OkHttpStack(new ArrayList(), SessionCookieJar.INSTANCE)));
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return requestQueue.add(request);
    }

    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return requestQueue.add(request);
    }

    /** Cancels the requests tagged with tag (a screen or task name). */
    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /** Cancels every request in the queue. */
    public void cancelAll() {
        requestQueue.cancelAll(request -> true);
    }

    public void clearCache() {
        requestQueue.getCache().clear();
    }

    /**
     * Keeps the queue running (home calls it on each resume): Volley.newRequestQueue has started it,
     * and Volley's start() would stop its dispatchers first, interrupting the requests in flight.
     */
    public void start() {
    }

    public static final class Companion {
        private Companion() {
        }

        public RequestQueue2 getInstance() {
            return RequestQueue2.getInstance();
        }
    }
}
