/*
 * Supplies map tiles by building a URL from x, y and zoom, looking it up in an in-memory tile
 * cache, and on a miss downloading the bytes on a shared thread pool. getTile blocks its caller
 * for up to five seconds on that download. TileFetchTask puts each tile it gets into the cache
 * itself, so a download that outlasts the wait still fills the cache. The cache is sized once, at
 * construction, from the device's memory class.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.melriria.game.MelriRiaApplication

class MapTileProvider(timeoutOfDisk: Long) : TileProvider {
    private val cache: TileLruCache

    init {
        val ctx = MelriRiaApplication.getInstance()
        val mgr = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // memoryClass is in megabytes, so this converts it to bytes: a class of 128 gives
        // 134,217,728, and the cache gets 16,777,216.
        val memoryClass = mgr.memoryClass * (1024 * 1024)
        // an eighth of the app's memory class goes to the in-memory tile cache
        cache = TileLruCache(timeoutOfDisk, memoryClass / 8)
    }

    /**
     * Declared inner so the task can reach this provider's cache from a pool thread.
     */
    inner class TileFetchTask(val src: String) : Callable<Tile?> {
        override fun call(): Tile? {
            try {
                Logger2.debug(TAG, "call fetching:" + src)
                val mURL = URL(this.src)
                val conn = mURL.openConnection() as HttpURLConnection
                try {
                    conn.doInput = true
                    conn.connect()
                    // Reads the whole body. `use` closes the stream even when reading throws, and
                    // the finally below still disconnects.
                    val bytes = conn.inputStream.use { it.readBytes() }
                    if (bytes != null) {
                        // The bytes are passed on undecoded, with the tile declared as 256 by 256
                        // pixels.
                        val tile = Tile(256, 256, bytes)
                        cache.putTile(src, tile)
                        Logger2.debug(TAG, "call caching:" + mURL)
                        return tile
                    }
                } finally {
                    conn.disconnect()
                }
            } catch (he: IOException) {
                // Network and malformed-URL errors become a null result, so the future yields null
                // instead of throwing ExecutionException.
                Logger2.error(TAG, "Handled - getTileFromURL:" + he, he)
            }
            return null
        }
    }

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        Logger2.debug(TAG, "getTile:x = [$x], y = [$y], zoom = [$zoom]")
        var tile: Tile? = null
        val url = buildUrl(x, y, zoom)
        tile = cache.getTile(url)
        if (tile == null) {
            val getTask = TileFetchTask(url)
            val future = EXECUTOR.submit(getTask)
            try {
                tile = future.get(5, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that the interrupted wait cleared.
                Thread.currentThread().interrupt()
                Logger2.error(TAG, "Handled - getTile:" + e, e)
            } catch (e: ExecutionException) {
                Logger2.error(TAG, "Handled - getTile:" + e, e)
            } catch (e: TimeoutException) {
                Logger2.error(TAG, "Handled - getTile:" + e, e)
            }

        } else {
            Logger2.debug(TAG, "getTile in cache")
        }

        // Every failure path ends here with null, which marks the tile as pending rather than
        // absent, so the map asks again later and then finds what the fetch put in the cache.
        return tile
    }

    companion object TileUrlBuilder {

        val TAG = makeLogTag(MapTileProvider::class.java)
        /**
         * The pool creates threads on demand and reuses idle ones, so each concurrent cache miss
         * can get its own thread with no fixed cap.
         */
        val EXECUTOR: ExecutorService = Executors.newCachedThreadPool()

        /**
         * This string is both the download address and the cache key, so the same coordinates
         * always map to the same entry.
         */
        private fun buildUrl(x: Int, y: Int, zoom: Int): String {
            return "http://mt.google.com/vt/lyrs=s&x=" + x + "&y=" + y + "&z=" + zoom
        }
    }
}
