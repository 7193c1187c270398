/*
 * Shows a list of archived courses, filled by a background task that starts in onCreate. The
 * task's callback shows the progress bar while it runs, then hides it and hands the returned list
 * to the adapter. The adapter property casts whatever adapter the RecyclerView holds, so it only
 * works once onCreate has attached a CourseArchiveAdapter. The task is cancelled in onDestroy.
 * Menu items either go back, first sending a local broadcast in near-course mode, or replace this
 * screen with a redirect into MainActivity.
 */
package org.melriria.game.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.android.material.snackbar.Snackbar
import org.melriria.game.R
import org.melriria.game.async.CourseArchiveAsync
import unnamed.ActivityCourseArchiveBinding
import unnamed.AppUtils
import unnamed.AsyncCallback
import unnamed.CourseArchiveAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class CourseArchiveActivity : DataDroidActivity() {
    private lateinit var binding: ActivityCourseArchiveBinding
    private lateinit var async: CourseArchiveAsync
    /**
     * Re-read and cast on every access rather than cached; attaching any other adapter type would
     * make each access throw.
     */
    private val adapter : CourseArchiveAdapter
    get() = binding.recyclerView.adapter as CourseArchiveAdapter

    companion object {
        private val TAG2: String = AppUtils.makeLogTag(CourseArchiveActivity::class.java)

        @JvmStatic
        fun createIntent(context: Context) =
            Intent(context, CourseArchiveActivity::class.java)
    }

    override fun getScreenName(): String? = TAG2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCourseArchiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.adapter = CourseArchiveAdapter(this)
        setSupportActionBar(binding.toolbar)
        setupToolbar()
        // Created after the adapter is attached, so onPostExecute always finds a
        // CourseArchiveAdapter to fill.
        async = CourseArchiveAsync(this, ArchiveCallback())
        async.execute()
        trackEvent("CourseManagement", "Screen Opened", "onCreate")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.course_archive, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        async.cancel(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                // Only in near-course mode are local receivers for this action told the time of
                // leaving, under "tab_last_time", before going back.
                if (adapter.isNearCourseMode) {
                    val intent = Intent("org.melriria.broadcast.NEARCOURSE")
                    intent.putExtra("tab_last_time", System.currentTimeMillis())
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                onBackPressed()
                return true
            }
            R.id.menu_search -> {
                // The redirect value 11 is passed as is; finish() keeps this screen off the back
                // stack, so back from MainActivity does not return here.
                startActivity(MainActivity.createRedirectIntent(this, 11))
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun showSnackbar(message: String) {
        Snackbar.make(findViewById(android.R.id.content),
            message, Snackbar.LENGTH_SHORT)
            .show()
    }

    fun showProgress(show: Boolean) {
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private inner class ArchiveCallback : AsyncCallback() {
        public override fun onPreExecute() {
            super.onPreExecute()
            binding.progressBar.visibility = View.VISIBLE
        }

        public override fun onPostExecute(data: Any?) {
            super.onPostExecute(data)
            binding.progressBar.visibility = View.GONE
            // A null result leaves the list unchanged; a non-null result must be an ArrayList or
            // the cast throws.
            if (data != null) {
                adapter.setItems(data as ArrayList<*>)
            }
        }
    }
}
