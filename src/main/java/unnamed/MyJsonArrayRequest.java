/*
 * Volley request that sends a JSON object as its body and hands the response, parsed as a
 * JSONArray, to the listener. Headers are built once in the constructor through HeaderProvider and
 * returned by getHeaders; a non-empty body string is added to them under "body". Caching is off
 * and NetworkErrorRetryPolicy governs retries. Both responses and errors are passed to
 * RequestLogger before parsing.
 */
package unnamed;

import com.android.volley.Response;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyJsonArrayRequest extends JsonRequest implements HeaderProvider {
    public static final Companion Companion = new Companion(null);
    public final HashMap headers;
    public final Response.Listener listener;

    public static final String TAG = AppUtils.getClassName(MyJsonArrayRequest.class);

    public HashMap getHeaderMap() {
        return headers;
    }

    public HashMap buildHeaders() {
        return HeaderProvider.HeaderBuilder.buildHeaders(this);
    }

    @Override
    public Map getHeaders() {
        return getHeaderMap();
    }

    public MyJsonArrayRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener, String body, Object tag) {
        // toString() runs before the checks below, so a null jsonRequest fails here with a
        // NullPointerException instead of the named parameter message.
        super(method, url, jsonRequest.toString(), listener, errorListener);
        Preconditions4.checkNotNullParameter(url, "url");
        Preconditions4.checkNotNullParameter(jsonRequest, "jsonRequest");
        Preconditions4.checkNotNullParameter(listener, "listener");
        Preconditions4.checkNotNullParameter(errorListener, "errorListener");
        // body may be empty, which only skips the header, but not null.
        Preconditions4.checkNotNullParameter(body, "mBody");
        Preconditions4.checkNotNullParameter(tag, "tag");
        this.listener = listener;
        // The map is built once; the put below changes the same map that getHeaders later returns.
        this.headers = buildHeaders();
        if (!TextUtils.isEmpty(body)) {
            getHeaderMap().put("body", body);
        }
        setTag(tag);
        setShouldCache(false);
        setRetryPolicy(new NetworkErrorRetryPolicy());
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        Preconditions4.checkNotNullParameter(volleyError, "volleyError");
        try {
            RequestLogger.INSTANCE.logError(this, volleyError);
            NetworkResponse networkResponse = volleyError.networkResponse;
            // When the error carries response bytes, it is replaced by a new VolleyError whose
            // message is that body decoded as UTF-8, without the original response.
            if (networkResponse != null && networkResponse.data != null) {
                byte[] responseData = volleyError.networkResponse.data;
                Preconditions4.checkNotNullExpressionValue(responseData, "volleyError.networkResponse.data");
                return new VolleyError(new String(responseData, Charsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure in logging or decoding falls through to Volley's default error parsing.
            Logger4.error(TAG, "Handled - parseNetworkError:" + e, e);
        }
        VolleyError parsedError = super.parseNetworkError(volleyError);
        Preconditions4.checkNotNullExpressionValue(parsedError, "super.parseNetworkError(volleyError)");
        return parsedError;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        Preconditions4.checkNotNullParameter(response, "response");
        try {
            RequestLogger.INSTANCE.logResponse(this, response);
            // The charset comes from the Content-Type header through parseCharset; cache headers
            // are still parsed although caching is off.
            Response success = Response.success(new JSONArray(new String(response.data, HttpHeaderParser.parseCharset(response.headers))), HttpHeaderParser.parseCacheHeaders(response));
            Preconditions4.checkNotNullExpressionValue(success, "{\n            RequestUti…ders(response))\n        }");
            return success;
        } catch (UnsupportedEncodingException e) {
            Response error = Response.error(new ParseError(e));
            Preconditions4.checkNotNullExpressionValue(error, "{\n            Response.e…(ParseError(e))\n        }");
            return error;
        } catch (JSONException e) {
            Response error = Response.error(new ParseError(e));
            Preconditions4.checkNotNullExpressionValue(error, "{\n            Response.e…(ParseError(e))\n        }");
            return error;
        }
    }

    /**
     * Holds no state; the marker constructor just delegates to the plain one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
