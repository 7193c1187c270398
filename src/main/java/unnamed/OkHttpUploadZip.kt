/*
 * Uploads one log zip archive as a multipart form to the log upload URL and deletes the file once
 * the server answers with success. enqueueUpload runs every upload on one shared single-thread
 * dispatcher, so queued uploads run one after another. After a failed attempt, that thread is
 * blocked for fifteen minutes before upload calls itself again with a higher retryCount.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.Response

class OkHttpUploadZip(private val zipFile: File, private val type: LogArchiveType, private val isForce: Boolean) {

    companion object {
        val logTag: String by lazy(LazyThreadSafetyMode.PUBLICATION) { AppUtils.makeLogTag(OkHttpUploadZip::class.java) }
        /**
         * Created on first use; its single thread serializes all uploads, including their retry
         * sleeps.
         */
        private val dispatcher: ExecutorCoroutineDispatcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val executor = Executors.newSingleThreadExecutor()
            executor.asCoroutineDispatcher()
        }

        fun enqueueUpload(toUpload: File, type: LogArchiveType, isForce: Boolean) {
            GlobalScope.launch(dispatcher) { OkHttpUploadZip(toUpload, type, isForce).upload() }
        }
    }

    /**
     * Starting at 0, attempts run with counts 0, 1 and 2; after the third failure 2+1<3 is false,
     * giving three attempts and two sleeps.
     */
    private var retryCount = 0

    fun upload() {
        // This check repeats on every retry, so a later attempt can also stop here.
        if ((!isForce && !NetworkUtils.isWifiAvailable())) {
            Logger4.warn(logTag, "uploadFile on WIFI but not WIFI available")
            return
        }
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("log_file_type", if (type == LogArchiveType.APP) "android_app" else "device")
            .addFormDataPart("username", UserSession.getUsername())
            .addFormDataPart("device_id", UserSession.getLastPairedDevice())
            .addFormDataPart("log_file", zipFile.name, UploadRequest.FilePart(zipFile, UploadRequest.ContentType.LOG_FILE))
            .build()
        var response: Response? = null

        try {
            Logger4.debug(logTag, "Uploading file: " + zipFile.name)
            response = UploadRequest(requestBody, ApiUrls.logUploadUrl()).execute()
            if (response!!.isSuccessful) { // upload success
                val isDeleted = zipFile.delete()
                Logger4.debug(logTag, "SUCCESS... End uploadMultipartFile, file deleted:$isDeleted")
                return  // We are cool.. we finished successfully
            }
        } catch (e: IOException) {
            Logger4.logException(logTag, "Handled - OkHttpUploadZip.run(): $e", e)
        } finally {
            // Also runs on the success path before the early return completes.
            response?.close()
        }
        Logger4.error(logTag, "ERROR... End uploadMultipartFile:$response")
        try {
            // Wait 15 minutes before the next attempt, up to 3 attempts
            if (retryCount + 1 < 3) {
                Thread.sleep(900000L)
            } else {
                return
            }
        } catch (ex: InterruptedException) {
            // An interrupted sleep still falls through to the retry below without waiting.
            Logger4.logException(logTag, "Handled - uploadFile:$ex", ex)
        }
        retryCount++
        upload()
    }
}
