/*
 * Shows one user's rounds as swipeable tabs and lets the owner delete, merge or share the round on
 * the current page. onCreate reads the intent extras, sets the title and starts RoundsLoadAsync
 * with a RoundsLoadCallback. The callback can fill the tabs from ObjectCache before the network
 * result arrives, then hands that result to onRoundsParsed and setUpRoundTabs. Tab changes are
 * written to UserSession.selectedRoundPosition and broadcast locally, and setMergeableRound and
 * setSharableRound only act for that stored position. Deleting a round removes its page and
 * reloads the list, and finish may open MainActivity before closing.
 */
package org.melriria.game.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melriria.game.MelriRiaApplication
import org.melriria.game.async.BranchShareAsync
import org.melriria.game.async.RoundsLoadAsync
import org.melriria.game.R
import unnamed.AsyncCallback
import unnamed.MessageType
import unnamed.ObjectCache
import unnamed.AppUtils
import unnamed.DialogHelper
import unnamed.Logger2
import unnamed.RoundsPagerAdapter
import unnamed.UserSession
import unnamed.JsonUtils
import unnamed.ServerApi
import unnamed.ApiUrls

/**
 * Loads rounds for passedUserId, and tries to select passedRoundId once the tabs exist.
 */
class MyGamesDetailsView : DataDroidActivity(), View.OnClickListener {
    /**
     * Passed to RoundsPagerAdapter. It is 2 unless the intent carries another value.
     */
    private var type: Int = 0
    private lateinit var rootView : RelativeLayout
    private var passedUserId : Long = 0
    private lateinit var firstName: String
    private lateinit var mViewPager: ViewPager
    /**
     * When true, finish skips the MainActivity redirect. onResume sets it back to false.
     */
    private var skipExitRedirect: Boolean = false
    private lateinit var progressBar: ProgressBar
    private lateinit var shareMenuItem: MenuItem
    private lateinit var mergeMenuItem: MenuItem
    private lateinit var tabLayout: TabLayout
    private var passedRoundId: Long = 0
    private var adapter: RoundsPagerAdapter? = null
    private var roundsLoadTask: RoundsLoadAsync? = null
    /**
     * Counts tab selections, both the user's and scrollToTab's. Above 2, reloads keep the current
     * tab instead of jumping back to passedRoundId.
     */
    private var scrollCount = 0

    /**
     * Registered once, when the adapter is first created in setUpRoundTabs.
     */
    private inner class RoundTabListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            scrollCount++
            Logger2.debug(LOG_TAG, "onTabSelected:${tab.position}, scrolls:$scrollCount")
            // Stored before the broadcast so receivers, and the setMergeableRound and
            // setSharableRound guards, see the new position.
            UserSession.selectedRoundPosition = tab.position
            LocalBroadcastManager.getInstance(this@MyGamesDetailsView)
                .sendBroadcast(Intent("org.melriria.game.broadcast.SELECTED"))
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    /**
     * progressOnly is true for the reload after a delete; it skips the cache preload. Any dialog
     * passed in is dismissed in onPostExecute.
     */
    private inner class RoundsLoadCallback(
        private val progressOnly: Boolean,
        private val dialog: Dialog?
    ) : AsyncCallback() {

        override fun onPreExecute() {
            setProgressVisible(true)
            dialog?.findViewById<TextView>(R.id.txtLoading)
                ?.setText(R.string.dialog_loading_rounds)

            if (progressOnly) return

            // Shows rounds cached for this user right away. The later network result then
            // refreshes the same adapter through setRounds.
            val linkedHashMap = ObjectCache.loadLinkedHashMap(this@MyGamesDetailsView.passedUserId)
            if (linkedHashMap.isNotEmpty()) {
                this@MyGamesDetailsView.setUpRoundTabs(linkedHashMap)
            }
        }

        /**
         * A null result leaves the tabs unchanged, but the dialog is still dismissed and the
         * spinner hidden.
         */
        override fun onPostExecute(obj: Any?) {
            if (obj != null) {
                val linkedHashMap = obj as LinkedHashMap<*, *>
                Logger2.debug(LOG_TAG, "parseResult customRound:${linkedHashMap.size}")
                this@MyGamesDetailsView.onRoundsParsed(linkedHashMap, dialog)
            }
            AppUtils.dismissDialog(dialog)
            setProgressVisible(false)
        }
    }

    companion object {
        /**
         * Uses buildIntent's defaults: startActivityOnExit false and type 2.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            passedRoundId: Long,
            passedUserId: Long,
            firstName: String,
        ): Intent{
            return buildIntent(context,passedRoundId,passedUserId,firstName)
        }

        @JvmStatic
        fun newIntent(context: Context, passedRoundId: Long, passedUserId: Long, firstName: String): Intent =
            createIntent(context, passedRoundId, passedUserId, firstName)

        @JvmStatic
        fun newIntentWithOptions(context: Context, passedRoundId: Long, passedUserId: Long, firstName: String,
                                 startActivityOnExit: Boolean, type: Int): Intent =
            buildIntent(context, passedRoundId, passedUserId, firstName, startActivityOnExit, type)

        /**
         * These extra keys must match the ones read in onCreate and finish. The "PassedRoundId"
         * and "userid" keys are also used for saved state.
         */
        @JvmStatic
        fun buildIntent(
            context: Context,
            passedRoundId: Long,
            passedUserId: Long,
            firstName: String,
            startActivityOnExit : Boolean = false,
            type : Int = 2,
        ): Intent = Intent(context, MyGamesDetailsView::class.java).apply {
            putExtras(Bundle().apply {
                putInt("type", type)
                putLong("PassedRoundId", passedRoundId)
                putLong("userid", passedUserId)
                putString("firstName", firstName)
                putBoolean("startActivityOnExit",startActivityOnExit)
            })
        }
        private val  LOG_TAG  = AppUtils.makeLogTag(MyGamesDetailsView::class.java)

    }
    /**
     * setScrollPosition only moves the indicator. select() goes through RoundTabListener when the
     * tab is not already selected, so it adds to scrollCount and sends the broadcast.
     */
    private fun scrollToTab(position : Int) {
        tabLayout.setScrollPosition(position, 0f, true)
        val tab = tabLayout.getTabAt(position)
        if(tab != null ) {
            tab.select()
            tab.customView?.isSelected = true
        }
    }

    private fun onRoundsParsed(
        rounds: LinkedHashMap<*, *>?,
        dialog: Dialog?
    ) {
        Logger2.debug(LOG_TAG, "loadFriendsRoundData")
        dialog?.findViewById<TextView>(R.id.txtLoading)
            ?.setText(R.string.dialog_updating_views)
        if (rounds != null && rounds.isNotEmpty()) {
            setUpRoundTabs(rounds)
        }
    }

    /**
     * Builds the adapter, view pager and tab wiring only on the first call; later calls just swap
     * the rounds. For example, with scrollCount 0 and passedRoundId at index 3, tab 3 is selected.
     * With scrollCount 3, the current tab stays selected.
     */
    private fun setUpRoundTabs(rounds: LinkedHashMap<*, *>?) {
        if (rounds == null ){
            return;
        }
        var selected = 0
        if (adapter == null) {
            adapter = RoundsPagerAdapter(supportFragmentManager, passedUserId, firstName, type)
            mViewPager.adapter = adapter
            mViewPager.setHorizontalScrollBarEnabled(true)
            tabLayout.setupWithViewPager(mViewPager)
            tabLayout.addOnTabSelectedListener(RoundTabListener())
        }
        adapter?.setRounds(rounds)
        try {
            val tabSelected: Int = tabLayout.selectedTabPosition
            val count: Int = adapter!!.count
            selected = if (scrollCount > 2) tabSelected else adapter!!.indexOfRound(passedRoundId)
            if (scrollCount > 2) {
                Logger2.debug(LOG_TAG, "setAdapter - User already scrolled to a different round")
            }
            Logger2.debug(
                LOG_TAG, "setAdapter - selected:" + selected + ", count:" + count +
                        ", tabSelected:" + tabSelected
            )

            // The selection runs from the tab layout's queue 100 ms later, not during this call.
            tabLayout.postDelayed(Runnable { scrollToTab(selected) }, 100)
        } catch (e: Exception) {
            Logger2.error(LOG_TAG, "Handled - setAdapter:$e", e)
            // Any failure while picking the tab closes the screen, and finish may redirect to
            // MainActivity.
            finish()
        }
    }

    /**
     * Calls for any round other than the selected position are ignored. The catch also covers
     * calls made before onCreateOptionsMenu has set the lateinit menu item.
     */
    fun setMergeableRound(round: Int, visible: Boolean) {
        if (UserSession.selectedRoundPosition != round) {
            return
        }
        try {
            mergeMenuItem.isVisible = visible
        } catch (e: Exception) {
            Logger2.error(LOG_TAG, "Handled - setIsMergeableRound:$e", e)
        }
    }

    /**
     * Same position guard and lateinit handling as setMergeableRound.
     */
    fun setSharableRound(round: Int, visible: Boolean) {
        if (UserSession.selectedRoundPosition != round) {
            return
        }
        try {
            shareMenuItem.isVisible = !visible
        } catch (e: Exception) {
            Logger2.error(LOG_TAG, "Handled - setIsSharableRound:$e", e)
        }
    }

    fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Opens MainActivity when the session's first name equals the name passed in the intent, or
     * when startActivityOnExit was set, unless skipExitRedirect is true.
     */
    override fun finish() {
        if (!this.skipExitRedirect) {
            if (UserSession.getFirstName() == intent.getStringExtra("firstName")) {
                startActivity(Intent(this, MainActivity::class.java))
            } else if (intent.getBooleanExtra("startActivityOnExit", false)) {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
        super.finish()
    }

    /**
     * Only btnAddClub is handled; it deletes the round on the current page. Exceptions thrown
     * before the coroutine starts are logged here.
     */
    override fun onClick(v: View) {
        try {
            if (v.id == R.id.btnAddClub ) {
                val round = adapter!!.getRound(mViewPager.currentItem) ?: return
                Logger2.debug(
                    LOG_TAG,
                    "onClick - deleteRound:" + round.round_id
                );
                GlobalScope.launch(Dispatchers.Main) {
                    val dialog =
                        DialogHelper.createProgressDialog(this@MyGamesDetailsView, "Deleting Round...", false, false)
                    // async inherits the Main dispatcher, but deleteRoundInBackground switches to
                    // IO for the request.
                    val result = async {
                        deleteRoundInBackground(arrayOf<Long?>(round.round_id))
                    }
                    if (!result.await()) {
                        AppUtils.dismissDialog(dialog)
                        MessageType.createMessage(
                            this@MyGamesDetailsView,
                            "Issue Deleting Round!!!",
                            MessageType.ERROR,
                            rootView
                        )
                    } else {
                        // After a successful delete the page is removed locally. If pages remain,
                        // the list is reloaded and RoundsLoadCallback dismisses the same dialog
                        // when the load ends.
                        UserSession.roundsChanged = true
                        val item = mViewPager.currentItem
                        adapter!!.removeRound(item)
                        if (adapter!!.count <= 0) {
                            AppUtils.dismissDialog(dialog)
                        } else {
                            roundsLoadTask = RoundsLoadAsync(RoundsLoadCallback(true, dialog))
                            roundsLoadTask?.execute(0, 100, 1, passedUserId)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.error(LOG_TAG, "Handled - onClick:$e", e)
        }
    }

    /**
     * Views are looked up before the load starts because RoundsLoadCallback uses progressBar,
     * mViewPager and tabLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debug(LOG_TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_games_details_view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setToolbarTitleColor(toolbar)
        setupToolbar()
        progressBar = findViewById(R.id.progress_spinner)
        mViewPager = findViewById(R.id.myGameViewPager)
        tabLayout = findViewById(R.id.tabs)
        rootView = findViewById(R.id.root_view)

        val instance: MelriRiaApplication = MelriRiaApplication.getInstance()
        val bundle: Bundle? = intent.extras

        // Bundle.getLong returns 0 for a missing key, so the ?: fallbacks only apply when there
        // are no extras at all.
        passedRoundId = bundle?.getLong("PassedRoundId") ?: 0
        passedUserId = bundle?.getLong("userid") ?: UserSession.getUserId()
        type = bundle?.getInt("type") ?: 2
        firstName = if (bundle != null) bundle.getString("firstName") ?: "" else UserSession.getFullName()
        // A nonzero round id is saved on the application object. A zero id takes the value stored
        // there earlier, so returning to this screen can reselect the last round.
        if (passedRoundId != 0L) {
            instance.setTimestamp(passedRoundId)
        } else {
            passedRoundId = instance.getTimestamp()
        }
        Logger2.debug(
            LOG_TAG, "onCreate type:$type, passedRoundId:$passedRoundId, passedUserId" +
                    ":$passedUserId, firstName:$firstName"
        )
        setupToolbar()
        val title = when {
            // For another user's rounds the title uses the first word of the name. For example, "
            // Sam Lee " becomes "Sam's Round". Your own rounds, or an empty name, give "Summary".
            UserSession.getUserId() != passedUserId && firstName.isNotEmpty() -> {
                val name = firstName.trim { it <= ' ' }

                val parts = name.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                "${parts[0]}'s Round"
            }
            else -> "Summary"
        }
        setTitle(title);

        roundsLoadTask = RoundsLoadAsync(RoundsLoadCallback(false, null))
        roundsLoadTask?.execute(0, 100, 1, this.passedUserId)
    }

    /**
     * Tints the merge icon with cgWhite and hides merge when the rounds are not the session
     * user's. setMergeableRound can show it again later.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.round_summary, menu)
        this.shareMenuItem = menu.findItem(R.id.menu_item_share)
        this.mergeMenuItem = menu.findItem(R.id.menu_item_merge)
        val iconItem = menu.findItem(R.id.menu_item_merge).getIcon()
        val wrapped = iconItem?.let { DrawableCompat.wrap(it) }
        wrapped?.let { DrawableCompat.setTint(it, ContextCompat.getColor(this, R.color.cgWhite)) }
        menu.findItem(R.id.menu_item_merge).setIcon(wrapped)
        if (this.passedUserId != UserSession.getUserId()) {
            this.mergeMenuItem.setVisible(false)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        roundsLoadTask?.cancel(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_merge -> {
                var handled = false
                // Without an adapter or a round at the current page, an error dialog is shown
                // instead of MergeActivity.
                adapter?.getRound(mViewPager.currentItem)?.let { clube ->
                    startActivity(MergeActivity.createIntent(this, clube))
                    handled = true
                }
                if (!handled) {
                    DialogHelper.showSimpleError(
                        this, getString(R.string.dialog_error_title),
                        getString(R.string.dialog_round_fetch_error)
                    )
                }
            }
            R.id.menu_item_share -> {
                try {
                    // A missing adapter throws here and is caught below, where it shows the
                    // network error dialog. A null round does nothing.
                    adapter!!.getRound(mViewPager.currentItem)?.let {
                        trackEvent(
                            "SHARE",
                            "ROUND_CLICK",
                            "roundid:" + it.round_id
                        )
                        val shareType: BranchShareAsync.ShareType = BranchShareAsync.ShareType.ROUND
                        shareType.setId(it.round_id)
                        shareType.setSubjectId(it.score.toString())
                        shareType.setTextArgs(
                            this.firstName,
                            it.score.toString(),
                            it.golfcourse_name
                        )
                        BranchShareAsync(this, null)
                            .execute(shareType)
                    }
                } catch (e: Exception) {
                    Logger2.error(LOG_TAG, "Handled - onOptionsItemSelected:$e", e)
                    DialogHelper.showSimpleError(
                        this, "Error!!", getString(R.string.settings_network_issue)
                    )
                }
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This runs after onCreate has already started the load with the intent values. Restored ids
     * only affect later calls such as reselection and deletes.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        passedRoundId = savedInstanceState.getLong("PassedRoundId")
        passedUserId = savedInstanceState.getLong("userid")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        skipExitRedirect = false
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("userid", passedUserId)
        outState.putLong("PassedRoundId", passedRoundId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns true only when the response id equals the requested id and "signed" is 0. Any other
     * response, or any exception, is logged and returns false.
     */
    private suspend fun deleteRoundInBackground(params: Array<Long?>): Boolean =
        withContext(Dispatchers.IO) {
            var success = false
            try {
                val roundId = params[0]!!

                val jsonJSONObject = ServerApi.requestJson(3, ApiUrls.roundUrl(roundId), LOG_TAG)
                val rid = jsonJSONObject.getLong("id")
                if (rid == roundId && jsonJSONObject.getInt("signed") == 0) {
                    success = true
                } else throw Exception("Issue Deleting Round")
            } catch (e: Exception) {
                Logger2.error(LOG_TAG, "Handled - DeleteRoundRunnable:$e", e)
            }
            success
        }

    override fun getScreenName(): String {
        return "GamesSummary";
    }
}
