/*
 * Downloads logs over Bluetooth for a list of round ids one at a time, appending each round's
 * bytes after a header line to one buffer. After the final round it logs the buffer, shows a toast
 * and hands off to the base handler. addRoundId may extend the list only while the first round is
 * current, and no retries are allowed.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import com.google.android.gms.common.util.ArrayUtils;

import java.io.ByteArrayOutputStream;

import org.melriria.game.action.base.Action;

public class LogsUploadAction extends BaseBluetoothAction {
    /**
     * Never null after the constructor; roundIDX indexes the round now being fetched.
     */
    private int[] roundIDs;
    private int roundIDX;

    private byte[] downloadedlogs;

    public LogsUploadAction(BluetoothDevice device, int[] roundIDs, Action finishedAction) {
        super(device, finishedAction);
        this.roundIDs = roundIDs;

        // A null list becomes empty so the length checks elsewhere work.
        if ( roundIDs == null)
            this.roundIDs = new int[0];

         UUID = device.getAddress() + java.util.Arrays.toString(roundIDs);
    }

    @Override
    public void handleLogsUpload(ByteArrayOutputStream outputStream) {
        Logger4.debug(TAG, formatLogMessage("handleLogsUpload()", "  data size = " + outputStream.size()));

        // The header is appended even when a round returns no data, so every round is marked in
        // the combined log.
        if ( outputStream.size() > 0) {

            if ( downloadedlogs == null)
                downloadedlogs = new byte[0];

            downloadedlogs = ArrayUtils.concatByteArrays(downloadedlogs, ("\nLogs for roundID = " + roundIDs[roundIDX]  + "\n" ).getBytes(), outputStream.toByteArray());

        } else {

            if ( downloadedlogs == null)
                downloadedlogs = new byte[0];

            downloadedlogs = ArrayUtils.concatByteArrays(downloadedlogs, ("\nLogs for roundID = " + roundIDs[roundIDX]  + "\n" ).getBytes());

            Logger4.warn(TAG, formatLogMessage("handleLogsUpload()", "No logs was downloaded from medallion mac = " + event));

        }

        // With rounds left, advance and request the next one, returning early so the base handler
        // runs only once, after the final round.
        if ( roundIDX < roundIDs.length - 1) {
            Logger4.debug(TAG, formatLogMessage("handleLogsUpload()", "need upload next round"));

            roundIDX++;

            uploadNextRound();

            return;
        }



        if ( this.downloadedlogs != null && this.downloadedlogs.length > 0) {

            Logger4.debug("MED_LOGS", formatLogMessage("handleLogsUpload()", "Logs downloaded from medallion mac = " + event +
                    " \n" + new String(downloadedlogs)));

            Toaster.showInfoText("Logs downloaded from medallion mac = " + event, Toast.LENGTH_SHORT);

        } else {

            Toaster.showErrorText("No logs was downloaded from medallion mac = " + event, Toast.LENGTH_SHORT);

        }

        super.handleLogsUpload(outputStream);

    }

    @Override
    public String formatLogMessage(String method, String msg) {

        // Shows NO ROUND when the list is empty instead of indexing it.
        return super.formatLogMessage( method + "  roundIDs count = " + roundIDs.length + "  roundIDX = " + roundIDX + "  curr round id = " + ( roundIDs.length > 0 ? roundIDs[roundIDX] : "NO ROUND" ), msg);
    }

    @Override
    public void addRoundId(int roundId) {

        // Ignored once fetching has moved past the first round.
        if ( roundIDX > 0)
            return;

        if ( roundIDs.length == 0) {
            roundIDs = new int[]{roundId};

        } else if (roundId > roundIDs[roundIDs.length - 1]){

            int newIDX = roundIDs.length;

            int roundID = roundIDs[roundIDs.length - 1] + 1;

            roundIDs = java.util.Arrays.copyOf(roundIDs, roundIDs.length + ( roundId -  roundIDs[roundIDs.length - 1]));

            // Fill the gap up to the new round id with consecutive ids
            for (int i = newIDX; i < roundIDs.length; i++)
            {
                roundIDs[i] = roundID;

                roundID++;
            }

        }

        Logger4.debug(TAG, formatLogMessage("onBusyStatusRead()", " final rounds list = " + java.util.Arrays.toString(roundIDs)));
    }

    @Override
    public int getCurrentRoundId() {
        return  roundIDs[roundIDX];
    }

    @Override
    public int getMaxRetries() {
        // Zero retries: a failed round is not attempted again.
        return  0;
    }


}
