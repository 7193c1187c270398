/*
 * Each method writes one debug line through Logger2 under TAG, shaped as "method url -> outcome";
 * Volley's getMethod returns the method as its int constant, so a number appears there.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Logs what the server answered to each request: its method, URL and status, or the failure.
 */
public final class RequestLogger {
    public static final RequestLogger INSTANCE = new RequestLogger();
    public static final String TAG = AppUtils.getClassName(RequestLogger.class);

    public void logResponse(Request request, NetworkResponse response) {
        Logger2.d(TAG, request.getMethod() + " " + request.getUrl() + " -> " + response.statusCode + " (" + response.data.length + " bytes)");
    }

    public void logError(Request request, VolleyError error) {
        // A status code is logged only when the server answered; an error with no network
        // response, such as a timeout, logs the error's own text instead.
        Logger2.d(TAG, request.getMethod() + " " + request.getUrl() + " -> "
                + (error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : error.toString()));
    }
}
