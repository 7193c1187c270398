/*
 * Queues a sensor or GPS log upload as a retryable timed action and sends it as a multipart form
 * to the log upload URL. validate and revalidate add the action's UUID to the static
 * pendingUploads set. execute2 removes it on success or after three failed HTTP responses, and
 * onCancel removes it as well. execute2 reschedules itself through setNextAction: at once when
 * there is no network, and one minute later after a failed response or an exception.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentSkipListSet;

import lombok.SneakyThrows;
import okhttp3.MultipartBody;
import okhttp3.Response;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShotDataUpload extends TimedAction {

    static final long serialVersionUID = 100L;

    public static final transient String TAG = AppUtils.makeLogTag(ShotDataUpload.class);

    /**
     * Shared by all instances; holds the UUIDs of uploads that are queued or restored and have not
     * yet succeeded, been cancelled or been given up.
     */
    public static final ConcurrentSkipListSet pendingUploads = new ConcurrentSkipListSet<>();

    private final String descriptionAttribute;
    private final long userID;
    private final long deviceID;
    private final String userName;
    private final byte[] data;
    private final boolean sensorData;
    private final Date shotDate;

    /**
     * Counts failed attempts; the failed-response branch stops retrying once it reaches 3.
     */
    private int retryCount = 0;

    public ShotDataUpload(String descriptionAttribute, long userID, long deviceID, String userName, byte[] data, boolean sensorData, Date shotDate) {
        super("network_state");
        this.descriptionAttribute = descriptionAttribute;
        this.userID = userID;
        this.deviceID = deviceID;
        this.userName = userName;
        this.data = data;
        this.sensorData = sensorData;
        this.shotDate = shotDate;

        Logger4.logInfo(TAG, buildLogMessage("EMMIT", "\n descriptionAttribute = " + descriptionAttribute));
        if(AppUtils.isDetailedLogs()) {
            // Decodes the raw payload with the platform default charset, for logging only.
            Logger4.logInfo(TAG, "data = " + new String(data));
        }
    }

    /**
     * shot_id and round_id are always 0 and annotation is empty; coordinates pass through
     * CoordinateUtil.formatCoordinate first.
     */
    public static JSONObject buildShotJson(CoordinateUtil shotTag, long userId, long currentRoundId, long user_equipment_id, long equipment_subtype_id, String clientUUID) throws JSONException {
        JSONObject shot = new JSONObject();
        shot.put("shot_id", 0);
        shot.put("tag_shot_id", shotTag.getTagShotId());
        shot.put("tag_id", shotTag.getTagId());
        shot.put("shot_uuid", clientUUID);
        shot.put("timestamp", shotTag.getTimestamp());
        shot.put("latitude", CoordinateUtil.formatCoordinate(shotTag.getLocation().latitude));
        shot.put("longitude", CoordinateUtil.formatCoordinate(shotTag.getLocation().longitude));
        shot.put("user_equipment_id", user_equipment_id);
        shot.put("equipment_subtype_id", equipment_subtype_id);
        shot.put("annotation", "");
        shot.put("round_id", 0);
        shot.put("user_id", userId);
        shot.put("event_type", "shot");
        return shot;
    }

    @Override
    public void validate() throws ActionOutdatedExeption {
        Logger4.logInfo(TAG, buildLogMessage("ADD", ""));
        // The UUID is added before super.validate(), so it stays registered even if the superclass
        // then throws ActionOutdatedExeption.
        pendingUploads.add(UUID);
        super.validate();
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        // Here super.revalidate() runs first, so a thrown ActionOutdatedExeption leaves the UUID
        // out of the set.
        super.revalidate();
        Logger4.logInfo(TAG, "RESTORE");
        pendingUploads.add(UUID);
    }

    @Override
    public void onCancel() {
        Logger4.logInfo(TAG, "SAVED");
        pendingUploads.remove(UUID);
        super.onCancel();
    }

    @Override
    @SneakyThrows
    public void execute2() {

        Logger4.logInfo(TAG, buildLogMessage("START_EXECUTE", " readBytes:" + data.length + " server address = " + ApiUrls.logUploadUrl()));

        if (!hasNetworkConnection()) {
            // keep this action to run it again later
            setNextAction(this);
            // This throw sits outside the try below, so its catch does not swallow it, and
            // @SneakyThrows lets it propagate without a throws clause.
            throw new InvalidEventStateException("No available internet connection");
        }
        // Cleared so a finished or abandoned upload does not run again; the failure branches below
        // set it afresh.
        setNextAction(null);

        try {
            Response res;
            {
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                // The file name is android_, then the data type, then shotDate as yyyyMMdd_HHmmss
                // with US locale digits, then .log.
                String fileName = "android_" + getDataType() + dateFormat.format(shotDate) + ".log";
                // suffix separates sensor CSV from trackway CSV, and the payload goes in the
                // log_file part under the file name above.
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("description", descriptionAttribute)
                        .addFormDataPart("device_id", deviceID + "")
                        .addFormDataPart("user_id", userID + "")
                        .addFormDataPart("username", userName + "")
                        .addFormDataPart("log_file_type", getDataType())
                        .addFormDataPart("suffix", sensorData ? ".sensor.csv" : ".trackway.csv")
                        .addFormDataPart("log_file", fileName, new UploadRequest.ByteBody(data, UploadRequest.ContentType.LOG_FILE))
                        .build();
                res = new UploadRequest(requestBody, ApiUrls.logUploadUrl()).execute();
            }

            Logger4.logInfo(TAG, buildLogMessage("ON_EXECUTE", " HttpResponse res: " + res.body()));
            // Closing first still works, because isSuccessful reads only the status code, which
            // stays available after the body is released.
            res.close();

            if (res.isSuccessful()) {// shot was saved on backend
                pendingUploads.remove(UUID);
                Logger4.logInfo(TAG, buildLogMessage("DISMISS", " SUCCESS... Upload shot data"));
                Toaster.showMessageProvider(this::uploadSuccessMessage, 0);
            } else {
                retryCount++;
                Logger4.logError(TAG, buildLogMessage("ON_EXECUTE", " ERROR... Upload shot data, retry = " + retryCount));
                // With retryCount starting at 0, the first and second failures each schedule a
                // retry a minute later, and the third drops the upload with an error toast.
                if (retryCount >= 3) {
                    // error on retry count exceeded
                    // show error message and finish
                    setNextAction(null);
                    pendingUploads.remove(UUID);
                    Logger4.logError(TAG, buildLogMessage("DISMISS", " Count of retries exceeded. ABORT sending"));
                    Toaster.showErrorMessage(this::uploadFailedMessage, 0);
                } else {
                    // error on http request
                    // continue to retry
                    setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 60 * 1000L)));
                }
            }
        } catch (Exception e) {
            // exception while building or sending the request
            Logger4.logException(TAG, buildLogMessage("ON_EXECUTE", " EXCEPTION... Upload shot data, retry = " + retryCount), e);
            // This path always reschedules; retryCount rises, but only the failed-response branch
            // compares it with 3.
            retryCount++;
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 60 * 1000L)));
        }
    }

    @Override
    public void proceedToNext(Throwable t) {
        Logger4.logInfo(TAG, buildLogMessage("STOP_EXECUTE", ""));
        // t is dropped, so the superclass always receives null, whatever was thrown.
        super.proceedToNext(null);
    }

    public final boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) MelriRiaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    private CharSequence uploadSuccessMessage() {
        return (sensorData ? "Sensor" : "GPS") + " data uploaded";
    }

    private CharSequence uploadFailedMessage() {
        return (sensorData ? "Sensor" : "GPS") + " data upload failed";
    }

    /**
     * E.g. ("ADD", "") on a sensor upload gives "ADD[remy_data]  userID = <id>  deviceID = <id>
     * UUID<uuid>", with no space before the UUID; a null ending adds nothing.
     */
    public final String buildLogMessage(String operation, String endOfMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append(operation);
        sb.append("[");
        sb.append(getDataType());
        sb.append("]");
        sb.append("  ");
        sb.append("userID = ");
        sb.append(userID);
        sb.append("  ");
        sb.append("deviceID = ");
        sb.append(deviceID);
        sb.append(" UUID");
        sb.append(UUID);
        sb.append(endOfMessage == null ? "" : endOfMessage);
        return sb.toString();
    }

    @Override
    public int getExpiry() {
        return 0;
    }

    @Override
    public void onFinished() {
        Logger4.logInfo(TAG, buildLogMessage("REMOVE", ""));
    }

    public final String getDataType() {
        // Supplies the tag used in log prefixes, in the log_file_type field and in the file name.
        return sensorData ? "remy_data" : "remy_data_gps";
    }
}
