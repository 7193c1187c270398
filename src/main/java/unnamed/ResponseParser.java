package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Turns a request into its response.
 */
public interface ResponseParser {

    /**
     * @param request the request to handle
     * @throws VolleyError If an error occurs
     */
    NetworkResponse parseResponse(Request request) throws VolleyError;
}
