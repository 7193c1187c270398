/*
 * Downloads medallion logs over Bluetooth one round at a time, starting at the highest round and
 * collecting them into one byte buffer. setStartRoundID fixes the starting round. Each
 * handleLogsUpload prepends that round's text and then either requests the next lower round or,
 * once a limit is hit, logs the whole buffer, shows a toast and passes control to the base class.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import com.google.android.gms.common.util.ArrayUtils;

import java.io.ByteArrayOutputStream;

import org.melriria.game.action.base.Action;

public class MedallionLogsDownload extends BaseBluetoothAction {

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean shouldUploadLogs() {
        return true;
    }

    private final int MAX_LOGS_COUNT = 15;
    private byte[] downloadedlogs;
    private int initialRoundID = -1;
    private int currentRoundID = -1;

    public MedallionLogsDownload(BluetoothDevice event, Action action) {
        super(event, action);
        UUID = event.getAddress();
    }

    @Override
    public void handleLogsUpload(ByteArrayOutputStream output) {
        byte[] data = output.toByteArray();
        Logger4.info(TAG, formatLog("handleLogsUpload()", "  data size = " + data.length));
        // Created empty on the first upload; from then on, the non-null buffer makes
        // setStartRoundID ignore further calls.
        if (downloadedlogs == null)
            downloadedlogs = new byte[0];
        if (data.length > 0)
            downloadedlogs = ArrayUtils.concatByteArrays(("\nLogs for roundID = " + currentRoundID + "\n").getBytes(), data, downloadedlogs);
        else {
            downloadedlogs = ArrayUtils.concatByteArrays(("\nLogs for roundID = " + currentRoundID
                            + " is empty.")
                    .getBytes(), downloadedlogs);
            Logger4.warn(TAG, formatLog("handleLogsUpload()", "No logs was downloaded from medallion mac = " + event));
        }
        currentRoundID--;
        // Stops at 300,000 bytes, after round 0, or after MAX_LOGS_COUNT rounds. For example,
        // starting at 20 fetches rounds 20 down to 6, because after round 6 the counter is 5 and 5
        // > 20 - 15 fails.
        if (downloadedlogs.length < 300_000 && currentRoundID > -1 && currentRoundID > initialRoundID - MAX_LOGS_COUNT) {
            Logger4.info(TAG, formatLog("handleLogsUpload()", "need upload next round"));
            requestNextRound();
        } else {
            Logger4.info(TAG, formatLog("handleLogsUpload()", "logs downloaded, posting it to Phone logs"));
            Logger4.info("MED_LOGS", formatLog("handleLogsUpload()", "Logs downloaded from medallion mac = " + event + " \n" + new String(
                    downloadedlogs)));
            Toaster.showMessageText("Logs downloaded from medallion mac = " + event, Toast.LENGTH_SHORT);
            // Only the last round's output goes to the base class; the collected buffer was
            // written to the log above.
            super.handleLogsUpload(output);
        }
    }

    @Override
    public String formatLog(String subTAG, String log) {
        return super.formatLog(subTAG + "  currentRoundID = " + currentRoundID + "  downloadedLogSize = " + (downloadedlogs == null ? 0 : downloadedlogs.length)
                , log);
    }

    @Override
    public void setStartRoundID(int roundID) {
        if (downloadedlogs == null) {
            this.currentRoundID = roundID;
            this.initialRoundID = roundID;
        }
    }

    @Override
    public int getCurrentRoundID() {
        return currentRoundID;
    }

    @Override
    public int getDataSize() {
        // Adds the collected buffer's length to the base size.
        return super.getDataSize() + (downloadedlogs == null ? 0 : downloadedlogs.length);
    }
}
