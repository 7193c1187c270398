/*
 * Static helpers and background tasks move game data between the device and a server. They read,
 * flush and end server-side data streams, upload round log files from app storage as multipart
 * forms, poll the server until uploaded files finish processing, and download firmware into app
 * storage. The data-stream calls queue a request and then block the calling thread on a
 * RequestFuture until a reply or a timeout. The tasks hand their results to BackgroundTask
 * callbacks. The static progressDialog is shared: showProgressStatusDialog sets it,
 * ProcessingStatusTask shows it before polling, and dismissDialog clears it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.android.volley.toolbox.RequestFuture;

import okhttp3.MultipartBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.DataStream;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.GameProcessingStatus;
import org.melriria.game.data.model.GameUpload;
import org.melriria.game.views.AutoFitTextView;
import org.melriria.game.views.FontTextView;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameUploadUtil {

    /**
     * Holds the dialog most recently created by showProgressStatusDialog, or null after
     * dismissDialog; there is one slot for the whole app, so a new dialog replaces the reference
     * to the old one.
     */
    public static Dialog progressDialog;

    /**
     * Ends the server data stream addressed by dataStream.id and parses the reply into a
     * DataStream. On any failure, such as a timeout, a request error or a parse exception, it logs
     * the error and returns the fresh empty DataStream created below, never the input.
     */
    public static DataStream endGameDataStream(DataStream dataStream,String logTag) {
        String url = ApiUrls.dataStreamUrl() + dataStream.id;
        DataStream dataStreamResponse = new DataStream();
        try {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            ApiJsonRequest request = new ApiJsonRequest(3,url, future, future,logTag);
            request.setShouldCache(false);
            RequestQueue2.getInstance().add(request);
            // Blocks for up to 60 seconds; a timeout throws TimeoutException, which the catch
            // below handles.
            JSONObject responseEndDataStream = future.get(60, TimeUnit.SECONDS);
            dataStreamResponse = JsonUtils.fromJson(responseEndDataStream.toString(), DataStream.class);
            Logger4.debug("GameUploadUtil---- responseEndDataStream", responseEndDataStream.toString());
        } catch (Exception e) {
            Logger4.error("GameUploadUtil", "Handled - endGameDataStream:" + e,e);
        }
        return dataStreamResponse;
    }

    /**
     * Looks for the local file fileName + ".txt" in the app storage directory and compares its
     * length with the size the server reports in dataStream.total_size. It sends only when the
     * local file is longer, with start_position set to total_size; for example, a 5000-byte file
     * against total_size 3000 sends start_position "3000". A missing file has length 0, so nothing
     * is sent. The return value is dataStream.toString(), captured before any upload, whether the
     * upload succeeds or fails.
     */
    public static String executeMultipartChunkUploadPost(String fileName, DataStream dataStream) {
        try {
            String uploadingFileName = fileName + ".txt";
            Logger4.info("GameUploadUtil", "executeMultipartChunkUploadPost - Upload start");
            String result = dataStream.toString();
            Logger4.info("GameUploadUtil", "executeMultipartChunkUploadPost - UploadingFileName:" + uploadingFileName);
            String url = ApiUrls.dataStreamUrl() + dataStream.id;
            Logger4.info("GameUploadUtil", "executeMultipartChunkUploadPost - URL:" + url);
            File file = new File(StorageUtils.getStorageDir(MelriRiaApplication.getInstance()), uploadingFileName);
            Logger4.info("GameUploadUtil",
                    "executeMultipartChunkUploadPost - FileLength:FilePath" + file.length() + ":"
                    + file.getAbsoluteFile());
            // only the part of the file beyond what the server already has is sent
            if (file.length() > dataStream.total_size) {
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("start_position", "" + dataStream.total_size)
                        .addFormDataPart("stream_data", "stream_data", new UploadRequest.FilePart(file, UploadRequest.ContentType.LOG_FILE)).build();
                Response response = new UploadRequest(body, url).execute();
                new StringBuilder().append(" StreamUploadHttpResponse res: ").append(response.body());
                if (response.isSuccessful()) {
                    Logger4.info("GameUploadUtil", "executeMultipartChunkUploadPost - End:SUCCESS");
                } else {
                    Logger4.warn("GameUploadUtil", "executeMultipartChunkUploadPost - End:ERROR");
                }
                // Closes the response on both the success and the error branch so the connection
                // is released.
                response.close();
            }
            return result;
        } catch (Exception e) {
            Logger4.error("GameUploadUtil", "Handled - executeMultipartChunkUploadPost:" + e, e);
            return dataStream.toString();
        }
    }

    /**
     * Asks the server to flush the stream at <stream url>/flush. It returns false with no network
     * call for a null stream or id 0, and false when the reply does not arrive within 10 seconds
     * or the request fails. It returns true only after a reply is received.
     */
    public static boolean flushGameDataStream(DataStream dataStream,String logTag) {
        if(dataStream == null || dataStream.id == 0){
            return false;
        }
        String url = ApiUrls.dataStreamUrl() + dataStream.id + "/flush";
        try {

            Logger4.info("GameUploadUtil", logTag+":Calling Flush");

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            ApiJsonRequest request = new ApiJsonRequest(2,url, future, future,logTag);
            request.setShouldCache(false);
            RequestQueue2.getInstance().add(request);
            // Uses a shorter 10-second wait than the 60 seconds used by the other data-stream
            // calls.
            JSONObject responseEndDataStream = future.get(10, TimeUnit.SECONDS);
            Logger4.info("GameUploadUtil:"+logTag+": responseEndDataStream", responseEndDataStream.toString());
        } catch (Exception e) {
            Logger4.error("GameUploadUtil", "Handled - flushGameDataStream:" + e,e);
            return false;
        }
        return true;
    }

    /**
     * Fetches the current server state of the stream. Starting from the input means a failed
     * request returns dataStreamIn unchanged. dataStreamIn must not be null, because its id is
     * read before the try block.
     */
    public static DataStream getGameDataStream(DataStream dataStreamIn,String logTag) {
        DataStream dataStreamResponse = dataStreamIn;
        String url = ApiUrls.dataStreamUrl() + dataStreamIn.id;
        try {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            ApiJsonRequest request = new ApiJsonRequest(0,url, future, future,logTag);
            request.setShouldCache(false);
            RequestQueue2.getInstance().add(request);
            JSONObject responseDataStream = future.get(60, TimeUnit.SECONDS);
            dataStreamResponse = JsonUtils.fromJson(responseDataStream.toString(), DataStream.class);
            // Checks for null because the parse result is logged even when fromJson yields
            // nothing.
            Logger4.info("GameUploadUtil", "getGameDataStream:"+(dataStreamResponse!=null?dataStreamResponse.toString():null));
        } catch (Exception e) {
            Logger4.error("GameUploadUtil", "Handled - getGameDataStream:" + e,e);
        }
        return dataStreamResponse;
    }

    /**
     * Clears the static reference after dismissing, so isDialogShowing reports false afterwards
     * and a later show creates a new dialog.
     */
    public static void dismissDialog() {
        Logger4.debug("GameUploadUtil", "dialogDismiss");
        Logger4.info("dialogDismiss", "called");
        AppUtils.dismissDialog(progressDialog);
        progressDialog = null;
    }

    /**
     * False both when no dialog was ever created and when it was dismissed or hidden.
     */
    public static boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Builds the round upload form. round_id is added only when it is positive. device_filename
     * and data_stream_id are added only when dataStreamId is positive, and device_filename comes
     * from gameListItem.fileName, not from the filename argument. The file part reads filename
     * from the storage directory. The caller owns the returned Response and must close it. The
     * method returns null when building or executing the request throws inside the try block.
     */
    public static Response buildRoundUpload(String filename, String deviceIdentifierNumber, String firmwareVersionNumber, GameListItem gameListItem) {
        String url = ApiUrls.uploadUrl();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("device_identifier_number", deviceIdentifierNumber);
        builder.addFormDataPart("firmware_version_number", firmwareVersionNumber);
        if (gameListItem != null) {
            if (gameListItem.roundId > 0) {
                builder.addFormDataPart("round_id", "" + gameListItem.roundId);
            }
            if (gameListItem.dataStreamId > 0) {
                builder.addFormDataPart("device_filename", "" + gameListItem.fileName);
                builder.addFormDataPart("data_stream_id", "" + gameListItem.dataStreamId);
            }
        }

        builder.addFormDataPart("file_data", filename, new UploadRequest.FilePart(new File(StorageUtils.getStorageDir(MelriRiaApplication.getInstance()), filename), UploadRequest.ContentType.LOG_FILE));
        try {
            UploadRequest httpRequest = new UploadRequest(builder.build(), url);
            return httpRequest.execute();
        } catch (Exception e) {
            Logger4.debug("GameUploadUtil", "Handled - multipartRoundUpload:"+e);
            return null;
        }
    }

    /**
     * Entry point used by UploadResponseTask; it passes its arguments through unchanged.
     */
    public static Response uploadRound(String filename, String deviceIdentifierNumber, String firmwareVersionNumber, GameListItem gameListItem) {
        return buildRoundUpload(filename, deviceIdentifierNumber, firmwareVersionNumber, gameListItem);
    }

    /**
     * Does nothing when context is null. Otherwise it builds a non-cancelable dialog pinned to the
     * top of the window on a transparent background, shows the status text in a bold font and
     * hides the save container. A failure in show() is logged, not thrown, but progressDialog
     * still points at the unshown dialog.
     */
    public static void showProgressStatusDialog(String status, Context context) {
        if (context == null) {
            return;
        }
        progressDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        progressDialog.setContentView(R.layout.dialog_partial_upload);
        Window window = progressDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        AutoFitTextView txtStatus = (AutoFitTextView) progressDialog.findViewById(R.id.txtLoading);
        txtStatus.setText(status);
        txtStatus.setFont(FontTextView.FontType.GIBSON_BOLD);
        LinearLayout llSaveContainer = (LinearLayout) progressDialog.findViewById(R.id.llsavecontainer);
        llSaveContainer.setVisibility(View.GONE);
        try {
            progressDialog.show();
        } catch (Exception e) {
            Logger4.error("GameUploadUtil", "Handled - showProgressStatusDialog:" + e,e);
        }
    }

    public static class RoundFileUploadTask extends BackgroundTask
    {
        public RoundFileUploadTask() {
            super("GameUploadUtil");
        }

        /**
         * params[0] is the file name in the storage directory, params[1] the round id, params[2]
         * the firmware version and params[3] the device identifier. create_round is always sent as
         * "0". Any exception is caught and yields false: an empty array fails at params[0], and
         * one to three entries fail on the missing index.
         */
        public Boolean uploadFile(String... params) {
            boolean success = false;
            try {
                String url = ApiUrls.uploadUrl();
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("create_round", "0");
                if (params.length > 0) {
                    builder.addFormDataPart("round_id", "" + params[1]);
                    builder.addFormDataPart("firmware_version_number", params[2]);
                    builder.addFormDataPart("device_identifier_number", params[3]);
                    Logger4.debug("GameUploadUtil", "added round_id:" + params[1]);
                }
                builder.addFormDataPart("file_data", params[0], new UploadRequest.FilePart(new File(StorageUtils.getStorageDir(MelriRiaApplication.getInstance()), params[0]), UploadRequest.ContentType.LOG_FILE));
                UploadRequest httpRequest = new UploadRequest(builder.build(), url);
                Response httpResponse = httpRequest.execute();
                new StringBuilder().append("Upload HttpRequest sent: ").append(httpResponse.toString());
                ResponseBody responseBody = httpResponse.body();
                if (responseBody != null) {
                    new StringBuilder().append("Upload HttpResponse received: ").append(responseBody.toString());
                }
                // The result reflects only whether the HTTP status was 2xx; the body is not
                // inspected.
                success = httpResponse.isSuccessful();
                httpResponse.close();
            } catch (Exception e) {
                Logger4.error("GameUploadUtil", "Handled - UploadRoundFile.doInBackground:"+e,e);
            }
            return success;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return uploadFile((String[]) params);
        }

        @Override
        public void onPostExecute(Object uploadCompleted) {
            onUploadComplete((Boolean) uploadCompleted);
        }

        /**
         * Hook called from onPostExecute with the upload result; the default does nothing, so
         * subclasses override it to react.
         */
        public void onUploadComplete(Boolean uploadCompleted) {
            //override to handle response
        }
    }

    public static abstract class ProcessingStatusTask extends BackgroundTask<Object, Object, String[]> {

        public final WeakReference<Context> contextRef;
        public final List<GameUpload> dataFiles;
        public final String[] fileNames;

        public ProcessingStatusTask(List<GameUpload> dataFiles, Context context,String[] fileNames) {
            super("GameUploadUtil");
            contextRef = new WeakReference<>(context);
            this.dataFiles = dataFiles;
            this.fileNames = fileNames;
        }

        /**
         * Takes a partial wake lock that expires on its own after 60 seconds; it is held only in a
         * local variable and never released explicitly. If the context has been collected or no
         * PowerManager is available, the method returns early and the status dialog is not shown
         * either.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            wakeLock.acquire(60000);

            showProgressStatusDialog("CHECKING ROUND STATUS", context);
        }

        /**
         * Ignores its arguments and walks fileNames, reading dataFiles at the same index, so
         * dataFiles needs at least fileNames.length entries. Each file is fetched about every 2
         * seconds until the server reports it finished or failed. Its slot holds the raw status
         * JSON text only when it finishes; otherwise the slot stays null. startTime is set once,
         * so the 120-second limit covers all files together. If the first file uses up the whole
         * limit, every later file is fetched exactly once.
         */
        public String[] pollProcessingStatus(String... params) {
            String[] statusArray = new String[fileNames.length];
            boolean gameServerProcessingDone;
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < fileNames.length; i++) {
                boolean handled = false;
                Exception exception = null;
                gameServerProcessingDone = false;
                // each file is polled at least once, until it is done or the overall time is up
                while (true) {
                    // Reached on the pass after an exception: it logs the exception and marks the
                    // file done, so the loop exits and the file's slot stays null.
                    if (handled) {
                        Logger4.error("GameUploadUtil", "Handled - GetGameProcessingStatus.doInBackground:" + exception,exception);
                        gameServerProcessingDone = true;
                    } else {
                        try {
                            long dataFileID = dataFiles.get(i).getDataFile().getId();
                            JSONObject roundStatusObject = ServerApi.fetchDataFile(dataFileID, "GameUploadUtil");
                            GameProcessingStatus gameProcessingStatus = GameProcessingStatus.parse(roundStatusObject);
                            if (gameProcessingStatus != null) {
                                // A file counts as done when processing_status_id is 10, when the
                                // processing status name is "processed" or "error", or when a
                                // completion status exists and its name is "error". A null
                                // file_processing_status throws here and takes the exception path.
                                if ((gameProcessingStatus.processing_status_id == 10) ||
                                        (gameProcessingStatus.file_processing_status.name.toLowerCase(Locale.US).equals("processed") ||
                                                (gameProcessingStatus.file_processing_status.name.toLowerCase(Locale.US).equals("error")) ||
                                                ((gameProcessingStatus.file_process_completion_status != null) ?
                                                        gameProcessingStatus.file_process_completion_status.name.toLowerCase(Locale.US).equals("error") : false))
                                        ) {
                                    Logger4.info("GameUploadUtil", "GameProcessingStatus - processingStatusId:" + gameProcessingStatus.processing_status_id);
                                    gameServerProcessingDone = true;
                                    statusArray[i] = roundStatusObject.toString();
                                }
                            }
                            try {
                                // Pauses 2 seconds after every fetch, including the one that finds
                                // the file done.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                // An interrupted sleep is only logged, and polling goes on.
                                Logger4.warn("GameUploadUtil", "Handled - GetGameProcessingStatus.doInBackground:" + e);
                            }
                        } catch (Exception e) {
                            // Records the failure and loops again without checking the time limit;
                            // the handled branch then ends polling for this file.
                            exception = e;
                            handled = true;
                            continue;
                        }
                    }
                    if (gameServerProcessingDone || System.currentTimeMillis() - startTime >= 120000) {
                        break;
                    }
                }
            }
            return statusArray;
        }

        @Override
        public String[] doInBackground(Object[] params) {
            return pollProcessingStatus(fileNames);
        }
    }

    public static abstract class UploadResponseTask extends BackgroundTask<Object, String, JSONObject[]> {
        public final WeakReference<Context> contextRef;
        public final String[] fileNames;
        public final String deviceIdentifier;
        public final String firmwareVersion;
        public final GameListItem gameListItem;

        public UploadResponseTask(String[] fileNames, String deviceIdentifier, String firmwareVersion, Context context, final GameListItem gameListItem) {
            super("GameUploadUtil");
            this.contextRef = new WeakReference<>(context);
            this.fileNames = fileNames;
            this.deviceIdentifier = deviceIdentifier;
            this.firmwareVersion = firmwareVersion;
            this.gameListItem = gameListItem;
        }

        /**
         * Ignores its arguments and uploads each name in fileNames with ".txt" appended, using the
         * same device, firmware and GameListItem for every file. A slot in the result stays null
         * when the upload returned null, was not 2xx, had no body or did not parse as JSON.
         * Progress is published with the file index after each file, so three files publish "0",
         * "1" and "2".
         */
        public JSONObject[] fetchResponses(String... filenames) {

            JSONObject[] responseArray = new JSONObject[fileNames.length];
            int i = 0;
            for (String fileName : fileNames) {
                Response response = uploadRound(fileName + ".txt", this.deviceIdentifier, this.firmwareVersion, this.gameListItem);
                if (response != null && response.isSuccessful()) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            responseArray[i] = new JSONObject(responseBody.string());
                        }
                    } catch (JSONException | IOException e) {
                        Logger4.error("GameUploadUtil", "Handled - GameUploadUtil.doInBackground(): " + e,e);
                    }
                }
                if (response != null) {
                    // Closes every non-null response, failed ones included, after its body has
                    // been read.
                    response.close();
                }
                Logger4.info("GameUploadUtil", "response[" + i + "][" + fileName + "]:" + responseArray[i]);
                publishProgress(new String[]{"" + i});
                i++;
            }
            Logger4.warn("GameUploadUtil", "GameUploader.doInBackground: *** RESULTS ***");
            for (JSONObject response : responseArray) {
                Logger4.info("GameUploadUtil", "GameUploader.doInBackground: " + (response!=null?response.toString():null));
            }
            return responseArray;
        }

        @Override
        public JSONObject[] doInBackground(Object[] params) {
            return fetchResponses(fileNames);
        }

        /**
         * Passes progress values straight to the base onProgressUpdate.
         */
        public void reportProgress(String...progresses){
            super.onProgressUpdate(progresses);
        }
    }

    public static abstract class DownloadFirmwareTask extends BackgroundTask<Object, Integer, String> {

        /**
         * Kept as a field so onPostExecute can release it. It stays null when onPreExecute
         * returned early; when acquired, it times out on its own after 30 minutes.
         */
        public PowerManager.WakeLock wakeLock;
        public File downloadedFile;
        public final WeakReference<Context> contextRef;

        public DownloadFirmwareTask(Context context) {
            super("GameUploadUtil");
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            wakeLock.acquire(1800000);
        }

        /**
         * Downloads the URL in params[0] into the storage directory under its last path segment,
         * so ".../fw/app.bin" becomes "app.bin". It returns null when the loop ends and an error
         * text otherwise: the HTTP status line for non-200 replies, or the exception text.
         */
        public String downloadFile(String... params) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            HttpURLConnection http = null;
            try {
                URL url = new URL(params[0]);
                http = (HttpURLConnection) url.openConnection();
                http.connect();
                String[] urlParts = url.toString().split("/");
                // Returns before any file is created; the finally block still disconnects.
                if (http.getResponseCode() != 200) {
                    return "Server returned HTTP " + http.getResponseCode()
                            + " " + http.getResponseMessage();
                }
                int contentLength = http.getContentLength();

                inputStream = http.getInputStream();
                downloadedFile = new File(StorageUtils.getStorageDir(MelriRiaApplication.getInstance()), urlParts[urlParts.length - 1]);
                outputStream = new FileOutputStream(downloadedFile);
                Logger4.debug("GameUploadUtil", "DownloadFirmware.doInBackground: Downloading Firmware");
                byte[] buffer = new byte[4096];
                long total = 0;
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    // Cancellation is checked after a read, so the chunk just read is not written.
                    // The method then returns null, the same as a completed download, leaving a
                    // partial file behind.
                    if (isCancelled()) {
                        inputStream.close();
                        break;
                    }
                    total += count;
                    if (contentLength > 0) {
                        // Percent is computed in long arithmetic; 2048 of 8192 bytes gives 25. No
                        // progress is published when the server sends no length, because
                        // getContentLength then returns -1.
                        publishProgress(new Integer[]{(int) ((total * 100) / contentLength)});
                    }
                    outputStream.write(buffer, 0, count);
                }
                return null;
            } catch (Exception e) {
                Logger4.error("GameUploadUtil", "Handled - DownloadFirmware.doInBackground:" + e,e);
                return e.toString();
            } finally {
                // Runs on every exit path, including the early non-200 return, to close both
                // streams and the connection.
                StreamUtils.closeOutputStream(outputStream);
                StreamUtils.closeInputStream(inputStream);
                if (http != null) {
                    http.disconnect();
                }
            }
        }

        /**
         * Releases the wake lock only when onPreExecute managed to acquire it.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (wakeLock != null) {
                wakeLock.release();
            }
            Logger4.info("GameUploadUtil", "DownloadFirmware.onPostExecute:"+result);
        }

        @Override
        public String doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }
    }

}
