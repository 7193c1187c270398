package unnamed;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The log file a writer has open and its stream. A new file is due once the day (UTC) changes or
 * the file passes 10 MB, or while none is open.
 */
public final class LogOutHolder {

    public static final long MAX_FILE_SIZE = 10L * 1024 * 1024;

    public File logFile;
    public OutputStream logOutStream;

    public File getFile() {
        return logFile;
    }

    public void setFile(File file) {
        logFile = file;
    }

    public OutputStream getStream() {
        return logOutStream;
    }

    public void setStream(OutputStream stream) {
        logOutStream = stream;
    }

    public OutputStream outputStream() {
        return logOutStream;
    }

    public boolean shouldRollOver() {
        File file = logFile;
        if (logOutStream == null || file == null) {
            return true;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        return !file.getName().startsWith(day.format(new Date())) || file.length() > MAX_FILE_SIZE;
    }
}
