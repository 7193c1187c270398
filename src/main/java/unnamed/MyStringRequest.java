package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class MyStringRequest extends StringRequest2 implements HeaderProvider {

    public static final Companion Companion = new Companion(null);
    public static final String LOG_TAG = AppUtils.makeLogTag(MyStringRequest.class);

    public final String body;
    public final HashMap headers;

    public MyStringRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener listener, String content, Object tag) {
        super(method, url, listener, errorListener);
        Intrinsics.f(url, "url");
        Intrinsics.f(errorListener, "errorListener");
        Intrinsics.f(listener, "listener");
        Intrinsics.f(content, "content");
        Intrinsics.f(tag, "tag");
        this.body = content;
        this.headers = createHeaders();
        setTag(tag);
        setShouldCache(false);
        setRetryPolicy(new NetworkErrorRetryPolicy());
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyError volleyError2;
        Intrinsics.f(volleyError, "volleyError");
        try {
            NetworkRequestMonitor.INSTANCE.onNetworkError(this, volleyError);
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (!(networkResponse == null || networkResponse.data == null)) {
                byte[] bArr = volleyError.networkResponse.data;
                Intrinsics.e(bArr, "volleyError.networkResponse.data");
                volleyError2 = new VolleyError(new String(bArr, Charsets.b));
                return volleyError2;
            }
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - parseNetworkError:" + e, e);
        }
        volleyError2 = super.parseNetworkError(volleyError);
        Intrinsics.e(volleyError2, "super.parseNetworkError(volleyError)");
        return volleyError2;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse networkResponse) {
        Intrinsics.f(networkResponse, "response");

        NetworkRequestMonitor.INSTANCE.onNetworkResponse(this, networkResponse);

        final Response parseNetworkResponse = super.parseNetworkResponse(networkResponse);
        Intrinsics.e(parseNetworkResponse, "super.parseNetworkResponse(response)");

        return parseNetworkResponse;
    }

    @Override
    public byte[] getBody() {
        byte[] bytes;
        try {
            // Keeps the checked exception reachable for the catch below.
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            String str = body;
            Charset forName = Charset.forName("UTF-8");
            Intrinsics.e(forName, "forName(charsetName)");
            bytes = str.getBytes(forName);
            Intrinsics.e(bytes, "this as java.lang.String).getBytes(charset)");
        } catch (UnsupportedEncodingException e) {
            Logger4.error(LOG_TAG, "Handled - getBody:" + e, e);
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

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

    }


}
