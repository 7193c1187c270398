package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the classic (RFCOMM) GPS device: the real device is not here. It answers the app's
 * text commands in the app's own framing (org.melriria.game.ui.BluetoothBaseActivity,
 * DeviceFileList, unnamed.BluetoothDeviceUtil): a command comes as "$AMT,...*HH" plus CR/LF, an
 * answer ends with the marker "__*<cr>*__".
 * <ul>
 * <li>AMT,INFO,0: "firmware,hardware,model,build,serial number,free space %,battery %" (the app reads the
 * model as a byte and the serial number as a long);</li>
 * <li>AMT,FLLZ: the files, "name&amp;size" separated by commas (rounds "AMT_DDMM_HHMMSS", logs "LOG...");</li>
 * <li>AMT,FLRCK,file,offset,size: the file's bytes from offset, the last chunk with the marker;</li>
 * <li>AMT,FLFW,size,checksum and AMT,FLW,AGPS,size,checksum: "send", then after the size's worth of data "0";</li>
 * <li>AMT,ROUND,2 in play mode ({@link #playFile} set, with a {@link #fix}): "file&amp;size,ddmm.mmmm&amp;N&amp;dddmm.mmmm&amp;W,tags",
 * the round file being written, its size, the fix and its tag records; else "0" (no fix yet);</li>
 * <li>AMT,SFMT,1 (factory reset): "-1"; AMT,BTCLIENT, AMT,TAGNOTIFY, AMT,FRM (delete),
 * AMT,ROUND..., AMT,RESET: "0".</li>
 * </ul>
 * {@link #attach} runs it on a connected socket's streams; the test wiring
 * (src/test/java/devices/DeviceStandIns.java) takes them from Robolectric's ShadowBluetoothSocket.
 */
public class StandInGpsDevice {

    public static final String END = "__*<cr>*__";

    public final String address;
    public String name = "MelriRia GPS";
    public String firmwareVersion = "3.2.1";
    public String hardwareRevision = "2";
    public String model = "1";
    public String firmwareBuild = "1024";
    public String serialNumber = "42";
    public int freeSpacePercent = 75;
    public int batteryLevel = 88;
    public boolean clientMode;
    public boolean tagNotify;
    public boolean factoryReset;
    /** The files on the device by name, in listing order. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Firmware and aGPS uploads received, by command. */
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every command received, without "$" and checksum. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** The round file the device writes in play mode (one of {@link #files}); null when not playing. */
    public volatile String playFile;
    /** The device's GPS fix: latitude and longitude; null while it has none. */
    public volatile double[] fix;

    private volatile boolean running;
    private String uploadCommand;
    private long uploadExpected;
    private ByteArrayOutputStream upload;

    public StandInGpsDevice(String address) {
        this.address = address;
        files.put("AMT_2503_142530", sampleRound(1742913930L));
        files.put("LOG_0001", "device started\nGPS fix\n".getBytes(StandardCharsets.US_ASCII));
    }

    /** A round file: header, fixes and tag records, as BluetoothDeviceUtil.FileReaderTask reads them. */
    public static byte[] sampleRound(long startSeconds) {
        StringBuilder sb = new StringBuilder();
        sb.append(sentence("HDR,1," + startSeconds)).append("\r\n");
        for (int i = 0; i < 5; i++) {
            double lat = 50.0621 + i * 0.0007;
            double lon = 19.9370 + i * 0.0005;
            sb.append(StandInMedallion.gprmc(startSeconds + i * 120L, lat, lon)).append("\r\n");
            sb.append(sentence("TAG," + (7 + i))).append("\r\n");
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** "$body*HH" with the XOR checksum (BluetoothDeviceUtil.buildNmeaSentence). */
    public static String sentence(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return "$" + body + String.format(Locale.US, "*%02X", sum);
    }

    /** Answers the app on these streams, on a thread of its own, until the app closes them. */
    public void attach(final InputStream fromApp, final OutputStream toApp) {
        running = true;
        Thread thread = new Thread(() -> {
            try {
                serve(fromApp, toApp);
            } catch (IOException e) {
                // the app closed the link
            } finally {
                running = false;
            }
        }, "StandInGpsDevice " + address);
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isRunning() {
        return running;
    }

    void serve(InputStream in, OutputStream out) throws IOException {
        StringBuilder line = new StringBuilder();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            if (upload != null) {
                int take = (int) Math.min(read, uploadExpected - upload.size());
                upload.write(buffer, 0, take);
                if (upload.size() >= uploadExpected) {
                    uploads.put(uploadCommand, upload.toByteArray());
                    upload = null;
                    write(out, "0" + END);
                }
                continue;
            }
            for (int i = 0; i < read; i++) {
                char c = (char) (buffer[i] & 0xFF);
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        answer(line.toString(), out);
                        line.setLength(0);
                    }
                } else {
                    line.append(c);
                }
            }
            // commands sent without CR/LF
            if (line.length() > 0 && line.indexOf("*") > 0 && line.length() >= line.indexOf("*") + 3) {
                answer(line.toString(), out);
                line.setLength(0);
            }
        }
    }

    /** The command without "$" and checksum. */
    static String body(String command) {
        String s = command.trim();
        if (s.startsWith("$")) {
            s = s.substring(1);
        }
        int star = s.lastIndexOf('*');
        if (star >= 0 && star >= s.length() - 3) {
            s = s.substring(0, star);
        }
        return s;
    }

    synchronized void answer(String command, OutputStream out) throws IOException {
        String cmd = body(command);
        received.add(cmd);
        String[] p = cmd.split(",");
        if (cmd.startsWith("AMT,INFO")) {
            write(out, firmwareVersion + "," + hardwareRevision + "," + model + "," + firmwareBuild + "," + serialNumber + ","
                    + freeSpacePercent + "," + batteryLevel + END);
        } else if (cmd.startsWith("AMT,FLLZ")) {
            StringBuilder sb = new StringBuilder();
            synchronized (files) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(file.getKey()).append('&').append(file.getValue().length);
                }
            }
            write(out, sb + END);
        } else if (cmd.startsWith("AMT,FLRCK")) {
            byte[] data = p.length > 2 ? files.get(p[2]) : null;
            if (data == null) {
                write(out, END);
                return;
            }
            int offset = p.length > 3 ? parse(p[3]) : 0;
            offset = Math.max(0, Math.min(offset, data.length));
            int chunk = 512;
            for (int at = offset; at < data.length; at += chunk) {
                out.write(data, at, Math.min(chunk, data.length - at));
                out.flush();
            }
            write(out, END);
        } else if (cmd.startsWith("AMT,FLFW") || cmd.startsWith("AMT,FLW,AGPS")) {
            // "AMT,FLFW,size,checksum" and "AMT,FLW,AGPS,size,checksum"
            int sizeAt = cmd.startsWith("AMT,FLFW") ? 2 : 3;
            long size = p.length > sizeAt ? parse(p[sizeAt]) : 0;
            if (size > 0) {
                uploadCommand = cmd.startsWith("AMT,FLFW") ? "AMT,FLFW" : "AMT,FLW,AGPS";
                uploadExpected = size;
                upload = new ByteArrayOutputStream();
                write(out, "send" + END);
            } else {
                write(out, "0" + END);
            }
        } else if (cmd.startsWith("AMT,SFMT")) {
            factoryReset = true;
            files.clear();
            write(out, "-1" + END);
        } else if (cmd.startsWith("AMT,FRM")) {
            if (p.length > 2) {
                files.remove(p[2]);
            }
            write(out, "0" + END);
        } else if (cmd.startsWith("AMT,BTCLIENT")) {
            clientMode = p.length > 2 && "1".equals(p[2]);
            write(out, "0" + END);
        } else if (cmd.startsWith("AMT,TAGNOTIFY")) {
            tagNotify = p.length > 2 && "1".equals(p[2]);
            write(out, "0" + END);
        } else if (cmd.startsWith("AMT,FLZ")) {
            String file = p.length > 2 ? p[2] : "";
            byte[] data = files.get(file);
            write(out, file + "," + (data == null ? 0 : data.length) + END);
        } else if (cmd.startsWith("AMT,ROUND,2") && playFile != null && fix != null && files.get(playFile) != null) {
            byte[] data = files.get(playFile);
            int tags = new String(data, StandardCharsets.US_ASCII).split("\\$TAG,", -1).length - 1;
            write(out, playFile + "&" + data.length + "," + StandInMedallion.nmea(Math.abs(fix[0]), 2) + "&" + (fix[0] < 0 ? "S" : "N") + "&"
                    + StandInMedallion.nmea(Math.abs(fix[1]), 3) + "&" + (fix[1] < 0 ? "W" : "E") + "," + tags + END);
        } else {
            // AMT,ROUND..., AMT,RESET and anything else: done
            write(out, "0" + END);
        }
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
