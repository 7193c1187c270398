package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Single-purpose worker that runs the OS {@code top -n 1} command and logs the
 * header rows. Diagnostic only — runs on a low-priority background thread and
 * clears its thread reference after sampling completes.
 */
public abstract class TopSampler {

    /** Diagnostic tag; resolved once via {@link AppUtils#getClassName}. */
    public static final String logTag = AppUtils.getClassName(TopSampler.class);

    /** Prevents duplicate worker threads when called repeatedly. */
    public static Thread workerThread;

    /**
     * States: 0 skips blank lines, 1 waits for the header containing "Name", 2 logs five lines
     * after it, 3 ends. End of output in state 0 or 1 returns early; the finally block still
     * closes the reader and destroys the process.
     */
    public static void sampleTopOutput() {
        Process process = null;
        BufferedReader reader = null;
        try {
            // "-n 1" asks top for a single iteration, so the process ends after one screen.
            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            int state = 0;
            for (; state != 3; ) {
                switch (state) {
                    case 0:
                        // Skip leading blank lines.
                        line = reader.readLine();
                        if (line == null) {
                            return;
                        }
                        if (line != null && !line.contentEquals("")) {
                            Logger4.info(logTag, "*** top(" + state + "): " + line);
                            state = 1;
                        }
                        break;

                    case 1:
                        // Look for the column header line containing "Name".
                        line = reader.readLine();
                        if (line == null) {
                            return;
                        }
                        if (line != null && line.contains("Name")) {
                            Logger4.debug(logTag, "*** top(" + state + "): " + line);
                            state = 2;
                        }
                        break;

                    case 2:
                        // Five body lines following the "Name" header row.
                        line = reader.readLine();
                        // The line read before the loop is logged first; the line read after the
                        // fifth log is discarded.
                        for (int i = 0; i < 5; i++) {
                            Logger4.debug(logTag, "*** top(" + state + "): " + line);
                            line = reader.readLine();
                        }
                        state = 3;
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger4.error(logTag, "Handled - executeTop:" + e, e);
        } finally {
            StreamUtils.closeQuietly(reader);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    Logger4.error(logTag, "Handled - executeTop:" + e, e);
                }
            }
        }
    }

    public static void runSampler() {
        // 10 is Android's background thread priority.
        android.os.Process.setThreadPriority(10);
        sampleTopOutput();
        // Cleared only after sampling returns, so a later startSampler call can start a new
        // thread.
        workerThread = null;
    }

    /** Start the background sampler unless one is already running. */
    public static void startSampler() {
        // While a sampler thread is still running, this call does nothing.
        if (workerThread != null) {
            return;
        }
        workerThread = new Thread(TopSampler::runSampler);
        workerThread.start();
    }
}
