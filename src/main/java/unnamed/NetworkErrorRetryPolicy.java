package unnamed;

import com.android.volley.VolleyError;

public class NetworkErrorRetryPolicy implements eo3 {
    @Override
    public int b() {
        return 0;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public void a(VolleyError volleyError) throws VolleyError {
        // A networkResponse.a of 401 or 403 rethrows as a new VolleyError. Every other error,
        // including null or one without a networkResponse, returns normally.
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.a == 401) {
            throw new VolleyError("Client is not authorized, retry is pointless");
        }else if(volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.a == 403) {
            throw new VolleyError("Request is Forbidden check the request to make sure its correct");
        }
    }
}
