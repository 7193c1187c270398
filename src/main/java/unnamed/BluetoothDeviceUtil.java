/*
 * Keeps one shared record of the connected Bluetooth device and turns its replies and downloaded
 * log files into app data. getSharedInstance holds the device, its DeviceInfo, the file and log
 * name lists, and the last fix, previous fix and date used while scanning. Static helpers parse
 * command replies and INFO strings, sort device file names by download status, build checksummed
 * "$...*XX" sentences and firmware commands, and manage files in the app's external files
 * directory. readTagsFromFile runs FileReaderTask on the calling thread. The task pairs TAG
 * records with the AMD location records that follow them and sends the results as a local
 * "tagDiscovered" broadcast.
 */
package unnamed;

import com.android.volley.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.data.model.Enums;

/**
 * Static methods reach instance state through getSharedInstance. The public constructor can also
 * make separate instances that share nothing with it.
 */
public class BluetoothDeviceUtil {

    public BluetoothDevice device = null;
    /**
     * Filled by categorizeFiles with whole entries, including everything after the first "&".
     */
    public final List<String> fileNames;
    public final List<String> logNames;
    public DeviceInfo deviceInfo = new DeviceInfo();

    public enum CommandType {
        INFO,
        FILE_LIST,
        FILE_DOWNLOAD,
        ROUND_COMMAND,
        FIRMWARE_UPDATE,
        ROUND_FILE_CHANGED,
        TAG_FOUND,
        TAG_NOTIFY,
        DEVICE_CHANGED,
        DEVICE_FACTORY_RESET,
        CLIENT_MODE_CHANGED,
        DELETE_FILE,
        AGPS_UPDATE,
        FLZ_COMMAND;

        /**
         * Builds a new array on each call, with the constants in declaration order.
         */
        public static CommandType[] allValues() {
            return new CommandType[] {INFO, FILE_LIST, FILE_DOWNLOAD, ROUND_COMMAND, FIRMWARE_UPDATE, ROUND_FILE_CHANGED, TAG_FOUND, TAG_NOTIFY,DEVICE_CHANGED, DEVICE_FACTORY_RESET, CLIENT_MODE_CHANGED, DELETE_FILE,AGPS_UPDATE,FLZ_COMMAND};
        }
    }

    /**
     * Returns null for a null or empty string. Otherwise the string is parsed by
     * DeviceInfo(String) and five fields are returned, with any the short format does not set left
     * null. For example, "1.2,B,Dev" gives {"1.2", "B", null, null, "Dev"}.
     */
    public static String[] splitDeviceInfo(String deviceInfo) {
        return !TextUtils.isEmpty(deviceInfo) ? new DeviceInfo(deviceInfo).toStringArray() : null;
    }

    /**
     * Each branch first removes the "__*<cr>*__" marker and trims. "A&B__*<cr>*__" gives {"A",
     * "B"}. A bare "0" or "1" both give {"1", null}, "2" gives {"2", null}, and anything else
     * gives null.
     */
    public static String[] parseCommandResponse(String cmdResponse) {
        if (!TextUtils.isEmpty(cmdResponse) && cmdResponse.contains("&")) {
            return cmdResponse.replace("__*<cr>*__", "").trim().split("&");
        } else if (cmdResponse.replace("__*<cr>*__", "").trim().contentEquals("1") || cmdResponse.replace("__*<cr>*__", "").trim().contentEquals("0")) {
            return new String[] { "1", null };
        } else if (cmdResponse.replace("__*<cr>*__", "").trim().contentEquals("2")) {
            return new String[] { "2", null };
        }
        return null;
    }

    /**
     * Clears and refills the shared name lists, so each call replaces the previous listing. Empty
     * entries and entries containing "." are skipped. Entries containing "LOG" go only to
     * logNames. Every other entry goes to fileNames, and its part before the first "&" is used as
     * the status key.
     */
    public static String[] categorizeFiles(String[] txtFiles) {
        List<String> filesList = new ArrayList<>();
        BluetoothDeviceUtil.getSharedInstance().fileNames.clear();
        BluetoothDeviceUtil.getSharedInstance().logNames.clear();

        for (String fileName : txtFiles) {
            if (!TextUtils.isEmpty(fileName) && !fileName.contains(".") && !fileName.contains("LOG")) {
                String[] elements = fileName.split("&");
                BluetoothDeviceUtil.getSharedInstance().fileNames.add(fileName);
                // NOT_AVAILABLE and DOWNLOADING both show as pending and DOWNLOADED shows as
                // ready. An entry with any other status is kept in fileNames but left out of the
                // returned labels.
                if (MelriRiaApplication.getInstance().getFileStatus(elements[0]) == Enums.FileStatus.NOT_AVAILABLE || MelriRiaApplication.getInstance().getFileStatus(elements[0]) == Enums.FileStatus.DOWNLOADING) {
                    filesList.add(elements[0] + "\n" + MelriRiaApplication.getInstance().getString(R.string.pending_download));
                } else if (MelriRiaApplication.getInstance().getFileStatus(elements[0]) == Enums.FileStatus.DOWNLOADED) {
                    filesList.add(elements[0] + "\n" + MelriRiaApplication.getInstance().getString(R.string.ready_to_upload));
                }
            } else if (!TextUtils.isEmpty(fileName) && !fileName.contains(".") && fileName.contains("LOG")) {
                BluetoothDeviceUtil.getSharedInstance().logNames.add(fileName);
            }
        }
        return filesList.toArray(new String[filesList.size()]);
    }

    /**
     * Builds "YYYY-MM-DD HH:MM:SS" from the current UTC year and the name's digits. For example,
     * "AMT_2503_143005" becomes "2503_143005", which gives "<year>-03-25 14:30:05". If anything
     * fails after the prefix is removed, the name without "AMT_" is returned instead.
     */
    public static String fileNameToDateTime(String fileName) {
        String dateTime = "";

        try {
            fileName = fileName.replace("AMT_", "");
            dateTime = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR));
            dateTime += "-" + fileName.substring(2, 4) + "-" + fileName.substring(0, 2);
            String[] fileNameParts = fileName.split("_");
            String time = fileNameParts[1];
            dateTime += " " + time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
            fileName = dateTime;
            Logger4.debug("BluetoothDeviceUtil", fileName);
        } catch (Exception e) {
            Logger4.error("BluetoothDeviceUtil", "Handled - fileNameToDateTimeString:" + e, e);
        }

        return fileName;
    }

    /**
     * Fields are little-endian, counted from the '$' at index 0 with the three header bytes at 1
     * to 3. Only lengths under 5 are rejected up front. A read past the end of buf throws, and the
     * catch turns that into null.
     */
    public static GpsFix parseAmdRecord(byte[] buf, int length) {
        if (length < 5)
            return null;
        // 'AMD' header
        if ((buf[1] == 65) && (buf[2] == 77) && (buf[3] == 68)) {
            try {
                GpsFix fix = new GpsFix();

                // Masking each shifted byte drops the sign extension of Java's signed bytes.
                // Without it, a byte such as 0x80 would set every higher bit.
                fix.setSessionId((short) ((buf[4] & 0xFF) | ((buf[5] << 8) & 0xFF00)));
                fix.setRecordType((short) buf[6]);
                // The 32-bit time is later read as HHMMSS. For example, bytes 40 E2 01 00 give
                // 0x0001E240, which is 123456, or 12:34:56.
                fix.setTime((buf[7] & 0xFF) | ((buf[8] << 8) & 0xFF00) | ((buf[9] << 16) & 0xFF0000) | ((buf[10] << 24) & 0xFF000000));
                fix.setLatitudeRef((char) buf[11]);
                fix.setLongitudeRef((char) buf[12]);
                // location data
                switch (fix.getRecordType()) {
                    case 0:
                    case 1:
                    case 2:
                        // Types 0 to 2 store latitude and longitude as raw IEEE-754 float bits.
                        fix.setLatitude(Float.intBitsToFloat((buf[13] & 0xFF) | ((buf[14] << 8) & 0xFF00) | ((buf[15] << 16) & 0xFF0000) | ((buf[16] << 24) & 0xFF000000)));
                        fix.setLongitude(Float.intBitsToFloat((buf[17] & 0xFF) | ((buf[18] << 8) & 0xFF00) | ((buf[19] << 16) & 0xFF0000) | ((buf[20] << 24) & 0xFF000000)));
                        break;
                    case 3:
                    case 4:
                        // Types 3 and 4 store a signed integer scaled by 10000. For example,
                        // 51234567 becomes 5123.4567.
                        fix.setLatitude(((double) ((buf[13] & 0xFF) | ((buf[14] << 8) & 0xFF00) | ((buf[15] << 16) & 0xFF0000) | ((buf[16] << 24) & 0xFF000000))) / 10000.0);
                        fix.setLongitude(((double) ((buf[17] & 0xFF) | ((buf[18] << 8) & 0xFF00) | ((buf[19] << 16) & 0xFF0000) | ((buf[20] << 24) & 0xFF000000))) / 10000.0);
                        break;
                    default:
                        return null; // invalid record type
                }
                fix.setAltitude(Float.intBitsToFloat((buf[21] & 0xFF) | ((buf[22] << 8) & 0xFF00) | ((buf[23] << 16) & 0xFF0000) | ((buf[24] << 24) & 0xFF000000)));
                fix.setSatellites((short) buf[25]);
                fix.setFixStatus((short) buf[26]);
                // Type 1 records end before speed, course, HDOP and VDOP, so those setters are not
                // called for them.
                if ( fix.getRecordType() != 1 ) {
                    fix.setSpeed(Float.intBitsToFloat((buf[27] & 0xFF) | ((buf[28] << 8) & 0xFF00) | ((buf[29] << 16) & 0xFF0000) | ((buf[30] << 24) & 0xFF000000)));
                    fix.setCourse(Float.intBitsToFloat((buf[31] & 0xFF) | ((buf[32] << 8) & 0xFF00) | ((buf[33] << 16) & 0xFF0000) | ((buf[34] << 24) & 0xFF000000)));
                    fix.setHdop(Float.intBitsToFloat((buf[35] & 0xFF) | ((buf[36] << 8) & 0xFF00) | ((buf[37] << 16) & 0xFF0000) | ((buf[38] << 24) & 0xFF000000)));
                    fix.setVdop(Float.intBitsToFloat((buf[39] & 0xFF) | ((buf[40] << 8) & 0xFF00) | ((buf[41] << 16) & 0xFF0000) | ((buf[42] << 24) & 0xFF000000)));
                }
                return fix;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static List<String> getFileNames() {
        // Returns the singleton's own list object, so the next categorizeFiles call changes what
        // callers hold.
        return BluetoothDeviceUtil.getSharedInstance().fileNames;
    }

    public static List<String> getLogNames() {
        return BluetoothDeviceUtil.getSharedInstance().logNames;
    }

    /**
     * Each threshold is strictly greater-than. So 91 gives nine rounds, 90 gives eight, and
     * anything up to 10, including negative values, gives "No space left".
     */
    public static String describeRemainingSpace(final long percentOfSpaceRemaining) {
        if(percentOfSpaceRemaining> 90) {
            return "Space for nine more rounds";
        } else if(percentOfSpaceRemaining> 80) {
            return "Space for eight more rounds";
        } else if(percentOfSpaceRemaining> 70) {
            return "Space for seven more rounds";
        } else if(percentOfSpaceRemaining> 60) {
            return "Space for six more rounds";
        } else if(percentOfSpaceRemaining> 50) {
            return "Space for five more rounds";
        } else if(percentOfSpaceRemaining> 40) {
            return "Space for four more rounds";
        } else if(percentOfSpaceRemaining> 30) {
            return "Space for three more rounds";
        } else if(percentOfSpaceRemaining> 20) {
            return "Space for two more rounds";
        } else if(percentOfSpaceRemaining> 10) {
            return "Space for one more round";
        } else {
            return "No space left";
        }
    }

    public static BluetoothDeviceUtil getSharedInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The JVM runs the field initializer once, when this holder class is first used, so every
     * getSharedInstance call returns the same object.
     */
    public abstract static class SingletonHolder {

        public static final BluetoothDeviceUtil instance = createInstance();

        public static BluetoothDeviceUtil getInstance() {
            return instance;
        }

        /**
         * Calling this directly returns a new instance, not the shared one.
         */
        public static BluetoothDeviceUtil createInstance() {
            return new BluetoothDeviceUtil();
        }
    }

    /**
     * Only the two lists are created here. The device, fixes and date start null, and deviceInfo
     * starts as an empty DeviceInfo.
     */
    public BluetoothDeviceUtil() {
        fileNames = new ArrayList<>();
        logNames = new ArrayList<>();
    }

    public static BluetoothDevice getDevice() {
        return BluetoothDeviceUtil.getSharedInstance().device;
    }

    public static DeviceInfo getDeviceInfo() {
        return BluetoothDeviceUtil.getSharedInstance().deviceInfo;
    }

    public static void setDevice(BluetoothDevice bluetoothDevice) {
        BluetoothDeviceUtil.getSharedInstance().device = bluetoothDevice;
    }

    /**
     * Passing null makes checkFirmwareUpdate report an error instead of sending a request.
     */
    public static void setDeviceInfo(DeviceInfo deviceInformation) {
        BluetoothDeviceUtil.getSharedInstance().deviceInfo = deviceInformation;
    }

    public static BluetoothDeviceUtil getInstance() {
        return BluetoothDeviceUtil.getSharedInstance();
    }

    /**
     * Reads the whole file into an array sized from its length, then XORs every byte as an
     * unsigned value, so the checksum is always between 0 and 255. For example, bytes 0x12 and
     * 0x34 give "2,38". A file that cannot be opened is logged and gives null.
     */
    public static String getFileSizeAndChecksum(String filename) {
        try {
            int checksum = 0;
            File file = new File(filename);
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(buffer, 0, buffer.length);
            buf.close();
            for (int i=0;i<size;i++) {
                checksum^=BluetoothDeviceUtil.toUnsignedInt(buffer[i]);
            }
            return size + "," + checksum;
        } catch (Exception e) {
            Logger4.error("BluetoothDeviceUtil", "Handled - getFileSizeNChecksum:" + e, e);
        }
        return null;
    }

    /**
     * Masking with 0xFF maps negative bytes into 128 to 255. For example, (byte) 0xF0, which is
     * -16, becomes 240. OR-ing with 0 changes nothing.
     */
    public static int toUnsignedInt(byte value) {
        return value & 0xFF | 0;
    }

    /**
     * XORs every character of the body, then writes the low 8 bits of the result as two uppercase
     * hex digits. Adding 55 turns 10 to 15 into 'A' to 'F', and adding 48 turns 0 to 9 into '0' to
     * '9'. For example, "AB" gives 0x41 ^ 0x42 = 0x03, so the result is "$AB*03".
     */
    public static String buildNmeaSentence(String rawsentence) {
        int sentenceLength = rawsentence.length();
        int chksum = 0;
        // exclusive-or all the characters in the sentence
        for ( int i = 0; i < sentenceLength; ++i ) {
            chksum = chksum ^ rawsentence.charAt( i );
        }

        int low = chksum & 0x0F;
        int high = (chksum & 0xF0) >> 4;

        return "$" + rawsentence +
                "*" +
                (high > 9 ? (char)(high+55) : (char)(high+48)) +
                (low > 9 ? (char)(low+55) : (char)(low+48));
    }

    /**
     * The date must already be the ddMMyy text that FileReaderTask keeps. Time is zero-padded to
     * six digits, so 93005 becomes "093005.000". Fix status 0 maps to "V" and any other value to
     * "A". The magnetic variation fields are left empty, and the mode is "A".
     */
    public static String buildGprmcSentence( GpsFix record, String date) {
        String time = String.format(Locale.US, "%06d", record.getTime()) + ".000,";

        String status = record.getFixStatus() == 0 ? "V" : "A";

        String lat = String.format(Locale.US, "%.4f", record.getLatitude()) + "," + record.getLatitudeRef();
        String lon = String.format(Locale.US, "%.4f", record.getLongitude()) + "," + record.getLongitudeRef();

        String courseDegree = String.format(Locale.US, "%.2f", record.getCourse());
        String fields = time + status + "," + lat + "," + lon + "," + String.format(Locale.US, "%.2f", record.getSpeed())+ "," + courseDegree + "," + date + ",,,A";

        return BluetoothDeviceUtil.buildNmeaSentence("GPRMC,"+fields);
    }

    /**
     * Uses the same XOR as buildNmeaSentence but formats it with toHexString, zero-pads it to two
     * digits, and appends "\n\r". For example, "AB" gives "$AB*03\n\r".
     */
    public static String buildChecksumCommand(String command) {
        int checksum = 0;
        // exclusive-or all the characters in the sentence
        for (int i = 0, sentenceLength = command.length(); i < sentenceLength; ++i) {
            checksum = checksum ^ command.charAt( i );
        }

        String conv = Integer.toHexString(checksum).toUpperCase(Locale.US);
        conv = conv.length() < 2 ? "0" + conv : conv;

        Logger4.info("BluetoothDeviceUtil checksumCommand", "$" + command + "*" + conv + "\n\r");

        return "$" + command + "*" + conv + "\n\r";
    }

    /**
     * Looks for "<name>.txt" in the external files directory. A missing file gives 0, because
     * File.length returns 0 for it.
     */
    public static long getFileSize(String fileName) {
        long fileSize = 0;

        try {
            File textFile = new File(StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance()), fileName + ".txt");

            fileSize = (int) textFile.length();

            Logger4.info("BluetoothDeviceUtil returningFileSize:" + fileName, "" +  fileSize);
        } catch (Exception e) {
            Logger4.debug("BluetoothDeviceUtil:Handled", e.getMessage());
        }

        return fileSize;
    }

    /**
     * LOG names become "<deviceName>_<name>.log" and all other names become "<name>.txt". isMeta
     * is the append flag: true appends to an existing file and false truncates it. Returns null if
     * the path resolves outside the folder or opening fails.
     */
    public static BufferedOutputStream openFileOutputStream(String fileName, boolean isMeta) {
        try {
            String filePath;

            File folder = StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance());
            String path = folder.getPath() + "/";
            if (fileName.contains("LOG")) {
                filePath = path + BluetoothDeviceUtil.getSharedInstance().deviceInfo.deviceName + "_" + fileName + ".log";
            } else {
                filePath = path + fileName + ".txt";
            }

            if (!isInsideFolder(folder, new File(filePath))) {
                Logger4.debug("BluetoothDeviceUtil:Handled", "File outside of files directory: " + filePath);
                return null;
            }

            return new BufferedOutputStream(new FileOutputStream(filePath, isMeta));
        } catch (IOException e) {
            Logger4.debug("BluetoothDeviceUtil:Handled", e.getMessage());
        }

        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as ".../files2" from passing as inside ".../files".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Reads the file from startOffset and splits it into records, each starting with '$' and a
     * three-character header. It queues the tag text from TAG records and pairs each queued tag
     * with the next valid AMD fix as "tag + GPRMC sentence".
     */
    public static class FileReaderTask implements Runnable {
        public String fileName = "";
        public FileInputStream fileInputStream;
        /**
         * A single record, from its '$' up to the next recognised header, must fit in this many
         * bytes. If it does not, the write past the end throws and ends the scan.
         */
        public int bufferSize = 4096;
        /**
         * Matched against the three bytes after a '$'. "GP." accepts any third character. Only AMD
         * and TAG records are used, but the other headers still end the record before them.
         */
        public String tagRegex = "AMD|TAG|HDR|ERR|GP.|USE";
        public long fileLength;
        public long startOffset = 0;
        /**
         * Set at the first end of file while tags are still queued, so one made-up "$AMD" boundary
         * can flush the last buffered record.
         */
        public boolean isendOFfileReached = false;

        public FileReaderTask(File textFile, String fileName, long startOffset) {
            try {
                // A missing file is only logged here, which leaves fileInputStream null.
                fileInputStream = new FileInputStream(textFile);
                fileLength = textFile.length();
            } catch(FileNotFoundException e) {
                Logger4.debug("BluetoothDeviceUtil:Handled", e.getMessage());
            }
            this.fileName = fileName;
            this.startOffset = startOffset;
        }

        @Override
        public void run() {
            // Keying each line by itself keeps lines in first-seen order and drops exact
            // duplicates.
            LinkedHashMap<String, String> completeList = new LinkedHashMap<>();

            byte[] buf = new byte[bufferSize];
            byte[] h3 = new byte[3];
            int params = 3;
            InputStream bufferedInputStream;
            DataInputStream dataInputStream;

            Queue<String> tagQueue = new LinkedBlockingQueue<>();

            try {
                // A failed skip is only printed, and reading goes on from wherever the stream
                // stands.
                StreamUtils.skipFully(fileInputStream, startOffset);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedInputStream = StreamUtils.limit(fileInputStream, fileLength);

            dataInputStream = new DataInputStream(bufferedInputStream);

            // The second "_"-separated part of the name becomes the shared ddMMyy date only when
            // none is set, so a date left by an earlier file is kept.
            String[] fileName2 = this.fileName.split("_");

            if (TextUtils.isEmpty(BluetoothDeviceUtil.getDate(BluetoothDeviceUtil.getInstance()))) {
                BluetoothDeviceUtil.setDate(BluetoothDeviceUtil.getInstance(), fileName2[1]);
            }

            try {
                int current = 0;

                // wait for the valid beginning of a log entry '$'(0x24)
                while (true) {
                    // Discards bytes until the first '$'. At end of file the loop stops and the
                    // reads that follow find nothing.
                    current = dataInputStream.read();
                    if (current == -1) break;
                    if (current != '$') continue;
                    break;
                }
                dataInputStream.read(h3, 0, 3);

                buf[0] = '$';
                buf[1] = h3[0];
                buf[2] = h3[1];
                buf[3] =  h3[2];

                // buf holds the current record, starting with its '$' and header. offset is where
                // the next byte goes.
                int offset = 4;
                while (true) {

                    byte c;
                    int pos = 0;

                    try {
                        c = dataInputStream.readByte();
                    } catch (EOFException e) {
                        // Stops at end of file unless tags are still waiting for a fix. In that
                        // case it acts once as if "$AMD" followed, so the buffered record is
                        // processed before the next end of file stops the loop.
                        if (tagQueue.isEmpty() || isendOFfileReached) {
                            break;
                        }

                        isendOFfileReached = true;
                        c = "$".getBytes(Charset.forName("UTF-8"))[0];
                    }

                    // A '$' may start a new record. The next three bytes are looked at in h3 to
                    // decide, and params and pos say how many bytes to read and where they go
                    // after a shift.
                    if (c == '$') {
                        // this is a possible location item, the next 3 bytes are buffered in h3 to check it
                        while (true) {
                            if(!isendOFfileReached){
                                dataInputStream.read(h3, pos, params);
                            }
                            else{
                                h3 = "AMD".getBytes(Charset.forName("UTF-8"));
                            }

                            // For example, "$$AM" means the first '$' is data. h3 shifts to "AM",
                            // one byte is read into h3[2], and c now stands for the second '$'.
                            if ( (h3[0] == '$') ) { // $ at 2nd char
                                buf[offset] = c;
                                h3[0] = h3[1];
                                h3[1] = h3[2];
                                offset++;
                                params = 1;
                                pos = 2;
                            }
                            else if ((h3[1] == '$')) { // $ at 3rd char
                                buf[offset++] = c;
                                buf[offset++] = h3[0];
                                h3[0] = h3[2];
                                params = 2;
                                pos = 1;
                            }
                            else if ((h3[2] == '$')) { // $ at 4th char
                                buf[offset++] = c;
                                buf[offset++] = h3[0];
                                buf[offset++] = h3[1];
                                params = 3;
                                pos = 0;
                            }
                            else {
                                // in addition to the buffered item, the h3 array contains 3 more bytes
                                String str = new String(h3);
                                String regex = tagRegex;

                                // A recognised header ends the record held in buf, which is
                                // processed by its own header in buf[1..3]. After that, c and h3
                                // start the next record.
                                if ( str.matches(regex) ){
                                    str = new String(buf, 1, 3);
                                    String dataSense;
                                    if(str.equals("AMD")) {
                                        final GpsFix loc = BluetoothDeviceUtil.parseAmdRecord(buf, offset);
                                        // A fix is accepted only with nonzero latitude and an
                                        // HHMMSS time whose hour is at most 23 and minutes and
                                        // seconds at most 59. Every accepted fix becomes lastFix,
                                        // but a line is made only while a tag is waiting.
                                        if ((loc != null) && (loc.getLatitude() != 0.00)) {
                                            if ( (( loc.getTime() / 10000 )) % 100 <= 23
                                                    && ( (loc.getTime() / 100) % 100 <= 59)
                                                    && ( (loc.getTime() % 100) <= 59)) {
                                                BluetoothDeviceUtil.setLastFix(BluetoothDeviceUtil.getInstance(), loc);

                                                if (!tagQueue.isEmpty()) {
                                                    // A time earlier than the last emitted fix is taken
                                                    // as passing midnight, so the date moves forward one
                                                    // day. For example, 235959 followed by 000010
                                                    // changes "310324" to "010424". A date that fails to
                                                    // parse throws to the outer catch and ends the scan.
                                                    if ((BluetoothDeviceUtil.getPreviousFix(BluetoothDeviceUtil.getInstance()) != null) && (BluetoothDeviceUtil.getPreviousFix(BluetoothDeviceUtil.getInstance()).getTime() > loc.getTime())) {
                                                        Date date = null;
                                                        String ddmmyy = "ddMMyy";
                                                        DateFormat dateFormat = new SimpleDateFormat(ddmmyy);
                                                        Calendar cal = Calendar.getInstance();

                                                        date = dateFormat.parse(BluetoothDeviceUtil.getDate(BluetoothDeviceUtil.getInstance()));
                                                        cal.setTime(date);
                                                        cal.add(Calendar.DATE, 1);
                                                        Logger4.debug("BluetoothDeviceUtil", "ADDING DAY-BEFORE::" + BluetoothDeviceUtil.getDate(BluetoothDeviceUtil.getInstance()));
                                                        BluetoothDeviceUtil.setDate(BluetoothDeviceUtil.getInstance(), dateFormat.format(cal.getTime()));
                                                        Logger4.debug("BluetoothDeviceUtil", "ADDING DAY-AFTER::" + BluetoothDeviceUtil.getDate(BluetoothDeviceUtil.getInstance()));
                                                    }

                                                    BluetoothDeviceUtil.setPreviousFix(BluetoothDeviceUtil.getInstance(), BluetoothDeviceUtil.getLastFix(BluetoothDeviceUtil.getInstance())); // For reference if loc stamp day goes to next day;

                                                    final String gpstr = BluetoothDeviceUtil.buildGprmcSentence(BluetoothDeviceUtil.getLastFix(BluetoothDeviceUtil.getInstance()), BluetoothDeviceUtil.getDate(BluetoothDeviceUtil.getInstance()));

                                                    dataSense = tagQueue.poll() + gpstr;

                                                    completeList.put(dataSense, dataSense);
                                                }
                                            }
                                        }
                                    }
                                    else if (str.equals("TAG")) {
                                        // The record text is split on ',' and '*', and the second
                                        // field is the tag. For example, "$TAG,42*1F" gives "42".
                                        // The queue is first in, first out, so tags pair with
                                        // later fixes in file order.
                                        final String dataRubbish = new String(buf, 0, offset);
                                        final String[] dataSense2 = dataRubbish.split("[,*]");
                                        final String tag = dataSense2[1];
                                        tagQueue.offer(tag);
                                    }

                                    offset = 4;
                                    buf[0] = c;
                                    buf[1] = h3[0];
                                    buf[2] = h3[1];
                                    buf[3] = h3[2];
                                    params = 3;
                                    break;
                                }
                                else {
                                    // Not a known header, so the '$' and all three bytes belong to
                                    // the current record.
                                    buf[offset++] = c;
                                    buf[offset++] = h3[0];
                                    buf[offset++] = h3[1];
                                    buf[offset++] = h3[2];
                                    params = 3;
                                    break;
                                }
                            }
                        }

                    } else {
                        // copy the item into the current item buffer
                        params = 3;
                        buf[offset++] = c;
                    }
                }
            } catch (Exception e) {
                Logger4.debug("BluetoothDeviceUtil:Handled", e.getMessage());
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Logger4.debug("BluetoothDeviceUtil:Handled", e.getMessage());
                    }
                }
            }

            // Send the TAG button detected with last known lat lng
            while (!tagQueue.isEmpty()) {
                Logger4.debug("BluetoothDeviceUtil", "tag found without location");
                BluetoothDeviceUtil.getLastFix(BluetoothDeviceUtil.getInstance()).setTime(BluetoothDeviceUtil.getLastFix(BluetoothDeviceUtil.getInstance()).getTime() + 1000);
                String dataSense = BluetoothDeviceUtil.buildGprmcSentence(BluetoothDeviceUtil.getLastFix(BluetoothDeviceUtil.getInstance()), BluetoothDeviceUtil.getDate(BluetoothDeviceUtil.getInstance()));
                dataSense = tagQueue.poll() + dataSense;
                completeList.put(dataSense, dataSense);
            }

            // Nothing is broadcast when no line was built. The LinkedHashMap travels as a
            // Serializable extra.
            if (completeList.size() > 0) {
                Logger4.debug("BluetoothDeviceUtil", "sending BroadCast for Tag");
                Intent intent = new Intent("tagDiscovered");
                intent.putExtra("tagData", completeList);
                LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * fileSize is used as the start offset, so bytes already scanned are skipped. thread.run()
     * executes the task on the caller's thread, so this returns only after the scan and broadcast
     * finish. It returns false only when an exception escapes.
     */
    public static boolean readTagsFromFile(String fileName, long fileSize) {
        File textFile = new File(StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance()), fileName + ".txt");
        try {
            FileReaderTask fileReaderTask = new FileReaderTask(textFile, fileName, fileSize);
            Thread thread = new Thread(fileReaderTask);
            thread.run();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void checkFirmwareUpdate(Response.Listener<String> refreshListener, Response.ErrorListener errorListener, String refreshRequestTag) {
        // With no DeviceInfo, the error listener is called right away and nothing is queued.
        if (BluetoothDeviceUtil.getSharedInstance().deviceInfo == null) {
            errorListener.onErrorResponse(new VolleyError("Current device info is null"));
        } else {
            // The hardware revision and firmware version are appended to the query string as they
            // are.
            String url = ApiUrls.firmwareCheckUrl() + "?hardware_revision="+BluetoothDeviceUtil.getSharedInstance().deviceInfo.hardwareRevision+"&greater_than_version=" + BluetoothDeviceUtil.getSharedInstance().deviceInfo.firmwareVersion;

            Logger4.info("BluetoothDeviceUtil CheckFirmware url", url);

            ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, refreshListener, errorListener, refreshRequestTag);
            RequestQueue2.getInstance().add(request);
        }
    }

    /**
     * Deletes every file except .log and .zip files. Each .txt name is reset to NOT_AVAILABLE, so
     * categorizeFiles lists it as pending download again. Errors are only logged, and the result
     * is always true.
     */
    public static boolean cleanFileDirectory() {
        try {
            File folder = StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance());
            if (folder.isDirectory()) {
                String[] children = folder.list();
                for (String aChildren : children) {
                    if (!aChildren.endsWith(".log") && !aChildren.endsWith(".zip"))
                        FileCleaner.delete(new File(folder, aChildren));

                    if (aChildren.endsWith(".txt")) {
                        String fileName = aChildren.replace(".txt", "");
                        MelriRiaApplication.getInstance().setFileStatus(fileName, Enums.FileStatus.NOT_AVAILABLE);
                    }

                }
            }
        } catch (Exception e) {
            Logger4.debug("BluetoothDeviceUtil:Handled", e.getMessage());
        }
        return true;
    }

    /**
     * Gives "AMT,FLFW,<size>,<checksum>", or null when the file cannot be read.
     */
    public static String buildFirmwareCommand(String filepath) {
        String firmwareData = getFileSizeAndChecksum(filepath);
        if (!TextUtils.isEmpty(firmwareData)) {
            return "AMT,FLFW," + firmwareData;
        } else {
            return null;
        }
    }

    /**
     * Same as buildFirmwareCommand but with the "AMT,FLW,AGPS," prefix.
     */
    public static String buildAgpsFirmwareCommand(String filepath) {
        String firmwareData = getFileSizeAndChecksum(filepath);
        if (!TextUtils.isEmpty(firmwareData)) {
            return "AMT,FLW,AGPS," + firmwareData;
        } else {
            return null;
        }
    }

    /**
     * These accessors take the instance explicitly. FileReaderTask always passes the shared
     * instance, so fixes and date carry over between scans.
     */
    public static GpsFix getPreviousFix(BluetoothDeviceUtil instance) {
        return instance.previousFix;
    }

    public static GpsFix getLastFix(BluetoothDeviceUtil instance) {
        return instance.lastFix;
    }

    public static String getDate(BluetoothDeviceUtil instance) {
        return instance.date;
    }

    public static void setPreviousFix(BluetoothDeviceUtil instance, GpsFix previousFix) {
        instance.previousFix = previousFix;
    }

    public static void setLastFix(BluetoothDeviceUtil instance, GpsFix lastFix) {
        instance.lastFix = lastFix;
    }

    public static void setDate(BluetoothDeviceUtil instance, String date) {
        instance.date = date;
    }

    /**
     * The fix from the last emitted line, compared with the next one to detect a day rollover.
     */
    public GpsFix previousFix;

    public GpsFix lastFix;

    /**
     * ddMMyy text, set from the file name and moved forward at midnight rollovers.
     */
    public String date;

    public static class DeviceInfo {
        public String firmwareVersion;
        public String hardwareRevision;
        public String model;
        public String firmwareBuild;
        public String deviceName;
        /** Free space and battery, when the device reports them (INFO fields 6 and 7). */
        public String remainingSpace;
        public String batteryLevel;

        public DeviceInfo() {
        }

        /**
         * Needs at least five elements. The sixth and seventh are optional and stay null when
         * absent.
         */
        public DeviceInfo(String[] params) {
            firmwareVersion = params[0];
            hardwareRevision = params[1];
            model = params[2];
            firmwareBuild = params[3];
            deviceName = params[4];
            remainingSpace = params.length > 5 ? params[5] : null;
            batteryLevel = params.length > 6 ? params[6] : null;
        }

        /**
         * Removes the marker and every literal "null" text, then splits on ','. More than four
         * fields fill the first five values. Three or four fields fill version, revision and name,
         * using the third field as the name. Fewer leave everything null. Space and battery are
         * never set by this constructor.
         */
        public DeviceInfo(String deviceBroadcastData) {
            String[] deviceDataParams = deviceBroadcastData.replace("__*<cr>*__", "").replace("null","").trim().split(",");

            if (deviceDataParams.length > 4) {
                firmwareVersion = deviceDataParams[0];
                hardwareRevision = deviceDataParams[1];
                model = deviceDataParams[2];
                firmwareBuild = deviceDataParams[3];
                deviceName = deviceDataParams[4];
            } else if (deviceDataParams.length >= 3) {
                firmwareVersion = deviceDataParams[0];
                hardwareRevision = deviceDataParams[1];
                deviceName = deviceDataParams[2];
            }
        }

        /**
         * Always five entries in constructor order, with space and battery left out.
         */
        public String[] toStringArray() {
            return new String[] { firmwareVersion, hardwareRevision, model, firmwareBuild, deviceName };
        }
    }
}
