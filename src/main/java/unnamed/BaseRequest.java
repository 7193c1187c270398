/*
 * Turns an HTTP response body into a String, decoded with the charset named in the response
 * headers, and hands it to a listener that cancel() clears. The shared lock lets delivery and
 * cancellation run on different threads, and a delivery that reads the listener after cancel finds
 * null and skips the call.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class BaseRequest extends Request {

    public final Object lock = new Object();
    public Response.Listener listener;

    public BaseRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET.
        this(0, url, listener, errorListener);
    }

    public BaseRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the headers name one the runtime
            // does not support.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(Object response) {
        notifyListener((String)response);
    }

    public void notifyListener(String response) {
        Response.Listener localListener;
        synchronized (lock) {
            // Copies the listener under the lock, then calls it outside the lock so a slow
            // listener does not block cancel().
            localListener = listener;
        }
        if (localListener != null) {
            localListener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }
}
