/*
 * Sends one blocking HTTP POST whose body is either a file streamed from disk (FilePart) or a byte
 * array held in memory (ByteBody), each tagged with a media type from ContentType. The body is
 * posted exactly as given. execute builds a client that sends the session cookies through
 * SessionCookieJar and returns the raw Response.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A blocking multipart upload (POST) through OkHttp, with the login session's cookies.
 */
public final class UploadRequest {

    /** Content types of the parts that the app uploads. */
    public enum ContentType {
        LOG_FILE("application/octet-stream"),
        IMAGE("image/png"),
        TRACK_WAY("text/csv");

        public final MediaType mediaType;

        ContentType(String type) {
            // MediaType.parse returns null for a malformed string, and contentType() would then
            // report no type; the three strings here parse to valid types.
            this.mediaType = MediaType.parse(type);
        }
    }

    /** A part read from a file as it is sent. */
    public static final class FilePart extends RequestBody {
        private final File file;
        private final ContentType type;

        public FilePart(File file, ContentType type) {
            this.file = file;
            this.type = type;
        }

        @Override
        public MediaType contentType() {
            return type.mediaType;
        }

        @Override
        public long contentLength() {
            // File.length gives 0 for a file that does not exist, and opening it in writeTo would
            // then throw; the length reported must match the bytes written, so the file must not
            // change between the two calls.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // try-with-resources closes the file source even when writing to the sink fails; the
            // sink itself belongs to OkHttp.
            try (Source source = Okio.source(file)) {
                sink.writeAll(source);
            }
        }
    }

    /** A part held in memory. */
    public static final class ByteBody extends RequestBody {
        private final byte[] data;
        private final ContentType type;

        public ByteBody(byte[] data, ContentType type) {
            this.data = data;
            this.type = type;
        }

        @Override
        public MediaType contentType() {
            return type.mediaType;
        }

        @Override
        public long contentLength() {
            return data.length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            sink.write(data);
        }
    }

    private final RequestBody body;
    private final String url;

    public UploadRequest(RequestBody body, String url) {
        this.body = body;
        this.url = url;
    }

    public Response execute() throws IOException {
        // Each call builds its own client; only SessionCookieJar.INSTANCE is shared between calls,
        // and it carries the login cookies.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(SessionCookieJar.INSTANCE).build();
        // execute blocks the calling thread and throws IOException on a network failure; an HTTP
        // error status still returns a Response, which the caller must close.
        return client.newCall(new Request.Builder().url(url).post(body).build()).execute();
    }
}
