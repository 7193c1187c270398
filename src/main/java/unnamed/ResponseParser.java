package unnamed;

import com.android.volley.VolleyError;

/**
 * Turns a request into its response.
 */
public interface ResponseParser {

    /**
     * @param request the request to handle
     * @throws VolleyError If an error occurs
     */
    uk2 parseResponse(HttpRequest request) throws VolleyError;
}
