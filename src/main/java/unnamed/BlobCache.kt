/*
 * Reads cached values from the app's Room database: gzipped, serialized blobs, plain strings, and
 * weather samples near the current hour. Blob and string reads run on the IO dispatcher, but the
 * getters wrap them in runBlocking, so callers wait on their own thread. The weather request hands
 * its result to a listener on the main dispatcher instead.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.melriria.game.data.room.GygDatabase

abstract class BlobCache {
    companion object Statics {
        val logTag: String = AppUtils.makeLogTag(BlobCache::class.java)

        /**
         * Rows are keyed by typeId plus objectType joined directly to type, so objectType "item"
         * with type "List" queries "itemList"; the data is gunzipped before deserializing.
         */
        private suspend fun <T : Any> loadBlobSuspend(classOfT: Class<T>, typeId: Long, objectType: String, type: String): T? {
            return withContext(Dispatchers.IO) {
                try {
                    val blob = GygDatabase.getInstance().rawBlobDao().query(typeId, objectType + type)
                    if (blob != null) {
                        val value = ObjectDeserializer.deserialize(AppUtils.gunzipString(blob.data))
                        // Only hand back the blob when it deserialized to the requested type
                        if (classOfT.isInstance(value)) classOfT.cast(value) else null
                    } else
                        null
                } catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is not an Exception, so it needs its own catch to end in
                    // null rather than a crash.
                    Logger2.logError(logTag, "Handled - queryBlob:$e", e)
                    null
                } catch (e: Exception) {
                    Logger2.logError(logTag, "Handled - queryBlob:$e", e)
                    null
                }
            }
        }

        fun <T : Any> fetchBlob(classOfT: Class<T>, typeId: Long, objectType: String, type: String, listener: Listener? = null): T? {
            if (listener != null) {
                GlobalScope.launch {
                    loadBlobSuspend(classOfT, typeId, objectType, type)
                }
            }
            // Blocks the caller until the IO read finishes; null means no row, a type mismatch or
            // a caught failure.
            return runBlocking { loadBlobSuspend(classOfT, typeId, objectType, type) }
        }

        @JvmStatic
        fun <T : Any> getBlob(classOfT: Class<T>, typeId: Long, objectType: String, type: String): T? {
            return fetchBlob(classOfT, typeId, objectType, type)
        }

        fun fetchString(typeId: Long, type: String, listener: Listener? = null): String? {
            if (listener != null) {
                GlobalScope.launch {
                    async(Dispatchers.IO) {
                        GygDatabase.getInstance().rawDataDao().find(typeId, type)?.data
                    }.await()
                }
            }
            // Blocks the caller; null when no row matches typeId and type.
            return runBlocking(Dispatchers.IO) { GygDatabase.getInstance().rawDataDao().find(typeId, type)?.data }
        }

        @JvmStatic
        fun getString(typeId: Long, type: String): String? {
            return fetchString(typeId, type)
        }

        fun requestTimeStatus(listener: ResultListener, timeStatus: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                val weatherSample = async(Dispatchers.IO) {
                    // With timeStatus 1 this adds 3,600,000 ms, with 2 it adds 7,200,000 ms; any
                    // other value queries the truncated time unchanged.
                    var timeStamp = WeatherSample.truncateToHour(System.currentTimeMillis())
                    when (timeStatus) {
                        1 -> timeStamp += (60 * 60 * 1000) // hour later
                        2 -> timeStamp += (2 * 60 * 60 * 1000) // 2 hours later
                    }
                    GygDatabase.getInstance().weatherDao().queryBefore(timeStamp)
                }.await()
                // Runs back on Main once the IO query completes.
                listener.showWeather(weatherSample)
            }
        }

        interface Listener
    }
}
