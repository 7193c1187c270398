/*
 * Adapts Volley requests to OkHttp: executeRequest turns each Volley request into an OkHttp call,
 * runs it synchronously on the calling thread and wraps the result as a Volley HttpResponse.
 * Headers, method and body come from the Volley request. The cookie jar and network interceptors
 * given to the constructor are attached to a new client built for every request, whose connect,
 * read and write timeouts all equal the request's timeout.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A {@link BaseHttpStack} based on {@link OkHttpClient}.
 */
public class OkHttpStack extends BaseHttpStack {
    public final List interceptors;
    public final CookieJar cookieJar;

    public OkHttpStack(List interceptors, CookieJar cookieJar) {
        this.interceptors = interceptors;
        this.cookieJar = cookieJar;
    }

    @Override
    public HttpResponse executeRequest(Request request, Map additionalHeaders) throws IOException, AuthFailureError {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        int timeoutMs = request.getTimeoutMs();
        builder.cookieJar(cookieJar);
        builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        okhttp3.Request.Builder okRequestBuilder = new okhttp3.Request.Builder();
        okRequestBuilder.url(request.getUrl());

        // Request headers are added first and additional headers after them; addHeader keeps both
        // values when a name appears in both maps, and entries with null values are skipped.
        Map requestHeaders = request.getHeaders();
        for (String s : (Set<String>) requestHeaders.keySet()) {
            String headerName = s;
            String headerValue = (String) requestHeaders.get(s);
            if (headerValue == null) {
                continue;
            }
            okRequestBuilder.addHeader(headerName, headerValue);
        }

        for (String s : (Set<String>) additionalHeaders.keySet()) {
            String headerName = s;
            String headerValue = (String) additionalHeaders.get(s);
            if (headerValue == null) {
                continue;
            }
            okRequestBuilder.addHeader(headerName, headerValue);
        }

        setConnectionParametersForRequest(okRequestBuilder, request);

        // The loop body is empty: the update clause adds each interceptor, in list order, as a
        // network interceptor.
        for (Iterator iterator = interceptors.iterator(); iterator.hasNext();
             builder.addNetworkInterceptor((Interceptor) iterator.next())) ;

        OkHttpClient client = builder.build();
        Response okResponse = client.newCall(okRequestBuilder.build()).execute();

        int code = okResponse.code();
        ResponseBody body = okResponse.body();

        InputStream content = body == null
                ? null
                : body.byteStream();

        // Without a body the length is 0. OkHttp reports -1 when the length is unknown, and the
        // value is narrowed to int for HttpResponse.
        long contentLength = body == null ? 0L : body.contentLength();

        List headers = parseHeaders(okResponse.headers());

        return new HttpResponse(
                code,
                headers,
                (int) contentLength,
                content);
    }

    /**
     * Returns null when the request has no body; the media type comes from the request's body
     * content type.
     */
    public static RequestBody createRequestBody(Request request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            return null;
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    public static void setConnectionParametersForRequest(okhttp3.Request.Builder builder, Request request) throws AuthFailureError {
        // The case values are Volley's Request.Method constants: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4
        // HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH, and -1 for the older GET-or-POST mode.
        switch (request.getMethod()) {
            case 0:
                builder.get();
                return;

            case 3:
                builder.delete(createRequestBody(request));
                return;

            case 1:
                builder.post(createRequestBody(request));
                return;

            case 2:
                builder.put(createRequestBody(request));
                return;

            case 4:
                builder.head();
                return;

            case 5:
                builder.method("OPTIONS", null);
                return;

            case 6:
                builder.method("TRACE", null);
                return;

            case 7:
                builder.patch(createRequestBody(request));
                return;

            case -1:
                // Posts only when a body is present
                final byte[] body = request.getBody();
                // Without a body no method is set, leaving the builder at OkHttp's default GET.
                if (body != null)
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
                return;

            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Copies each name-value pair in order, keeping repeated names as separate Header entries.
     */
    public final List parseHeaders(Headers responseHeaders) {
        List headers = new ArrayList();
        int count = responseHeaders.size();

        for (int i = 0; i < count; i++) {
            String name = responseHeaders.name(i);
            String value = responseHeaders.value(i);
            if (name != null) {
                headers.add(new Header(name, value));
            }
        }

        return headers;
    }
}
