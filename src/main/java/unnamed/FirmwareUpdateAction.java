/*
 * Scheduled action that asks a cloud service for newer firmware for one device, downloads it and
 * queues it on the device. execute2 drops duplicate checkers for the same MAC through the shared
 * activeFirmwareCheckers set, then checks the network and device data. requestFirmwareUpdate
 * chains an RxJava pipeline: a Volley POST for the firmware list, JSON parsing into
 * Firmware_download, and an HttpURLConnection download into a ClubSelection.
 * handleFirmwareDownloadComplete then either schedules a retry or calls handleFirmwareUpload,
 * which queues the update, shows a toast, broadcasts availability and, for some device types,
 * starts a second pass for tag firmware.
 */
package unnamed;

import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

import lombok.SneakyThrows;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.data.model.Firmware_download;
import org.json.JSONArray;
import org.json.JSONObject;

public class FirmwareUpdateAction extends TimedAction {

    public static final transient String LOG_TAG = AppUtils.getClassName(FirmwareUpdateAction.class);

    static final long serialVersionUID = 100L;

    private final String deviceMAC;

    /**
     * Counts consecutive failed cloud attempts; it goes back to 0 when the third failure gives up.
     */
    private int retryCount = 0;

    /**
     * Returned by getExpiry: 5 * 60 * 1000 = 300000 ms.
     */
    private static final int MEDALLION_FIRMWARE_CHECK_TIMEOUT = 5 * 60 * 1000; // 5 minutes

    public FirmwareUpdateAction(String deviceMAC) {
        super("network_state");
        this.deviceMAC = deviceMAC;

        MedallionDevice medallionDevice = getDevice();
        // Appending the MAC makes the UUID end with the 17 characters that execute2 compares to
        // find another checker for the same device. The UUID is registered right away.
        UUID += deviceMAC;
        activeFirmwareCheckers.add(UUID);

        Logger4.debug(LOG_TAG, "EMMIT medInfo = " + medallionDevice);
    }

    public static CharSequence getFirmwareErrorMessage(boolean isMedallion)
    {
        return "Cannot get new firmware for " + (isMedallion ? "Medallion" : "Tag") + " from cloud";
    }

    /**
     * Returns false when there is no active network, and also when one exists but is not
     * connected.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager)
                MelriRiaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static Observable checkFirmwareOnCloud(String url)
    {
        Logger4.debug(LOG_TAG, "checkFirmwareOnCloud() START");

        // Observable.create defers the request until subscription; the Volley callbacks then emit
        // the response or the error on this emitter.
        return Observable.create(emitter -> {
            sendFirmwareCheckRequest(url, emitter);
        });
    }

    public static void onCloudResponse(ObservableEmitter emitter, JSONObject response) {
        Logger4.debug(LOG_TAG, "checkFirmwareOnCloud() receive response from cloud \nresp = " + response.toString());
        // Emits exactly one JSONObject and then completes, so the parsing flatMap runs once.
        emitter.onNext(response);
        emitter.onComplete();
    }

    public static void onCloudError(ObservableEmitter emitter, VolleyError e) {
        Logger4.error(LOG_TAG, "checkFirmwareOnCloud() receive error from cloud = ", e);
        emitter.onError(e);
    }

    public static void sendFirmwareCheckRequest(String url, ObservableEmitter emitter) {
        try {
            ApiJsonRequest request = new ApiJsonRequest(
                    Request.Method.POST,
                    url,
                    response -> {
                        onCloudResponse(emitter, (JSONObject) response);
                    },
                    error -> {
                        onCloudError(emitter, error);
                    },
                    LOG_TAG);

            RequestQueue2.getInstance().add(request);
        } catch (Exception e) {
            Logger4.exception(LOG_TAG, "checkFirmwareOnCloud() EXCEPTION... Upload shot data", e);
            emitter.onError(e);
        }
    }

    public static Observable startDownloadFirmware(String hwRev, String firmwareRev, boolean isMedallion, String tag) {
        // Only a 0x-prefixed string is accepted; anything else throws at once, before any
        // Observable is built.
        if (!hwRev.startsWith("0x")) {
            throw new IllegalArgumentException("HWRev should be one byte hex value e.g 0x21");
        }

        byte[] hwRevBytes = TagCodec.hexToBytes(hwRev.substring(2));
        // Byte.toString prints the first decoded byte in signed decimal, so byte values of 0x80
        // and above come out negative in the query.
        String hwRevString = Byte.toString(hwRevBytes[0]);

        String url = ApiUrls.firmwareDownloadUrl() +
                "?hardware_revision=" + hwRevString+
                "&greater_than_version=" + firmwareRev;

        Logger4.debug(tag, "startDownloadFirmware() for " + (isMedallion ?  "MEDALLION" : "TAG")
                + ", connect to : " + url);

        // subscribeOn applies to the subscription of the whole chain, so the cloud request starts
        // on the IO scheduler; later stages run on whichever thread emits into them.
        return FirmwareUpdateAction.checkFirmwareOnCloud(url)
                .flatMap(response -> FirmwareUpdateAction.parseFirmwareUpdateResponse((JSONObject) response, firmwareRev))
                .subscribeOn(Schedulers.io())
                .flatMap(firmwareResult -> FirmwareUpdateAction.downloadFirmware((Firmware_download) firmwareResult, hwRev));
    }

    public static Observable parseFirmwareUpdateResponse(JSONObject response, String firmwareRev) {
        Logger4.debug(LOG_TAG, "parseFirmWareUpdateResult() START");

        return Observable.create(emitter -> {
            emitFirmwareUpdateResult(response, firmwareRev, emitter);
        });
    }

    public static void emitFirmwareUpdateResult(JSONObject firmWareUpdateResponse, String firmwareRev, ObservableEmitter emitter) {
        Firmware_download firmwareDownload = null;
        try {
            // A missing firmware_download key throws JSONException, which becomes onError. An
            // empty array, or a first entry whose version matches, emits an empty
            // Firmware_download instead.
            final JSONArray firmwareArray = firmWareUpdateResponse.getJSONArray("firmware_download");
            if (firmWareUpdateResponse.getJSONArray("firmware_download").length() > 0) {
                Object firmwareJson = firmwareArray.get(0);

                firmwareDownload = JsonUtils.fromJson(firmwareJson.toString(), Firmware_download.class);

                if (firmwareDownload != null && !firmwareDownload.version.equals(firmwareRev)){
                    Logger4.debug(LOG_TAG, "parseFirmWareUpdateResult() new firmware available, url = " + firmwareDownload.location_url);
                    emitter.onNext(firmwareDownload);
                } else {
                    Logger4.debug(LOG_TAG, "parseFirmWareUpdateResult() new firmware not detected, finish execution");
                    emitter.onNext(new Firmware_download());
                }
            } else {
                //  Empty list: emit an empty download so the caller still receives a result
                emitter.onNext(new Firmware_download());
            }

            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    public static Observable downloadFirmware(Firmware_download firmwareDownload, String hwRev) {
        Logger4.debug(LOG_TAG, "downloadFirmware() START");

        return Observable.create(emitter -> {
            downloadFirmwareFile(firmwareDownload, hwRev, emitter);
        });
    }

    public static void downloadFirmwareFile(Firmware_download firmwareDownload, String hwRev, ObservableEmitter emitter) {
        HttpURLConnection connection = null;
        InputStream input = null;

        try {
            // Without a location_url nothing is fetched. A ClubSelection with a null version and
            // zero bytes is emitted, and handleFirmwareUpload does not queue it.
            if (firmwareDownload.location_url == null) {
                emitter.onNext(new ClubSelection(hwRev, null, new byte[0]));
                emitter.onComplete();
                return;
            }

            try {
                connection = (HttpURLConnection) new URL(firmwareDownload.location_url).openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    emitter.onError(new IOException("Bad response code \nCode = " + connection.getResponseCode() +
                            " message = " + connection.getResponseMessage()));
                }

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                input = connection.getInputStream();
                Logger4.debug(LOG_TAG, "downloadFirmware() new firmware available, url = " + firmwareDownload.location_url);
                // Reads the body in 4 KB chunks into memory, so the whole image is held as one
                // byte array.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while((bytesRead = input.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                emitter.onNext(new ClubSelection(hwRev, firmwareDownload.version, os.toByteArray()));
                emitter.onComplete();
            } catch (Exception e) {
                // If the subscriber has already gone, the error is not emitted; a failure while
                // emitting it is only logged.
                try {
                    if (!emitter.isDisposed())
                    {
                        emitter.onError(e);
                    }
                } catch (Exception ee) {
                    Logger4.exception(LOG_TAG, "Handled - downloadFirmware:" + e, e);
                }
            }
        } finally
        {
            // Runs on every path, the early return included, closing the stream and disconnecting
            // only what was opened.
            StreamUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called on completion. firmwareResult[0] holds the last value onNext stored, or null if the
     * stream completed without one.
     */
    private void handleFirmwareResult(ClubSelection[] firmwareResult, String firmwareVersion, boolean isMedallionDevice) {
        handleFirmwareDownloadComplete(firmwareResult[0], firmwareVersion, isMedallionDevice);
    }

    private void handleFirmwareError(boolean isMedallionDevice, Throwable throwable) {
        // Any error is mapped to a null result, so handleFirmwareDownloadComplete takes the retry
        // path.
        handleFirmwareDownloadComplete(null, null, isMedallionDevice);
    }

    public final void requestFirmwareUpdate(String hwRev, String firmwareVersion, boolean isMedallion) {
        // A one-element array lets the onNext lambda pass its value to the completion lambda,
        // because a lambda cannot assign a captured local.
        final ClubSelection[] firmwareResult = new ClubSelection[1];

        FirmwareUpdateAction.startDownloadFirmware(hwRev, firmwareVersion, isMedallion, LOG_TAG)
                .subscribe(
                        (result) -> { FirmwareUpdateAction.storeFirmwareResult(firmwareResult, (ClubSelection) result); },
                        (error) -> {
                            this.handleFirmwareError(isMedallion, (Throwable) error);
                        },
                        () -> {
                            this.handleFirmwareResult(firmwareResult, firmwareVersion, isMedallion);
                        });
    }

    public static void storeFirmwareResult(ClubSelection[] firmwareResult, ClubSelection firmware) {
        firmwareResult[0] = firmware;
    }

    public final MedallionDevice getDevice() {
        return (MedallionDevice) ActionRepository.find(deviceMAC, MedallionDevice.class);
    }

    /**
     * Shared by all instances; it holds the UUIDs of registered checkers, each ending in its
     * device MAC.
     */
    public static final ConcurrentSkipListSet activeFirmwareCheckers = new ConcurrentSkipListSet();

    @Override
    public void validate() {
        Logger4.debug(LOG_TAG, "ADD");
        // Re-registers this UUID; the set ignores duplicates, so repeated calls keep a single
        // entry.
        activeFirmwareCheckers.add(UUID);
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        // The UUID is added only after the superclass check passes; if that check throws
        // ActionOutdatedExeption, nothing is added.
        super.revalidate();

        Logger4.debug(LOG_TAG, "RESTORE");
        activeFirmwareCheckers.add(UUID);
    }

    @Override
    public void onCancel() {
        Logger4.debug(LOG_TAG, "SAVED");
        // Unregisters before delegating, so a cancelled action no longer makes other checkers for
        // the same device skip.
        activeFirmwareCheckers.remove(UUID);
        super.onCancel();
    }

    @Override
    @SneakyThrows
    public void execute2() {
        Logger4.debug(LOG_TAG, "START_EXECUTE");

        ConcurrentSkipListSet currentCheckers = activeFirmwareCheckers;

        // With a single entry there can be no duplicate, so the scan is skipped. Otherwise any
        // other UUID with the same 17-character MAC suffix makes this action unregister and stop,
        // with no next action.
        if(currentCheckers.size() > 1) {
            // skip when another checker for the same device (last 17 chars = MAC) is registered
            Iterator iterator = currentCheckers.iterator();
            while (iterator.hasNext()) {
                String uuid = (String) iterator.next();
                if (!uuid.equals(UUID) && uuid.substring(uuid.length() - 17).equals(deviceMAC)) {
                    Logger4.debug(LOG_TAG, "onExecute() found more than one firmware checker, skip execution");
                    setNextAction(null);

                    activeFirmwareCheckers.remove(UUID);
                    Logger4.debug(LOG_TAG, "DISMISS");

                    return;
                }
            }
        }

        // Without a network the action sets itself as its next action and throws, keeping its UUID
        // registered.
        if (!isNetworkAvailable()) {
            setNextAction(this);
            throw new InvalidEventStateException("No available internet connection");
        }

        MedallionDevice medallionDevice = getDevice();
        // Cleared here, so each early return below ends the chain with no follow-up action.
        setNextAction(null);

        if (medallionDevice == null) {
            Logger4.warn(LOG_TAG, "onExecute() medallion not found");
            activeFirmwareCheckers.remove(UUID);
            Logger4.debug(LOG_TAG, "DISMISS");
            return;
        }

        // Expects a four-character hardware revision such as 0x21, which also passes the 0x-prefix
        // check in startDownloadFirmware.
        if (medallionDevice.getHwRev() == null || medallionDevice.getHwRev().length() != 4) {
            Logger4.debug(LOG_TAG, "onExecute(DISMISS) medallion do not have FW skip firmware checking");
            activeFirmwareCheckers.remove(UUID);
            return;
        }

        if (ClubSelection.parseVersion(medallionDevice.getFirmwareRev()) == 0) {
            Logger4.debug(LOG_TAG, "onExecute(DISMISS) medallion has firmware version 0.0.0.0");
            activeFirmwareCheckers.remove(UUID);
            return;
        }

        ClubSelection recordTag = medallionDevice.getRecord();
        if (recordTag != null && recordTag.getVersion().startsWith("10")) {
            medallionDevice.requestRefresh();
        }

        // createFuture must come before the asynchronous request, because the completion handlers
        // end by calling runFuture.
        createFuture();
        boolean isMedallion = true;

        // A pending update record's version is used before the device's reported firmware, so a
        // version already queued is not offered again.
        String firmwareVersion = medallionDevice.getRecord() != null
                ? medallionDevice.getRecord().getVersion()
                : medallionDevice.getFirmwareRev();

        String hwRev = medallionDevice.getHwRev();

        requestFirmwareUpdate(hwRev, firmwareVersion, isMedallion);
    }

    public final void handleFirmwareDownloadComplete(ClubSelection firmware, String firmwareVersion, boolean isMedallion) {
        Logger4.debug(LOG_TAG, "handleFirmwareDownloadComplete() firmware = " + firmware);
        setNextAction(null);
        // A null firmware means the pipeline failed or completed without a value.
        if (firmware == null) {
            handleRetry(firmwareVersion, isMedallion);
        } else {
            handleFirmwareUpload(firmware, firmwareVersion, isMedallion);
        }
    }

    public final void handleRetry(String firmwareVersion, boolean isMedallion) {
        Logger4.debug(LOG_TAG, "handleRetry()");

        // The delay grows with the square of the attempt: 10 s after the first failure and 40 s
        // after the second. The third failure gives up, resets the counter and reports the failure
        // through handleFirmwareUpload with null.
        if (++retryCount < 3) {
            Logger4.warn(LOG_TAG, "handleRetry() Cannot download Medallion firmware from Cloud = " + retryCount);
            setNextAction(new DelayedAction(this,
                    new Date(System.currentTimeMillis() + 10 * 1000 * retryCount * retryCount)));
        } else {
            Logger4.warn(LOG_TAG, "handleRetry() Cannot download Medallion firmware from Cloud, skip it");
            retryCount = 0;
            handleFirmwareUpload(null, firmwareVersion, isMedallion);
        }

        runFuture();
    }

    public final void handleFirmwareUpload(ClubSelection firmware, String firmwareVersion, boolean isMedallion) {
        Logger4.debug(LOG_TAG, "handleFirmwareUpload()");
        MedallionDevice medallionDevice = getDevice();
        if (medallionDevice == null) {
            activeFirmwareCheckers.remove(UUID);
            Logger4.debug(LOG_TAG, "DISMISS");
            setNextAction(null);
            runFuture();
            return;
        }

        // A null firmware only shows the error toast; the later firmware != null blocks are
        // skipped.
        if (firmware == null){
            Logger4.debug(LOG_TAG, "handleFirmwareUpload() Cannot get new firmware for " + ((isMedallion) ? "Medallion" : "Tag") + " from cloud");
            Toaster.showMessageProvider(() -> getFirmwareErrorMessage(isMedallion), Toast.LENGTH_SHORT);
        }
        else if (firmware.getData().length > 0) {
            Logger4.debug(LOG_TAG, "handleFirmwareUpload() Firmware for " + ((isMedallion) ? "Medallion" : "Tag") + " downloaded from cloud");
            if(isMedallion) {
                ClubSelection udpateRecord = medallionDevice.getRecord();
                //Check if we already requested same update- so we dont queue it twice
                if(udpateRecord == null || udpateRecord.differsFrom(firmware.getVersion())) {
                    ClubSelection task = medallionDevice.queueUpdate(firmware.getData(), firmware.getVersion());
                    // The device is marked unseen only when the queued version is newer than the
                    // firmware it runs.
                    if (task.isNewerThan(medallionDevice.getFirmwareRev())) {
                        medallionDevice.setSeen(false);
                    }
                }
            }
            else { // Tag
                ClubSelection udpateRecord = medallionDevice.getTagRecord();
                if(udpateRecord == null || udpateRecord.differsFrom(firmware.getVersion())) {
                    ClubSelection task = medallionDevice.queueTagUpdate(firmware.getData(), firmware.getVersion());
                    if (task.isNewerThan(medallionDevice.getTagFirmwareRev())) {
                        medallionDevice.setSeen(false);
                    }
                }
            }
        }

        // The message is based on the device's pending record after any queueing above, so it can
        // report a newer update queued earlier even when this download brought nothing new.
        if (firmware != null) {
            Context app = MelriRiaApplication.getInstance();
            String name = app.getString(isMedallion ? R.string.title_medallion : R.string.title_tag);
            String message;
            if (isMedallion)
            {
                if (medallionDevice.getRecord() != null && medallionDevice.getRecord().isNewerThan(medallionDevice.getFirmwareRev())) {
                   message =  app.getString(R.string.message_new_fw_available_for_update, name, medallionDevice.getRecord().getVersion());
                } else {
                    message =  app.getString(R.string.message_device_has_latest_fw, name);
                }
            } else // Tag
            {
                if (medallionDevice.getTagRecord() != null && medallionDevice.getTagRecord().isNewerThan(medallionDevice.getTagFirmwareRev())) {
                    message =  app.getString(R.string.message_new_fw_available_for_update, name, medallionDevice.getTagRecord().getVersion());
                } else {
                    message =  app.getString(R.string.message_device_has_latest_fw, name);
                }
            }
            Logger4.debug(LOG_TAG, "handleFirmwareUpload() " + message);
            Toaster.showMessageText(message, Toast.LENGTH_SHORT);
        }

        // For these device types, a successful device pass starts a second request for tag
        // firmware that reuses this action and its future. That pass comes back here with
        // isMedallion false and ends in the else branch.
        if (TagUtils.isProDeviceTag(medallionDevice) || TagUtils.isKznDeviceTag(medallionDevice)) {
            if (firmware != null && isMedallion) {
                ClubSelection recordUpdate = medallionDevice.getTagRecord();

                Logger4.debug(LOG_TAG, "handleFirmwareUpload()  TagFW File Ver = " + ((recordUpdate != null) ? recordUpdate.getVersion() : "null") + " TagFW Med Ver = " + medallionDevice.getTagFirmwareRev());

                String tagFirmwareVersion = (recordUpdate != null) ? recordUpdate.getVersion() : null ;
                if (tagFirmwareVersion == null || tagFirmwareVersion.length() == 0){
                    tagFirmwareVersion = "0.0.0.0";
                }
                boolean isMedallion2 = false;
                String tagHardwareVersion = "0x30"; // fixed hardware revision used for the tag
                requestFirmwareUpdate(tagHardwareVersion, tagFirmwareVersion, isMedallion2);
            }  else {
                activeFirmwareCheckers.remove(UUID);
                Logger4.debug(LOG_TAG, "DISMISS");

                if (medallionDevice.hasFirmware() && !medallionDevice.isUpdating()){
                    // The broadcast goes out only when the device reports firmware and no update
                    // is running; the intent carries the MAC under device_mac_address.
                    Intent intent = new Intent("new_remy_firmware_available");
                    intent.putExtra("device_mac_address", deviceMAC);
                    LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance())
                            .sendBroadcast(intent);
                }

                runFuture();
            }
        } else {
            // Unlike the branch above, this path also needs a non-null download before it
            // broadcasts.
            if (firmware != null && medallionDevice.hasFirmware() && !medallionDevice.isUpdating()) {
                Intent intent = new Intent("new_remy_firmware_available");
                intent.putExtra("device_mac_address", deviceMAC);
                LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance())
                        .sendBroadcast(intent);
            }

            activeFirmwareCheckers.remove(UUID);
            Logger4.debug(LOG_TAG, "DISMISS");

            runFuture();
        }
    }

    @Override
    public void proceedToNext(Throwable throwable) {
        // The throwable is discarded, so the superclass receives null instead of the failure.
        super.proceedToNext(null);
        Logger4.debug(LOG_TAG, "STOP_EXECUTE");
    }

    @Override
    public int getExpiry() {
        return MEDALLION_FIRMWARE_CHECK_TIMEOUT;
    }

    @Override
    public void onFinished() {
        Logger4.debug(LOG_TAG, "REMOVE");
    }
}
