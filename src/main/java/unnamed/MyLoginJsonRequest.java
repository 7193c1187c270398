/*
 * Volley JSON object request that sends HTTP Basic credentials and turns server error bodies into
 * error messages. The header map is built once when the instance is created. The constructor then
 * adds the Authorization header, and getHeaders returns that same map to Volley. Successful bodies
 * are parsed into a JSONObject with cache metadata. Any parse failure becomes a ParseError
 * response instead of an exception.
 */
package unnamed;

import com.android.volley.Response;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request that authenticates with HTTP Basic credentials.
 */
public final class MyLoginJsonRequest extends JsonObjectRequest implements HeaderProvider {

    public static final String TAG;

    static {
        String tag = AppUtils.makeLogTag(MyLoginJsonRequest.class);
        Preconditions4.checkNotNullExpressionValue(tag, "makeLogTag(MyLoginJsonRequest::class.java)");
        TAG = tag;
    }

    /**
     * Field initializers run after super() and before the constructor body, so this map exists by
     * the time the constructor adds Authorization. buildHeaders receives this before construction
     * has finished.
     */
    public final HashMap headers = createHeaders();

    public MyLoginJsonRequest(final int method, final String url, final Response.Listener listener, final Response.ErrorListener errorListener, String username, String password, Object tag) {
        super(method, url, null, listener, errorListener);
        Preconditions4.checkNotNullParameter(url, "url");
        Preconditions4.checkNotNullParameter(listener, "listener");
        Preconditions4.checkNotNullParameter(errorListener, "errorListener");
        Preconditions4.checkNotNullParameter(username, "username");
        Preconditions4.checkNotNullParameter(password, "password");
        Preconditions4.checkNotNullParameter(tag, "tag");

        // Example: username "a" and password "b" give "a:b", whose UTF-8 bytes encode to "YTpi",
        // so the header value is "Basic YTpi". NO_WRAP keeps line breaks out of the header value.
        String userPass = username + ":" + password;
        byte[] bytes = userPass.getBytes(Charsets.UTF_8);
        Preconditions4.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        byte[] encoded = Base64.encode(bytes, Base64.NO_WRAP);
        Preconditions4.checkNotNullExpressionValue(encoded, "encode(userPass.toByteArray(), Base64.NO_WRAP)");
        String userPassEncoded = "Basic " + new String(encoded, Charsets.UTF_8);
        getHeaderMap().put("Authorization", userPassEncoded);
        // The tag lets callers cancel this request through the queue's cancelAll(tag).
        setTag(tag);
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        Preconditions4.checkNotNullParameter(volleyError, "volleyError");

        try {
            RequestLogger.INSTANCE.logError(this, volleyError);

            // When the server sent a body, the whole body is decoded as UTF-8 and becomes the
            // message of a new VolleyError. That new error carries no networkResponse, so callers
            // only see the body text.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                Preconditions4.checkNotNullExpressionValue(volleyError.networkResponse.data, "volleyError.networkResponse.data");
                String jsonString = new String(volleyError.networkResponse.data, Charsets.UTF_8);

                return new VolleyError(jsonString);
            }
        } catch (Exception e) {
            // Failures while logging or decoding are logged and fall through to Volley's default
            // error handling.
            Logger4.error(TAG, "Handled - parseNetworkError:" + e, e);
        }

        VolleyError parsedError = super.parseNetworkError(volleyError);
        Preconditions4.checkNotNullExpressionValue(parsedError, "super.parseNetworkError(volleyError)");

        return parsedError;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        Preconditions4.checkNotNullParameter(response, "response");
        Response parsed;

        try {
            RequestLogger.INSTANCE.logResponse(this, response);

            // The charset is taken from the response headers through HttpHeaderParser, with
            // Volley's default used when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);

            parsed = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
            Preconditions4.checkNotNullExpressionValue(parsed, "{\n            RequestUti…ders(response))\n        }");
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - parseNetworkResponse:" + e, e);
            // A non-JSON body or any other failure is reported to the error listener as a
            // ParseError rather than thrown.
            parsed = Response.error(new ParseError(e));
            Preconditions4.checkNotNullExpressionValue(parsed, "{\n            L.e(TAG, \"…(ParseError(e))\n        }");
        }

        return parsed;
    }

    public HashMap getHeaderMap() {
        return this.headers;
    }

    public HashMap createHeaders() {
        return HeaderProvider.HeaderBuilder.buildHeaders(this);
    }

    /**
     * Returns the live map, so headers added after construction are also sent.
     */
    @Override
    public Map getHeaders() {
        return getHeaderMap();
    }

    public static final Companion2 Companion = new Companion2(null);

    public static final class Companion2 {
        public Companion2(DefaultConstructorMarker marker) {
            this();
        }

        public Companion2() {}
    }
}
