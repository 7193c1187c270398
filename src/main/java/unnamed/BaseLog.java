/*
 * Writes an app log to dated files in the app's log directory and zips old ones. openLogFile
 * closes the current stream in the shared LogOutHolder. It then picks or creates the day's file,
 * named date_NN_suffix.log, and rolls to the next part number once a file passes 10 MB. Next it
 * zips older logs and opens a new stream, writing headers only to new files. Subclasses supply
 * only the suffix, which both methods use to tell this log's files from others in the same
 * directory.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.melriria.game.MelriRiaApplication;

public abstract class BaseLog {

  public static final String TAG = AppUtils.makeLogTag(BaseLog.class);

  /**
   * Holds the current file and stream; openLogFile replaces both, and zipOldLogs reads the file so
   * it can leave the open log out.
   */
  public final LogOutHolder logOutHolder;

  public BaseLog(LogOutHolder logOutHolder) {
    this.logOutHolder = logOutHolder;
  }

  public abstract String getLogSuffix();

  /**
   * Zips the log files of the given type, except the open one, once there are more than 10 of them.
   */
  public final void zipOldLogs(File logDir, final LogArchiveType type) {
    // APP picks this log's own files by their _suffix.log ending; any other type picks every
    // visible, non-directory file without that ending.
    String[] appsList = logDir.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        File logFile = new File(dir, filename);
        if (logFile.isDirectory() || logFile.isHidden()) {
          return false;
        }
        if (type == LogArchiveType.APP)
          // Type App Log
          return filename.endsWith("_" + getLogSuffix() + ".log");
        else
          return !filename.endsWith("_" + getLogSuffix() + ".log");
      }
    });
    // MAX logs
    if (appsList != null && appsList.length > 10) {
      Arrays.sort(appsList, (type == LogArchiveType.APP ? new AppLogComparator()
        : new DirectoryLogComparator(logDir))
      );

      final String targetDate = LogSender.getFileDateFormat().format(Calendar
        .getInstance().getTime());
      String[] sameDateLogCount = logDir.list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          return filename.endsWith(type.getSuffix());
        }
      });
      // The archive name is today's date, then the count of files already ending in the type's
      // suffix, then that suffix, so a second zip on the same day gets a new name.
      String archiveLogName = targetDate + "_"
        + ((sameDateLogCount != null) ? sameDateLogCount.length : null)
        + type.getSuffix();

      File archiveLog = new File(logDir, archiveLogName);

      // Keeps the same length as appsList: the slot for the open file stays null, and the delete
      // loop skips null slots, so that file is not deleted here.
      File[] files = new File[appsList.length];
      for (int i = 0, len = appsList.length; i < len; i++) {
        String fileName = appsList[i];
        if (logOutHolder.getFile() != null && fileName.equals(logOutHolder.getFile().getName())) {
          continue;
        }
        files[i] = new File(logDir, fileName);
      }
      try {
        Logger4.logDebug(TAG, "Zipping files to: " + archiveLog.getAbsolutePath(), null);
        // Originals are deleted only after zip reports success; a failed or throwing zip leaves
        // the files in place.
        if (ZipHelper.INSTANCE.zip(archiveLog, files)) {
          for (File file1 : files) {
            if (file1 == null) {
              continue;
            }
            boolean success = file1.delete();
            Logger4.logDebug(TAG, "File:" + file1.getName() + " deleted:" + success, null);
          }
        }
      } catch (Exception e) {
        Logger4.logError(TAG, "Zipping files:" + e, e);
      }
    }
  }

  /**
   * @param calendar date used in the log file name
   */
  public final void openLogFile(Calendar calendar) {

    // Close existing file stream (if open)
    StreamUtils.closeQuietly(logOutHolder.getStream());
    // Stays true only when the day's latest file under 10 MB is reused; every new file is opened
    // fresh and gets headers.
    boolean isAppend = true;
    final String dateFormat = LogSender.getFileDateFormat().
      format(calendar.getTime());

    final File log_dir = StorageUtils.getLogDir(MelriRiaApplication.getInstance());
    if (!log_dir.exists()) {
      isAppend = false;
      log_dir.mkdirs();
      logOutHolder.setFile(new File(log_dir, dateFormat + "_00_" + getLogSuffix() + ".log"));
    } else {
      String[] filesList = log_dir.list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          return filename.startsWith(dateFormat) &&
            filename.endsWith("_" + getLogSuffix() + ".log");
        }
      });
      if (filesList == null || filesList.length == 0) {
        isAppend = false;
        logOutHolder.setFile(new File(log_dir, dateFormat + "_00_" + getLogSuffix() + ".log"));
      } else {
        // logFile = last log file of the day by name
        Arrays.sort(filesList);
        logOutHolder.setFile(new File(log_dir, filesList[filesList.length - 1]));

        // if logFile > 10 MB, create new File (with next index)
        if (logOutHolder.getFile().length() > 10 * 1024 * 1024) {
          // Takes the part number at index 1 of the name split on underscores, which holds while
          // the date text has no underscore. Example: part 07 gives 7 + 1 = 8, padded to 08; part
          // 12 gives 13 with no padding.
          String[] logParts = logOutHolder.getFile().getName().split("_");
          List<String> words = Arrays.asList(logParts);
          int nextPartNameIncrement = 1 + Integer.parseInt(words.toArray(new String[0])[1]);
          String fullNextPartName = "" + nextPartNameIncrement;
          String partName = fullNextPartName.length() == 1 ? "0" + fullNextPartName : fullNextPartName;
          String nextLogName = dateFormat + "_" + partName + "_" + getLogSuffix() + ".log";
          logOutHolder.setFile(new File(log_dir, nextLogName));
          isAppend = false;
        }
      }
      // Runs after the holder's file is chosen, so the open file can be left out of the archive.
      zipOldLogs(log_dir, LogArchiveType.APP);
    }

    try {
      // Kick off new stream
      Log.v(TAG, "Opening " + logOutHolder.getFile().getPath());
      // If opening fails, the error is logged and the holder keeps its old stream, which was
      // closed above.
      logOutHolder.setStream(FileUtils.openStream(logOutHolder.getFile(), isAppend));
      if (!isAppend)
        LogHeaders.loadHeaders(logOutHolder.getStream());
    } catch (Exception e) {
      Log.e(TAG, "Handled: Couldn't open stream", e);
    }
  }

  public static final Companion companion = new Companion();

  public static final class Companion {
    public Companion() {}
  }
}
