package unnamed;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class NetworkErrorRetryPolicy implements RetryPolicy {
    @Override
    public int getCurrentTimeout() {
        return 0;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void retry(VolleyError volleyError) throws VolleyError {
        // A networkResponse.statusCode of 401 or 403 is rethrown with its response, so the caller
        // sees the status. Every other error, including null or one without a networkResponse,
        // returns normally.
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
            throw volleyError; // Client is not authorized, retry is pointless
        }else if(volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403) {
            throw volleyError; // Request is Forbidden check the request to make sure its correct
        }
    }
}
