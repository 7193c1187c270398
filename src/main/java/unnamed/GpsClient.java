package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.melriria.game.MelriRiaApplication;

/**
 * Client of an aGPS (assisted GPS) aiding server: sends one request and stores the aiding data of
 * the reply in AGPS.txt, from where the round screen sends it to the device.
 */
public class GpsClient {
    private static final int TIMEOUT_MS = 15000;
    private final Socket socket = new Socket();

    public GpsClient(String host, int port) throws IOException {
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
    }

    public void send(String request) throws IOException {
        socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
        socket.getOutputStream().flush();
    }

    /**
     * Reads the reply (text header lines, a blank line, then the binary aiding data) and saves the
     * data. False when the reply holds no data.
     */
    public boolean readAck() throws IOException {
        try {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            byte[] bytes = reply.toByteArray();
            int start = dataStart(bytes);
            if (start < 0 || start >= bytes.length) {
                return false;
            }
            File file = new File(StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance()), "AGPS.txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes, start, bytes.length - start);
            }
            return true;
        } finally {
            socket.close();
        }
    }

    /** The index after the first blank line, or -1 when there is none. */
    static int dataStart(byte[] bytes) {
        for (int i = 0; i + 1 < bytes.length; i++) {
            if (bytes[i] == '\n' && bytes[i + 1] == '\n') {
                return i + 2;
            }
            if (i + 3 < bytes.length && bytes[i] == '\r' && bytes[i + 1] == '\n' && bytes[i + 2] == '\r' && bytes[i + 3] == '\n') {
                return i + 4;
            }
        }
        return -1;
    }
}
