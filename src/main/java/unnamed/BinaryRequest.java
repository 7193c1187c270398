/*
 * Volley request that returns the raw response body as a byte array and hands it to the listener.
 * Headers are built once in the constructor and returned on every send, caching is off, and a
 * custom retry policy is set. Only status 200 succeeds. A 202 becomes an error that carries the
 * server's queue length, and error response bodies become the error message.
 */
package unnamed;

import kotlin.text.Charsets;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BinaryRequest extends Request implements HeaderProvider {
	public static final Companion Companion = new Companion();
	public final Response.Listener listener;
	public final HashMap headers;

	public BinaryRequest(
			final int method,
			final String url,
			final Response.Listener listener,
			final Response.ErrorListener errorListener,
			final Object tag) {
		super(method, url, errorListener);
		// This runs before listener is assigned, so buildHeaders sees this object with a null
		// listener; getHeaders returns this same map on every attempt.
		this.headers = buildHeaders();
		this.listener = listener;
		this.setTag(tag);
		this.setShouldCache(false);
		setRetryPolicy(new NetworkErrorRetryPolicy());
	}

	@Override
	public VolleyError parseNetworkError(final VolleyError volleyError) {
		try {
			// When the failed response has a body, the whole body decoded as UTF-8 becomes the
			// error message; otherwise, or if decoding throws, Volley's default handling applies.
			if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
				String json = new String(volleyError.networkResponse.data, Charsets.UTF_8);
				return new VolleyError(json);
			}
		} catch (final Exception e) {
			Logger2.error(LOG_TAG, "Handled - parseNetworkError:" + e, e);
		}

		return super.parseNetworkError(volleyError);
	}

	@Override
	public Response parseNetworkResponse(final NetworkResponse response) {
		try {
			switch (response.statusCode) {
				case 200:
					// The raw bytes pass through unchanged; any other 2xx code, such as 204, falls
					// to the default branch and fails.
					return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
				case 202:
					String jsonString = new String(response.data, Charsets.UTF_8);
					// A non-JSON body, a missing "related" object or a missing "queue_length"
					// throws here and is caught below, which turns it into a ParseError wrapping
					// that exception.
					int queue_length = (new JSONObject(jsonString))
							.getJSONObject("related").getInt("queue_length");
					// E.g. queue_length 5 gives the exception message {'status_code':202,
					// 'queue_length':5}.
					String simulatedJsonResponse =
							"{'status_code':" + response.statusCode + ", 'queue_length':" + queue_length + "}";
					Exception exception = new Exception(simulatedJsonResponse);
					return Response.error(new ParseError(exception));
				default:
					// Every other status reports a queue length of 0, e.g. 404 gives
					// {'status_code':404, 'queue_length':0}.
					simulatedJsonResponse =
							"{'status_code':" + response.statusCode + ", 'queue_length':0}";
					exception = new Exception(simulatedJsonResponse);
					return Response.error(new ParseError(exception));
			}
		} catch (final Exception e) {
			Logger2.error(LOG_TAG, "Handled - :" + e, e);
			return Response.error(new ParseError(e));
		}
	}

	public void handleResponse(final byte[] response) {
		listener.onResponse(response);
	}

	public HashMap getHeaderMap() {
		return headers;
	}

	public HashMap buildHeaders() {
		return HeaderProvider.HeaderBuilder.buildHeaders(this);
	}

	@Override
	public void deliverResponse(final Object response) {
		// The cast holds because the only success result built above carries response.data, which
		// is a byte array.
		handleResponse((byte[]) response);
	}

	@Override
	public Map getHeaders() {
		return getHeaderMap();
	}

	public static final String LOG_TAG = AppUtils.getClassName(BinaryRequest.class);

	public static final class Companion {
	}
}
