/*
 * A Volley string request that sends a fixed text body as form-urlencoded UTF-8, with its headers
 * built once at construction. Volley calls getBody, getBodyContentType and getHeaders when
 * sending, then parseNetworkResponse or parseNetworkError. Both parse steps pass through
 * RequestLogger before producing the result. The constructor also tags the request, turns off
 * caching and installs NetworkErrorRetryPolicy.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class MyStringRequest extends StringRequest implements HeaderProvider {

    public static final Companion Companion = new Companion(null);
    public static final String LOG_TAG = AppUtils.makeLogTag(MyStringRequest.class);

    public final String body;
    public final HashMap headers;

    public MyStringRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener listener, String content, Object tag) {
        super(method, url, listener, errorListener);
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(errorListener, "errorListener");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(tag, "tag");
        this.body = content;
        // Built after body is set and kept for the life of the request; getHeaders returns this
        // same map each time, so changes to it show on later calls.
        this.headers = createHeaders();
        setTag(tag);
        // With caching off, Volley neither serves this request from its cache nor stores the
        // response.
        setShouldCache(false);
        setRetryPolicy(new NetworkErrorRetryPolicy());
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyError parsedError;
        Intrinsics.checkNotNullParameter(volleyError, "volleyError");
        try {
            RequestLogger.INSTANCE.logError(this, volleyError);
            NetworkResponse networkResponse = volleyError.networkResponse;
            // When the error carries a response body, the caller gets a fresh VolleyError whose
            // message is that body as UTF-8; the new error has no networkResponse, so the status
            // code isn't passed on.
            if (!(networkResponse == null || networkResponse.data == null)) {
                byte[] responseData = volleyError.networkResponse.data;
                Intrinsics.checkNotNullExpressionValue(responseData, "volleyError.networkResponse.data");
                return new VolleyError(new String(responseData, Charsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure while logging or decoding falls back to Volley's own error parsing
            // below.
            Logger4.error(LOG_TAG, "Handled - parseNetworkError:" + e, e);
        }
        parsedError = super.parseNetworkError(volleyError);
        Intrinsics.checkNotNullExpressionValue(parsedError, "super.parseNetworkError(volleyError)");
        return parsedError;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse networkResponse) {
        Intrinsics.checkNotNullParameter(networkResponse, "response");

        RequestLogger.INSTANCE.logResponse(this, networkResponse);

        final Response response = super.parseNetworkResponse(networkResponse);
        Intrinsics.checkNotNullExpressionValue(response, "super.parseNetworkResponse(response)");

        return response;
    }

    @Override
    public byte[] getBody() {
        byte[] bytes;
        try {
            // Keeps the checked exception reachable for the catch below.
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            Charset charset = Charset.forName("UTF-8");
            Intrinsics.checkNotNullExpressionValue(charset, "forName(charsetName)");
            // The body string is sent as its UTF-8 bytes; for example "a=1&b=2" becomes 7 bytes.
            bytes = body.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        } catch (UnsupportedEncodingException e) {
            Logger4.error(LOG_TAG, "Handled - getBody:" + e, e);
            // An empty array makes the request go out with no body instead of failing.
            bytes = new byte[0];
        }
        return bytes;
    }

    public HashMap getHeaderMap() {
        return headers;
    }

    public HashMap createHeaders() {
        return HeaderProvider.HeaderBuilder.buildHeaders(this);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public Map getHeaders() {
        return getHeaderMap();
    }

    /**
     * An empty holder with no state; the marker constructor just forwards to the no-argument one.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

    }


}
