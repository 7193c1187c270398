/*
 * Queues this app's log files for upload on a background coroutine. Finished archives, which end
 * in the type's suffix, are queued as they are. Raw logs that match the type are zipped into one
 * timestamped archive, deleted once zipping succeeds, and that archive is queued. Unless forced,
 * zipping waits until the raw logs total 10 MB, and the file currently held open in the shared
 * LogOutHolder is left out. When forced, that file is closed and included.
 */
package unnamed

import android.os.Process
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.melriria.game.MelriRiaApplication

class PrepareZip(
    private val forced: Boolean = false,
    private val type: LogArchiveType,
    private val logOutHolder: LogOutHolder,
    private val callback: UploadCallback? = null
) {


    companion object {

        private val logTagLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { AppUtils.makeLogTag(PrepareZip::class.java) }
        private val LOG_TAG: String get() = logTagLazy.value
    }

    private fun acceptsLogFile(dir: File, name: String): Boolean {
        return name.endsWith(type.suffix)
    }

    private fun acceptsType(dir: File, name: String): Boolean {
        return type.matches(name)
    }

    fun uploadLogs() {
        GlobalScope.launch(LogSender.dispatcher()) {
            // Lowers this thread's priority so the scan and zipping stay in the background.
            Process.setThreadPriority(10)

            Logger4.debug(LOG_TAG, "PrepareZip started")

            TrafficStatsMonitor.startMonitoring("upload_files")

            // The attempt time is saved before the connectivity check, so runs without internet
            // are recorded too.
            PreferenceStore.getInstance().commit("prop_last_log_upload", System.currentTimeMillis())

            if (!NetworkUtils.isConnected()) {
                Logger4.info(LOG_TAG, "PrepareZip started - NO INTERNET")
                TrafficStatsMonitor.stopMonitoring("upload_files")
                callback?.onComplete()
                return@launch
            }


            val context = MelriRiaApplication.getInstance()
            val logDir = StorageUtils.getLogDir(context)


            // Existing archives are listed before the new one is written, so the new archive is
            // queued only once, by the enqueue after zipping.
            var files = logDir.list { dir, name -> acceptsLogFile(dir, name) }
            val size = files?.size ?: 0
            Logger4.info(LOG_TAG, "UploadZip found $size files")

            if (files != null && files.isNotEmpty()) {
                for (fileName in files) {
                    val dir = File(logDir, fileName)


                    OkHttpUploadZip.enqueueUpload(dir, type, forced);
                }
            }

            files = logDir.list { dir, name -> acceptsType(dir, name) }
            Logger4.info(LOG_TAG, "PrepareZip found ${(files?.size ?: 0)} files")
            if (files != null && files.isNotEmpty()) {

                if (!forced) {

                    // Counting stops at the first step where the total reaches 10485760. For
                    // example, with three 4 MB files, the sum reaches 8 MB, then 12 MB, and the
                    // check then breaks out of the loop.
                    var allFilesLength = 0

                    for (fileToZip in files) {

                        // stop counting once the 10 MB limit is reached
                        if (allFilesLength >= 10485760) {
                            break
                        }

                        // The open log is still being written, so it does not count toward the
                        // limit.
                        if (!forced && logOutHolder.logFile != null && fileToZip == logOutHolder.logFile!!.name) {
                            continue
                        }
                        val file = File(logDir, fileToZip)
                        allFilesLength += file.length().toInt()

                    }


                    if (allFilesLength < 10485760) {
                        Logger4.info(LOG_TAG, "Upload is not forced and less than 10 MB. Skipping")
                        TrafficStatsMonitor.stopMonitoring("upload_files")
                        callback?.onComplete()
                        return@launch
                    }

                }

                val timeStamp = LogSender.dateFormat().format(Calendar.getInstance().time)

                val zipFileName = timeStamp + type.suffix
                val zipFile = File(logDir, zipFileName)
                // The array holds one slot per matched name. A skipped open log leaves its slot
                // null, so later steps must accept nulls.
                var sourceFiles = arrayOfNulls<File>(files.size)

                for (i in files.indices) {
                    val fileToZip = files[i]

                    // filter out own log
                    if (logOutHolder.logFile != null && fileToZip == logOutHolder.logFile!!.name) {
                        // The stream is closed and the holder is cleared so the file can be zipped
                        // and then deleted.
                        if (forced) {
                            StreamUtils.closeQuietly(logOutHolder.logOutStream)
                            logOutHolder.logOutStream = null
                            logOutHolder.logFile = null
                        } else {
                            continue
                        }
                    }

                    val file = File(logDir, fileToZip)
                    sourceFiles[i] = file
                }

                try {


                    Logger4.info(LOG_TAG, "Zipping files to: " + zipFile.absolutePath)


                    // Source files are deleted only after zip returns true. If it returns false,
                    // they stay in place for a later run.
                    if (ZipHelper.INSTANCE.zip(zipFile, sourceFiles)) {

                        for (file in sourceFiles) {
                            if (file != null) {
                                val name = file.name
                                val deleted = file.delete()
                                Logger4.info(LOG_TAG, "File:$name deleted:$deleted")
                            }
                        }


                        OkHttpUploadZip.enqueueUpload(zipFile, type, forced)
                    }
                } catch (e: Exception) {
                    // After an exception is logged, the run still goes on to stop monitoring and
                    // notify the callback.
                    Logger4.error(LOG_TAG, "Zipping files:" + e,e)
                }

            }

            // This point is also reached when no raw log matched the type.
            TrafficStatsMonitor.stopMonitoring("upload_files")
            callback?.onComplete()
        }
    }


}
