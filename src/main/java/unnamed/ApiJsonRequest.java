/*
 * Sends a Volley request whose JSON reply is delivered to the listener given at construction, with
 * caching off and a NetworkErrorRetryPolicy installed. Each reply is logged through RequestLogger
 * and decoded with the charset named in its headers; a body that is not a JSON object becomes a
 * ParseError. An error that carries a response body is replaced by a ServerMessageError, so the
 * server's own text becomes the message. A parameter map is built through
 * HeaderProvider.HeaderBuilder from this request, gets an optional "body" entry, and is what
 * getParams returns.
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApiJsonRequest extends JsonObjectRequest implements HeaderProvider {
    public static final Companion Companion;
    public static final String TAG;
    /**
     * Built once in the constructor and returned by both getBodyMap and getParams, so entries
     * added to it later show up in the params.
     */
    public final HashMap bodyMap;
    /**
     * Kept apart from the base class so deliverResponse can reach it through notifyListener.
     */
    public final Response.Listener listener;

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
        TAG = AppUtils.getClassName(ApiJsonRequest.class);
    }

    /**
     * A null or empty mBody leaves the map exactly as createBodyMap built it; any other value is
     * stored under "body".
     */
    public ApiJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener netListener, Response.ErrorListener errorListener, String mBody, Object tag) {
        super(method, url, jsonRequest, netListener, errorListener);
        this.listener = netListener;
        // The map must exist before the put below; if buildHeaders already holds a "body" key,
        // HashMap.put replaces its value.
        this.bodyMap = createBodyMap();
        if (!TextUtils.isEmpty(mBody)) {
            getBodyMap().put("body", mBody);
        }
        setTag(tag);
        setShouldCache(false);
        setRetryPolicy(new NetworkErrorRetryPolicy());
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            RequestLogger.INSTANCE.logError(this, volleyError);
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                byte[] data = networkResponse.data;
                if (data != null) {
                    // The response body becomes the error message; the response stays for its status.
                    return new ServerMessageError(networkResponse);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Handled - parseNetworkError:" + e, e);
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            RequestLogger.INSTANCE.logResponse(this, networkResponse);
            return Response.success(new JSONObject(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers))), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            Logger2.error(TAG, "Handled - parseNetworkResponse:" + e, e);
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Called by deliverResponse, so every parsed reply passes through here.
     */
    public void notifyListener(JSONObject response) {
        this.listener.onResponse(response);
    }

    /**
     * The empty JSONObject and "" body mean no "body" entry is added.
     */
    public ApiJsonRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Object tag) {
        this(method, url, new JSONObject(), listener, errorListener, "", tag);
    }

    /**
     * Passes "" as the body, so only the built map is sent as params.
     */
    public ApiJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener, Object tag) {
        this(method, url, jsonRequest, listener, errorListener, "", tag);
    }

    public HashMap getBodyMap() {
        return this.bodyMap;
    }

    public HashMap createBodyMap() {
        return HeaderProvider.HeaderBuilder.buildHeaders(this);
    }

    @Override
    public void deliverResponse(JSONObject response) {
        notifyListener(response);
    }

    @Override
    public Map getParams() {
        return getBodyMap();
    }

    /** A server's error answer: its body as the message, with the response it came in. */
    public static final class ServerMessageError extends VolleyError {
        public ServerMessageError(NetworkResponse response) {
            super(response);
        }

        /**
         * The whole body is decoded as UTF-8 whatever charset the headers name; parseNetworkError
         * only builds this error once data is non-null.
         */
        @Override
        public String getMessage() {
            return new String(networkResponse.data, Charsets.UTF_8);
        }
    }

    /**
     * Has no state; the marker constructor just delegates to the plain one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
