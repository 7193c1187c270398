/*
 * Lets the user merge the round passed in the launching intent (the master) with another round on
 * the same golf course (the slave) into a new round on the server. The flow starts in onCreate and
 * loadRounds, which fill the list of candidate rounds. A click on a list entry runs loadChart,
 * which downloads and parses both rounds into the shared lateinit fields, draws a per-hole
 * score-versus-par chart and only then enables the merge button. mergeRounds then reads those same
 * fields in saveMergedRound to upload the shots of both rounds as one round, sign it and unsign
 * the two source rounds. The ViewFlipper switches between a spinner (child 2), the candidate list
 * (child 0) and the chart (child 1), and errors either end the screen through showErrorAndFinish
 * or show a toast.
 */
package org.melriria.game.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melriria.game.MelriRiaApplication
import org.melriria.game.R
import org.melriria.game.async.LoadFriendsGameDataAsync
import org.melriria.game.async.RoundsLoadAsync
import org.melriria.game.async.SubmitRoundAsync
import org.melriria.game.async.UnsignedRoundsTask
import org.melriria.game.data.model.BatchAPI
import org.melriria.game.data.model.ChartItem
import org.melriria.game.data.model.CustomRound
import org.melriria.game.data.model.Enums
import org.melriria.game.data.model.GameListItem
import org.melriria.game.data.model.Hole
import org.melriria.game.data.model.HoleStats
import org.melriria.game.data.model.Hole_Index
import org.melriria.game.data.model.Round
import org.melriria.game.data.model.Shot
import org.melriria.game.data.model.`object`.MyLongSparseArray
import org.melriria.game.views.GameHistoryCustomBarChart
import org.melriria.game.views.PinnedSectionListView
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppUtils
import unnamed.DialogHelper
import unnamed.EmptyCoroutineScope
import unnamed.GameListItemListener
import unnamed.HoleParser
import unnamed.HoleIndexParser
import unnamed.HoleStatsParser
import unnamed.Logger4
import unnamed.ObjectCache
import unnamed.RoundParser
import unnamed.RoundAdapter
import unnamed.RoundSessionManager
import unnamed.ServerApi
import unnamed.ShotParser
import androidx.core.view.ViewCompat
import unnamed.Toaster
import unnamed.UserSession
import unnamed.ContextColors

/**
 * Holds master and slave data between loadChart and mergeRounds; the lateinit fields are set only
 * by showMasterRound, a list click or parseRounds, so reading one before that throws.
 */
class MergeActivity : DataDroidActivity() {
    // widgets
    private lateinit var flipper: ViewFlipper
    private lateinit var listRound: PinnedSectionListView
    private lateinit var btnMerge: AppCompatButton
    private lateinit var chartMerge: GameHistoryCustomBarChart

    // properties
    private lateinit var masterCustomRound: CustomRound
    /**
     * Each list click sets this again, replacing the previous pick; loadChart reads it for the
     * second download.
     */
    private lateinit var slaveCustomRound: CustomRound
    private lateinit var masterRound: Round
    private lateinit var slaveRound: Round
    private lateinit var masterShots: ArrayList<Shot>
    private lateinit var slaveShots: ArrayList<Shot>
    private lateinit var masterHoles: ArrayList<Hole>
    private lateinit var slaveHoles: ArrayList<Hole>
    /**
     * Keyed by hole id, as createChartItems looks them up with hole.id; a missing entry falls back
     * to an empty HoleStats.
     */
    private lateinit var masterHoleStats: MyLongSparseArray<HoleStats>
    private lateinit var slaveHoleStats: MyLongSparseArray<HoleStats>
    /**
     * Filled only from the master response, yet used to resolve hole numbers and pars for the
     * holes of both rounds.
     */
    private lateinit var holeIndexes: MyLongSparseArray<Hole_Index>
    /**
     * Read from cached settings; only MALE selects men_par, and every other value uses women_par.
     */
    private lateinit var gender: Enums.GolfGender

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(findViewById(R.id.toolbar))
        setupToolbar()
        setToolbarTitleColor(toolbar)

        flipper = findViewById(R.id.vf_merge_rounds)
        listRound = findViewById(R.id.lv_merge_rounds)

        btnMerge = findViewById(R.id.btn_merge)
        btnMerge.setOnClickListener { mergeRounds() }
        // Starts grey, which also disables the button (see setButtonColor), so no merge can start
        // before a slave round's chart has loaded.
        setButtonColor(btnMerge, fuseGreyColor)

        chartMerge = findViewById(R.id.chart_merge)
        chartMerge.setShifted(true)

        // get round
        var hasError = true
        // hasError stays true unless the extras hold a CustomRound under the key that createIntent
        // writes; a missing bundle or extra ends the screen with a toast.
        intent.extras?.let { bundle ->
            bundle.getParcelable<CustomRound>("extra_round")?.let { customRound ->
                hasError = false

                // setup master-round
                showMasterRound(customRound)

                // load rounds
                loadRounds()
            }
        }

        if (hasError) showErrorAndFinish("Unable to load round!!!")
    }



    /**
     * The toolbar's home arrow acts like the back button; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Reports the same tag used for logging as the screen name.
     */
    override fun getScreenName() = logTag

    /**
     * Stores the master round and adds its row view; it must run before loadRounds, whose filters
     * compare against masterCustomRound.
     */
    private fun showMasterRound(customRound: CustomRound) {
        masterCustomRound = customRound
        val item = GameListItem(customRound)
        val holder = findViewById<LinearLayout>(R.id.ll_merge_master)
        holder.addView(item.getView(holder))
    }

    /**
     * Both fetches start as concurrent children on the main dispatcher, each switching to IO, and
     * the list is only built after both have finished.
     */
    private fun loadRounds() = EmptyCoroutineScope.INSTANCE.launch(Dispatchers.Main) {
        // show spinner to wait
        flipper.displayedChild = 2

        val deferreSigned = async { fetchSignedRounds() }
        val defferredUnsigned = async { fetchUnsignedRounds() }

        showRoundList(deferreSigned.await(), defferredUnsigned.await())
    }

    /**
     * Keeps rounds from the master's golf course, minus the master itself; any failure gives an
     * empty list, so unsigned rounds can still be shown.
     */
    private suspend fun fetchSignedRounds() = withContext(Dispatchers.IO) {
        try {
            val rounds = RoundsLoadAsync.fetchRoundsWithoutCallback(0L, 100L, 1L, UserSession.getUserId())

            CustomRound.sort(rounds)
            val result = LoadFriendsGameDataAsync.createFriendsResult(rounds)

            val signed = arrayListOf<GameListItem>()
            for (r in result.gameItems) {
                if (r.golfCourseId == masterCustomRound.golfcourse_id && r.roundId != masterCustomRound.round_id) {
                    signed.add(r)
                }
            }

            return@withContext signed
        } catch (e: Exception) {
            Logger4.e(logTag, "Handled - fetchSignedRounds:" + e, e)

            return@withContext arrayListOf<GameListItem>()
        }
    }

    /**
     * Besides the course and round-id filter, drops rounds whose totalHoles exceed the
     * merge_hole_limit resource; e.g. with a limit of 9 an 18-hole round is left out.
     */
    private suspend fun fetchUnsignedRounds() = withContext(Dispatchers.IO) {
        val maxHoles = MelriRiaApplication.getInstance().resources.getInteger(R.integer.merge_hole_limit)

        return@withContext UnsignedRoundsTask.fetchUnsignedRoundsFor(100, 0, logTag)
            .filter { it.golfCourseId == masterCustomRound.golfcourse_id && it.roundId != masterCustomRound.round_id && it.totalHoles <= maxHoles}
    }

    private fun showRoundList(signed: List<GameListItem>, unsigned: List<GameListItem>) {
        flipper.displayedChild = 0

        // bind list
        val gameItems = ArrayList<GameListItem>()
        gameItems.addAll(signed)
        gameItems.addAll(unsigned)

        // Sorts by descending time, so times 300, 100 and 200 end up ordered 300, 200, 100.
        gameItems.sortWith(Comparator { lhs, rhs -> rhs.time.compareTo(lhs.time) })
        val adapter = RoundAdapter(this, gameItems, logTag)
        adapter.setGameItemListener(object : GameListItemListener {
            override fun onGameItemClick(gameListItem: GameListItem) {
                // A later click overwrites the slave choice and runs loadChart again.
                slaveCustomRound = gameListItem.round

                // show chart
                flipper.displayedChild = 1
                // Picking a slave round keeps the merge button disabled until the chart
                // finishes loading.
                setButtonColor(btnMerge, fuseGreyColor)
                // The picked round's row view is appended to the slave holder.
                val holder = findViewById<LinearLayout>(R.id.ll_merge_slave)
                holder.addView(gameListItem.getView(holder))

                // load chart
                loadChart()
            }
        })

        // set to list
        listRound.setAdapter(adapter)
    }

    /**
     * The two downloads run in parallel; parseRounds awaits both, the chart items are built off
     * the main thread and handed to the chart on it, and only after that does the button turn red
     * and become enabled.
     */
    private fun loadChart() = EmptyCoroutineScope.INSTANCE.launch(Dispatchers.Main) {
        val deferredMaster = async { fetchRoundShots(masterCustomRound.round_id) }
        val deferredSlave = async { fetchRoundShots(slaveCustomRound.round_id) }

        // parse rounds
        withContext(Dispatchers.IO) {
            parseRounds(deferredMaster.await(), deferredSlave.await())
        }

        // show chart
        val chartItems = withContext(Dispatchers.IO) {
            createChartItems()
        }
        chartMerge.setMData(chartItems)

        setButtonColor(btnMerge, americanRedColor)
    }

    /**
     * A null response becomes an empty JSONObject; on an exception the error is logged and the
     * screen is asked to finish, yet an empty JSONObject is still returned, so the caller goes on.
     */
    private suspend fun fetchRoundShots(roundId: Long) = withContext(Dispatchers.IO) {
        try {
            return@withContext ServerApi.fetchRoundDetails(roundId, logTag) ?: JSONObject()
        } catch (e: Exception) {
            Logger4.e(logTag, "Handled - fetchRoundShots($roundId):" + e, e)
            showErrorAndFinish("Unable to fetch round shots!!!")
        }

        return@withContext JSONObject()
    }

    /**
     * Takes the first round of each parsed response and fills every master and slave field that
     * createChartItems and saveMergedRound rely on; on an exception it logs and finishes, and
     * fields not yet reached stay uninitialized.
     */
    private fun parseRounds(master: JSONObject, slave: JSONObject) {
        try {
            // parse rounds
            masterRound = RoundParser.parseRounds(master).valueAt(0)
            slaveRound = RoundParser.parseRounds(slave).valueAt(0)

            // parse shots
            masterShots = ShotParser.INSTANCE.parseShots(master)
            slaveShots = ShotParser.INSTANCE.parseShots(slave)

            // parse holes
            masterHoles = HoleParser.INSTANCE.parseHoles(master)
            slaveHoles = HoleParser.INSTANCE.parseHoles(slave)

            // parse hole-stats
            masterHoleStats = HoleStatsParser.parseHoleStats(master)
            slaveHoleStats = HoleStatsParser.parseHoleStats(slave)

            // parse hole-indexes
            holeIndexes = HoleIndexParser.INSTANCE.parseHoleIndexMap(master)

            // get user's gender
            val settings = ObjectCache.loadSettings()
            gender = settings.user_gender

            // sort shots
            masterShots.sort()
            slaveShots.sort()
        } catch (e: Exception) {
            Logger4.e(logTag, "Handled - parseResponse:" + e, e)
            showErrorAndFinish("Issue while parsing rounds!!!")
        }
    }

    /**
     * Builds one bar per hole, master holes first, with the value score minus par; e.g. a score of
     * 5 on a hole with men_par 4 and women_par 5 gives 1.0 for a male user and 0.0 otherwise.
     * Holes whose hole_index_id is not in holeIndexes get no bar.
     */
    private fun createChartItems(): ArrayList<ChartItem> {
        try {
            // chart items for the master holes
            val chartItems = ArrayList<ChartItem>(masterHoles.size + slaveHoles.size)
            for (hole in masterHoles) {
                holeIndexes.get(hole.hole_index_id)?.let { holeIndex ->
                    val stats = masterHoleStats.get(hole.id) ?: HoleStats()
                    var par = holeIndex.women_par
                    if (gender == Enums.GolfGender.MALE) par = holeIndex.men_par

                    val chartItem = ChartItem(holeIndex.holeno.toString(), (stats.getScore() - par).toFloat(), false, 0, holeIndexes.size())
                    chartItems.add(chartItem)
                }
            }

            // chart items for the slave holes
            for (hole in slaveHoles) {
                holeIndexes.get(hole.hole_index_id)?.let { holeIndex ->
                    val stats = slaveHoleStats.get(hole.id) ?: HoleStats()
                    var par = holeIndex.women_par
                    if (gender == Enums.GolfGender.MALE) par = holeIndex.men_par

                    val chartItem = ChartItem(holeIndex.holeno.toString(), (stats.getScore() - par).toFloat(), false, 0, holeIndexes.size())
                    chartItems.add(chartItem)
                }
            }

            return chartItems
        } catch (e: Exception) {
            // If parseRounds failed, reading an unset lateinit field throws above; this catch
            // turns that into an error, a finish and an empty list.
            Logger4.e(logTag, "Handled - loadNewHoleSummary:" + e, e)

            showErrorAndFinish("Issue while loading round!!!")
        }

        return ArrayList<ChartItem>(0)
    }

    /**
     * Runs the merge on Default, and saveMergedRound then moves to IO. Any exception thrown while
     * building or sending the request becomes -1L, the same value saveMergedRound returns when the
     * upload or the signing does not succeed.
     */
    private fun mergeRounds() = EmptyCoroutineScope.INSTANCE.launch(Dispatchers.Main) {
        // show dialog
        val dialog = DialogHelper.createEmptyDialog(this@MergeActivity)
        val txtLoading = dialog.findViewById<TextView>(R.id.txtLoading)

        // merge rounds
        val roundid = try {
            withContext(Dispatchers.Default) { saveMergedRound(txtLoading) }
        } catch (e: Exception) {
            Logger4.e(logTag, "Handled - mergeRounds:" + e, e)
            -1L
        }

        // dismiss dialog
        AppUtils.dismissDialog(dialog)

        // On success the new round's detail screen opens for the current user and this screen
        // closes; on failure the screen stays open, so the merge can be tried again.
        if (roundid != -1L) {
            Logger4.i(logTag, "merge success")

            // show round
            val ctx = this@MergeActivity
            startActivity(MyGamesDetailsView.createIntent(ctx, roundid, UserSession.getUserId(), UserSession.getFirstName()))

            finish()
        } else {
            Logger4.i(logTag, "merge failed")
            Toaster.showErrorText("Merging failed!!!", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Shows a long toast and finishes; callers carry on after it returns, which is why they return
     * empty results.
     */
    private fun showErrorAndFinish(message: String) {
        Toaster.showErrorText(message, Toast.LENGTH_LONG)
        finish()
    }

    /**
     * Status texts are posted to the main thread as child launches, and withContext only returns
     * once those children are done too. Building the request, including addHoleShots and
     * masterShots.first(), happens outside the inner try, so its exceptions reach the catch in
     * mergeRounds.
     */
    private suspend fun saveMergedRound(txtLoading: TextView) = withContext(Dispatchers.IO) {
        launch(Dispatchers.Main) { txtLoading.text = "Preparing..." }

        // convert shots to json
        val holes = JSONArray()
        // Master holes are added before slave holes; both calls append to the same holes array.
        addHoleShots(masterRound.id, masterShots, masterHoles, holes)
        addHoleShots(slaveRound.id, slaveShots, slaveHoles, holes)

        // create json to post to server
        val jsonRequest = JSONObject()
        // The new round reuses the master's scorecard.
        jsonRequest.put("scorecard_id", masterRound.scorecardId)
        jsonRequest.put("holes", holes)
        jsonRequest.put("device_number", RoundSessionManager.getUniqueId(UserSession.getUserId()))
        jsonRequest.put("device_hardware_revision_number", "200")
        jsonRequest.put("smart_caddy_enabled", false)
        // Shots are sorted by parseRounds, so this is the master's first shot; first() throws when
        // the master round has no shots.
        jsonRequest.put("validtime_utc_start_timestamp", masterShots.first().shot_utc_timestamp + " +00:00")

        Logger4.i(logTag, "jsonRequest:" + jsonRequest)

        // add round to server
        var roundid = -1L

        try {
            launch(Dispatchers.Main) { txtLoading.text = "Creating..." }
            val result = ServerApi.uploadData(jsonRequest, logTag)

            // A null upload result leaves roundid at -1.
            if (result != null) {
                Logger4.i(logTag, "addRoundToServer:" + result)

                // get result round-id
                val resultRoundid = result.getLong("id")

                // The merged round takes the master's exclude-from-stats and private flags; the
                // slave's flags are not read.
                val isExcluded = (masterRound.attributeValue.exclude_from_stats == 1)
                val isPrivate = (masterRound.attributeValue.is_private == 1)

                launch(Dispatchers.Main) { txtLoading.text = "Signing..." }
                // sign round
                val status = SubmitRoundAsync.uploadRound(resultRoundid, isExcluded, isPrivate, logTag)

                // Only SUCCESS unsigns the source rounds and reports the new id; ERROR, SYNC or
                // any other status only logs and leaves -1.
                if (status == SubmitRoundAsync.RoundResult.SUCCESS) {
                    // create unsign requests for both rounds
                    val r1 = BatchAPI.Request(BatchAPI.Request.Method.PUT, "round/${masterRound.id}/unsign", 0)
                    val r2 = BatchAPI.Request(BatchAPI.Request.Method.PUT, "round/${slaveRound.id}/unsign", 0)

                    // create batch to unsign rounds
                    val batch = BatchAPI()
                    batch.addRequest(r1)
                    batch.addRequest(r2)

                    launch(Dispatchers.Main) { txtLoading.text = "Unsigning..." }
                    // unsign rounds
                    val responses = ServerApi.sendBatch(batch, logTag)
                    for (response in responses) {
                        val body = response.getBody()
                        Logger4.i(logTag, "Unsigning - $body")
                    }

                    // set round-id
                    roundid = resultRoundid
                }
                else if (status == SubmitRoundAsync.RoundResult.ERROR) {
                    Logger4.w(logTag, "merge - signRound ERROR")
                }
                else if (status == SubmitRoundAsync.RoundResult.SYNC) {
                    Logger4.w(logTag, "merge - signRound SYNC")
                }
            }
        } catch (e: Exception) {
            Logger4.e(logTag, "Handled - addRoundToServer:" + e, e)
        }

        return@withContext roundid
    }

    /**
     * Groups one round's shots by hole number and appends one {holeno, shots} object per hole to
     * result. SparseArray keeps its keys ascending, so holes come out in ascending hole number and
     * the shots in each hole keep the list's order; e.g. shots on holes 2, 1, 2 give holeno 1 with
     * one shot, then holeno 2 with two shots.
     */
    private fun addHoleShots(roundId: Long, shots: ArrayList<Shot>, holes: ArrayList<Hole>, result: JSONArray) {
        val sparseShotList = SparseArray<ArrayList<JSONObject>>()

        for (shot in shots) {
            // first throws NoSuchElementException when a shot's hole is not among this round's
            // holes, and the !! below throws when its hole index is missing; either one aborts the
            // whole merge.
            val hole = holes.first { it.round_id == roundId && shot.hole_id == it.id }
            val index = holeIndexes.get(hole.hole_index_id)!!

            val jshot = JSONObject()
            jshot.put("latitude", shot.latitude)
            jshot.put("longitude", shot.longitude)
            jshot.put("uuid", shot.uuid)
            // Timestamps are sent with an explicit UTC offset appended.
            jshot.put("shot_utc_timestamp", shot.shot_utc_timestamp + " +00:00")
            jshot.put("equipment_subtype_id", shot.equipment_subtype_id)
            jshot.put("user_equipment_id", shot.user_equipment_id)

            Logger4.d(logTag, "shotJson:" + jshot)

            var list = sparseShotList.get(index.holeno)
            if (list == null) {
                list = ArrayList()
                sparseShotList.put(index.holeno, list)
            }
            list.add(jshot)
        }

        for (index in 0 until sparseShotList.size()) {
            val key = sparseShotList.keyAt(index)
            val holeShots = JSONArray()
            val shotList = sparseShotList.get(key)
            for (jshot in shotList) {
                holeShots.put(jshot)
            }

            val jhole = JSONObject()
            jhole.put("holeno", key)
            jhole.put("shots", holeShots)

            result.put(jhole)
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, round: CustomRound): Intent {
            val intent = Intent(context, MergeActivity::class.java)

            val bundle = Bundle()
            bundle.putParcelable("extra_round", round)

            intent.putExtras(bundle)
            return intent
        }

        // the button is enabled only while it shows the highlight color
        private fun setButtonColor(button: Button, color: Int) {
            button.isEnabled = (color == americanRedColor)

            val buttonTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color))
            // On Lollipop exactly, an AppCompatButton gets its tint through the support API; every
            // other case goes through ViewCompat.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                && button is AppCompatButton) {
                button.supportBackgroundTintList = buttonTintList
            }
            else {
                ViewCompat.setBackgroundTintList(button, buttonTintList)
            }
        }

        // log tag
        private val logTag = AppUtils.getClassName(MergeActivity::class.java)

        /**
         * Both colors are resolved once, from the application context, when the companion object
         * is first initialized.
         */
        private val fuseGreyColor = ContextColors.getColor(MelriRiaApplication.getInstance(), R.color.fuseGrey)

        private val americanRedColor = ContextColors.getColor(MelriRiaApplication.getInstance(), R.color.american_red)
    }
}
