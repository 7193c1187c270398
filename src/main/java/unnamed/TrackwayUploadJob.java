/*
 * Queued action that uploads a byte array of trackway data as a multipart "trackway.csv" file to a
 * URL built from the round, sc, user and device IDs. The static pendingUploads set records the
 * UUIDs of uploads still outstanding. validate and revalidate add the action's UUID, and a
 * success, a give-up after three failed responses, or a cancel removes it. Rescheduling goes
 * through setNextAction: the job queues itself when offline, and a DelayedAction one minute later
 * after a failed response or a transient server error.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.concurrent.ConcurrentSkipListSet;

import lombok.SneakyThrows;
import okhttp3.MultipartBody;
import okhttp3.Response;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;

public class TrackwayUploadJob extends TimedAction {
    public static final transient String TAG = AppUtils.makeLogTag(TrackwayUploadJob.class);
    /**
     * Shared across all instances and threads, hence the concurrent set.
     */
    public static final ConcurrentSkipListSet pendingUploads = new ConcurrentSkipListSet();
    private final long roundID;
    private final long scID;
    private final long userID;
    private final long deviceID;
    private final byte[] trackwayData;

    /**
     * Counts only unsuccessful HTTP responses; exceptions never raise it.
     */
    private int retryCount = 0;

    public TrackwayUploadJob(final long roundID, final long scID, final long userID, final long deviceID, final byte[] trackwayData) {
        super("network_state");
        this.roundID = roundID;
        this.scID = scID;
        this.userID = userID;
        this.deviceID = deviceID;
        this.trackwayData = trackwayData;
    }

    @Override
    public void validate() {
        Logger4.debug(TAG, buildLogMessage("ADD", ""));
        pendingUploads.add(UUID);

    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        super.revalidate();
        Logger4.debug(TAG, "RESTORE");
        pendingUploads.add(UUID);
    }

    @Override
    public void onCancel() {
        Logger4.debug(TAG, "SAVED");
        pendingUploads.remove(UUID);
        super.onCancel();
    }

    @Override
    @SneakyThrows
    public void execute2() {
        // Without a connection the job queues itself as the next action and throws. Lombok's
        // SneakyThrows lets the checked exception leave without a throws clause.
        if (!isNetworkAvailable()) {
            setNextAction(this);
            throw new InvalidEventStateException("No available internet connection");
        }

        // Cleared first so that, unless a branch below sets a retry, nothing runs after this
        // attempt.
        setNextAction(null);
        String url = null;
        try {
            url = ApiUrls.trackwayUploadUrl(roundID, userID, scID, deviceID);
            Logger4.debug(TAG, url);

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(
                            "file", "trackway.csv", new UploadRequest.ByteBody(trackwayData, UploadRequest.ContentType.TRACK_WAY))
                    .build();

            UploadRequest httpRequest = new UploadRequest(requestBody, url);
            Response res = httpRequest.execute();
            Logger4.debug(TAG, buildLogMessage("ON_EXECUTE",  " HttpResponse res: " + res.body()));
            // Closing releases the response body, while isSuccessful still reads the already
            // received status code (2xx).
            res.close();

            if (res.isSuccessful()) {
                pendingUploads.remove(UUID);
                Logger4.debug(TAG, buildLogMessage("DISMISS", " SUCCESS... Upload trackway data"));
                Toaster.showInfoText("Trackway data uploaded", 0);
            } else {
                retryCount++;
                Logger4.error(TAG, buildLogMessage("ON_EXECUTE",  " ERROR... Upload trackway data, retry = " + retryCount));
                // The third failed response (retryCount 3) ends the job with an error toast.
                // Responses one and two schedule a retry one minute later.
                if (retryCount >= 3) {
                    setNextAction(null);
                    pendingUploads.remove(UUID);
                    Logger4.error(TAG, buildLogMessage("DISMISS", " Count of retries exceeded. ABORT sending"));
                    Toaster.showErrorText("Trackway data upload failed", 0);
                } else {
                    // Retry in one minute
                    setNextAction(new DelayedAction(this,  new Date(System.currentTimeMillis() + 60000L)));
                }
            }

        } catch (Exception e) {
            Logger4.exception(TAG, buildLogMessage("ON_EXECUTE", " EXCEPTION... Upload trackway data, retry = " + retryCount), e);

            int respCode = -1;
            NetworkResponse netResponse = null;
            // Status details exist only when the cause is a VolleyError that carries a network
            // response.
            if (e.getCause() != null && e.getCause() instanceof VolleyError) {
                netResponse = ((VolleyError) e.getCause()).networkResponse;
                if (netResponse != null) {
                    Logger4.error(TAG, buildLogMessage("ON_EXECUTE",  " EXCEPTION... DETAILS:  \n response code = " + netResponse.statusCode + " \n response body = "
                            + new String(netResponse.data)));
                }

            }


            // Transient server-side errors are retried in one minute
            if (netResponse != null) {
                respCode = netResponse.statusCode;
                // Request timeout, too many requests and the 5xx gateway and availability errors
                // count as temporary and are retried in a minute without touching retryCount. Any
                // other exception is only logged, and no retry is scheduled.
                if (respCode == 500 ||
                        respCode == 429 ||
                        respCode == 503 ||
                        respCode == 502 ||
                        respCode == 408 ||
                        respCode == 504) {
                    setNextAction(new DelayedAction( this, new Date(System.currentTimeMillis() + 60000L)));
                    return;
                }
            }

            Logger4.exception(TAG, buildLogMessage("ON_EXECUTE", " EXCEPTION... cannot detect a cause dismiss uploading  respCode = " + ( netResponse != null? netResponse.statusCode : "NONE")), e);

        }

    }

    @Override
    public void proceedToNext(Throwable th) {
        Logger4.debug(TAG, buildLogMessage("STOP_EXECUTE", ""));
        // The received throwable is not passed on; super always gets null.
        super.proceedToNext(null);

    }

    public final boolean isNetworkAvailable() {
        // Returns false when there is no active network or when it is not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) MelriRiaApplication.getInstance().getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    public int getExpiry() {
        return 199997;
    }

    @Override
    public void onFinished() {
        Logger4.debug(TAG, buildLogMessage("REMOVE", ""));
    }

    public final String buildLogMessage(final String action, final String details) {
        // The fields are joined without separators: ADD with empty details gives "ADDroundID =
        // 1scID = 2userID = 3  UUID" followed by the UUID. Null details add nothing.
        return action + "roundID = " + roundID + "scID = " + scID + "userID = " + userID + "  UUID" + UUID + (details == null ? "" : details);
    }
}
