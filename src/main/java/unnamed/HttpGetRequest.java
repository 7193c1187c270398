/*
 * Performs a blocking HTTPS GET and returns the status code with the body text. The caller's
 * parameters are encoded and appended to the URL, and headers added through addHeader are set on
 * the connection. For statuses of 400 and up, the body is read from the error stream. The stream
 * and connection are released in every case, and I/O failures propagate to the caller.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

    public final String url;
    public final Map params;
    public final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        // It must be a HashMap, because execute casts this map to HashMap.
        this.headers = new HashMap();
    }

    /**
     * Returns this so calls can be chained; a repeated key replaces its earlier value.
     */
    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public IntStringPair execute() throws IOException {
        InputStream is = null;
        String result = null;
        int statusCode = -1;
        HttpsURLConnection connection = null;

        try {
            String fullUrl = appendQuery(url, params);
            Logger4.info("HttpGetRequest", "GET Request URL: " + fullUrl);

            URL urlObj = new URL(fullUrl);
            // The URL must use https, because the connection is cast to HttpsURLConnection.
            connection = (HttpsURLConnection) urlObj.openConnection();
            // Both limits are 10000 ms, so a stalled connect or read fails with an exception
            // instead of hanging.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            // Add headers
            for (Map.Entry<String, String> entry : ((HashMap<String, String>) headers).entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            connection.connect();
            statusCode = connection.getResponseCode();

            is = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (is != null) {
                result = readStream(is);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return new IntStringPair(statusCode, result);
    }

    public final String readStream(InputStream stream) throws IOException {
        // Decodes as UTF-8 in chunks until end of stream; the reader is not closed here because
        // execute closes the underlying stream.
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[8192];
        int read;
        StringBuilder sb = new StringBuilder();
        while ((read = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }

    public final String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String key;
        String sep;

        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        if (!iter.hasNext()) {
            return "";
        }
        Map.Entry<String, String> entry = iter.next();
        key = entry.getKey();
        // Keys are appended as given; only values are URL-encoded, and a null value becomes empty,
        // e.g. {q="a b", n=null} gives q=a+b&n=. Pair order follows the map's iteration order.
        sep = entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "";
        sb.append(key).append("=").append(sep);

        while (iter.hasNext()) {
            entry = iter.next();
            key = entry.getKey();
            sep = entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "";
            sb.append("&").append(key).append("=").append(sep);
        }

        return sb.toString();
    }

    public final String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);

        if (query.isEmpty()) {
            return url; // No query parameters to append
        }

        // Check if the URL already has a query string
        if (url.contains("?")) {
            return url + (url.endsWith("&") ? query : "&" + query);
        } else {
            return url + "?" + query;
        }
    }
}
