/*
 * Bridges a tagging activity and a paired wearable over the Wear OS data layer. On construction it
 * looks up reachable nodes that advertise the capability, takes the first nearby one and sends it
 * a launch message; until a node is set, every outgoing call is dropped. Outgoing commands become
 * timestamped data items on the wear path. They are appended to a shared synchronized queue and
 * sent one per second by a single repeating coroutine, and failed non-location items are queued
 * again. Incoming data items on the phone path are decoded into commands and handed to the
 * activity on the UI thread, while disconnect stops the sender, tells the watch to close and quits
 * the looper thread.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.HandlerThread
import android.text.TextUtils
import com.google.android.gms.common.data.FreezableUtils
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.melriria.game.R
import org.melriria.game.ui.TaggingActivity
import java.util.Collections
import java.util.LinkedList

internal class WatchSync(
        private val activity: TaggingActivity,
        private val includeHoles: Boolean
) : GameConnection, DataClient.OnDataChangedListener {
    
    /**
     * Only the first entry of the resource array is used. It serves both as the capability looked
     * up in init and as the path of lifecycle messages.
     */
    private val capability: String by lazy { activity.resources.getStringArray(R.array.android_wear_capabilities)[0] }
    
    private val looperThread = HandlerThread("wearableLooper")
    
    /**
     * Creating the client starts the looper thread, so data-change callbacks arrive on that thread
     * rather than on the UI thread. The handlers below therefore post their work to the activity.
     */
    private val dataClient: DataClient by lazy {
        looperThread.start()
        val options = Wearable.WearableOptions
                .Builder()
                .setLooper(looperThread.looper)
                .build()
        Wearable.getDataClient(activity, options)
    }
    
    /**
     * Shared by the callers that enqueue and the IO coroutine that dequeues. The synchronized
     * wrapper locks single calls, but iteration needs an explicit lock on the list.
     */
    private val requestQueue: MutableList<WearMessage> by lazy {
        Collections.synchronizedList(LinkedList<WearMessage>())
    }
    /**
     * Set only by the capability callback in init and cleared by disconnect; isConnected depends
     * on nothing else.
     */
    private var transcriptionNode: Node? = null
    private var mCachedClubTags = ""
    
    init {
        Logger4.debug(logTag, "WearApp - capability: $capability")
        // The completion listener is tied to the activity, so it is dropped if the activity stops
        // before the lookup finishes, and the node then stays unset.
        Wearable.getCapabilityClient(activity).getCapability(capability, CapabilityClient.FILTER_REACHABLE).addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                val result: CapabilityInfo? = task.result
                val nodes = result?.nodes
                if (nodes != null) {
                    Logger4.info(logTag, "WearApp - onComplete.successful: nodes: " + nodes.count())
                    // Only a node reported as nearby is chosen. If none is nearby, no node is
                    // stored and the watch is never launched.
                    val nearbyNode = nodes.stream()
                            .filter { node -> node.isNearby }
                            .findFirst()
                    if (nearbyNode.isPresent) {
                        transcriptionNode = nearbyNode.get()
                    }
                }
            }
            Logger4.info(logTag, "init - transcriptionNodeId: ${transcriptionNode?.id}")
            if (transcriptionNode != null) {
                sendMessage(transcriptionNode!!, AppLifecycleAction.LAUNCH_APP)
            }
        }
    }
    
    private fun sendMessage(node: Node, action: AppLifecycleAction) {
        // Each lifecycle message also registers this object for data changes. The payload is the
        // action's enum name in UTF-8, sent on the capability path.
        dataClient.addListener(this@WatchSync)
        val sendMessageTask = Wearable.getMessageClient(activity)
                .sendMessage(node.id, capability, action.name.toByteArray(Charsets.UTF_8))
        sendMessageTask.addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                Logger4.debug(logTag, "sendNotification - task:" + task.result)
            } else {
                Logger4.error(logTag, "sendNotification - unSuccessful")
            }
        }
    }
    
    private fun flushQueue() {
        // Starts the sender at most once; later calls rely on the running loop to drain whatever
        // they appended.
        if (sendJob == null) {
            sendJob = CoroutineScope(Dispatchers.IO).launchRepeating(1000) {
                // At most one item is taken per tick, so a backlog of n items needs about n
                // seconds to clear.
                requestQueue.removeFirstOrNull()?.apply {
                    dataClient.putDataItem(asPutDataRequest()).addOnFailureListener { e ->
                        if (type() != WearMessage.MessageType.LOCATION) {
                            if (reachedMaxTries()) {
                                Logger4.warn(logTag, "sendRequest - Request reached MAX_TRIES")
                            } else {
                                //Queue this request again, if the MAX_TRIES limit has not reached
                                incrementTries()
                                requestQueue.add(this)
                            }
                        }
                        Logger4.error(logTag, "sendRequest - ERROR: failed to putDataItem, status code: $e", e)
                    }
                }
            }
        }
    }
    
    private var sendJob: Job? = null
    
    /**
     * Ready means no location update is waiting. The list's own lock must be held while iterating
     * a synchronized list.
     */
    override fun isReady(): Boolean = synchronized(requestQueue) { !requestQueue.any { message -> message.type() == WearMessage.MessageType.LOCATION } }
    
    override fun sendMessage(clubType: String, clubName: String) {
        if (!isConnected()) return
        val sequence = requestQueue
        val message = createMessage(WearMessage.MessageType.URGENT).apply {
            
            // The command is stored by ordinal, and incoming items are decoded the same way, so
            // both sides must share the WearCommand order.
            dataMap().putInt("wear_command", WearCommand.TAG_SHOT.ordinal)
            dataMap().putString("com.game_golf.key.CLUB_TYPE", clubType)
            dataMap().putString("com.game_golf.key.CLUB_NAME", clubName)
        }
        sequence.add(message)
        flushQueue()
    }
    
    override fun isConnected(): Boolean {
        return transcriptionNode != null
    }
    
    override fun disconnect() {
        if (sendJob != null) {
            sendJob!!.cancel()
        }
        sendJob = null
        if (transcriptionNode != null)
            sendMessage(transcriptionNode!!, AppLifecycleAction.CLOSE_APP)
        dataClient.removeListener(this@WatchSync)
        // quitSafely lets messages already due on the looper finish before the thread ends.
        looperThread.quitSafely()
        transcriptionNode = null
    }
    
    override fun setMode(endRoundStatus: Int) {
        if (!isConnected()) return
        val sequence = requestQueue
        val message = createMessage(WearMessage.MessageType.URGENT).apply {
            dataMap().putInt("wear_command", WearCommand.END_ROUND.ordinal)
            dataMap().putInt("com.game_golf.key.END_ROUND_STATUS", endRoundStatus)
        }
        sequence.add(message)
        flushQueue()
    }
    
    override fun sendScores(data: IntArray) {
        if (!isConnected()) return
        if (!isReady()) return
        val sequence = requestQueue
        // Location updates are queued only when the queue is completely empty, so while any
        // command is waiting a new position is dropped rather than stacked.
        if (sequence.count() > 0) return
        // Reads the first three entries of data, so the array must hold at least three values.
        val distances = GreenDistances(data[0], data[1], data[2], activity.mapsView.isPinOnGreen)
        val message = createMessage(WearMessage.MessageType.LOCATION).apply {
            dataMap().putInt("wear_command", WearCommand.UPDATE_LOCATION.ordinal)
            distances.writeToDataMap(dataMap())
        }
        sequence.add(message)
        flushQueue()
    }
    
    override fun startGame() {
        val labels = activity.holeLabels
        if (TextUtils.isEmpty(labels[0]) || !isConnected()) return
        val holeData = HoleViewData().apply {
            hole = activity.gameDataManager.getCurrentHole()
            // Par and score are parsed from label slots 0 and 3; a non-numeric label throws
            // NumberFormatException here.
            par = (labels[0]).toInt()
            score = (labels[3]).toInt()
            clubs = clubTagsString()
            holeCount = activity.mapsView.course.hole_count
            isBluetooth = includeHoles
        }
        val sequence = requestQueue
        val message = createMessage(WearMessage.MessageType.URGENT).apply {
            dataMap().putInt("wear_command", WearCommand.UPDATE_DATA.ordinal)
            holeData.writeToDataMap(dataMap())
        }
        sequence.add(message)
        flushQueue()
    }
    
    override fun onDataChanged(dataEvents: DataEventBuffer) {
        val dataEvent = FreezableUtils.freezeIterable(dataEvents)
        val iterator = dataEvent.iterator()
        loop@ while (iterator.hasNext()) {
            val element = iterator.next() as DataEvent
            when (element.type) {
                // Deletions are ignored. Only items on the
                // phone path are handled, while outgoing items use the wear path.
                DataEvent.TYPE_CHANGED -> when {
                    // compareTo equal to zero is a string equality test. A null path gives null,
                    // and the event is skipped.
                    element.dataItem.uri.path?.compareTo("/game/phone") == 0 -> {
                        val map = DataMapItem.fromDataItem(element.dataItem).dataMap
                        // The command arrives as an ordinal, and a value outside WearCommand's
                        // range throws here.
                        val classType = WearCommand.values()[map.getInt("wear_command")]
                        when (classType) {
                            WearCommand.UPDATE_DATA -> {
                                // A watch request for data resends the current hole data through
                                // the normal outgoing queue.
                                startGame()
                            }
                            WearCommand.JUMP_HOLE -> {
                                val extraHole = map.getInt(WearCommand.JUMP_HOLE.name)
                                activity.runOnUiThread {
                                    // Negative hole indices are raised to zero, e.g. -2 becomes 0.
                                    activity.jumpToHole(extraHole.coerceAtLeast(0))
                                }
                            }
                            WearCommand.END_ROUND -> {
                                Logger4.info(logTag, "onDataChanged - endRound")
                                activity.runOnUiThread {
                                    // Forwards an OK result for REQUEST_ROUND_MENU that carries
                                    // the end-round button id and the public and stats flags.
                                    val data = Intent()
                                    data.putExtra("selected", R.id.btn_roundmenu_endround_two)
                                    data.putExtra("public", true)
                                    data.putExtra("stats", true)
                                    activity.onActivityResultForward(TaggingActivity.REQUEST_ROUND_MENU, Activity.RESULT_OK, data)
                                }
                            }
                            WearCommand.TAG_SHOT -> {
                                val tagShot = map.getString(WearCommand.TAG_SHOT.name)
                                Logger4.info(logTag, "onDataChanged - tagShot:$tagShot")
                                activity.runOnUiThread { activity.tagShotFromWatch(tagShot) }
                            }
                            WearCommand.NEXT_HOLE -> {
                                val isNext = map.getInt(WearCommand.NEXT_HOLE.name)
                                // The integer indexes HoleDirection, so an out-of-range value
                                // throws before anything is posted.
                                Logger4.info(logTag, "onDataChanged - isNext:${HoleDirection.values()[isNext].name}")
                                activity.runOnUiThread { activity.changeSelectedHole(HoleDirection.values()[isNext]) }
                            }
                            WearCommand.ADD_PENALTY -> {
                                val penaltyCode = map.getInt(WearCommand.ADD_PENALTY.name)
                                activity.runOnUiThread {
                                    activity.makePenalty(penaltyCode)
                                }
                            }
                            else -> Logger4.warn(logTag, "onDataChanged - DataEvent: Nothing)")
                        }
                    }
                }
                else -> continue@loop
            }
        }
    }
    
    private fun createMessage(type: WearMessage.MessageType): WearMessage {
        return WearMessage.WearMessageFactory.create(type, "/game/wear").apply {
            // The timestamp makes each payload unique, so two identical commands in a row still
            // produce different data items.
            prepare()
            dataMap().putLong("com.game_golf.key.TIMESTAMP", System.currentTimeMillis())
        }
    }
    
    private fun clubTagsString(): String {
        // The joined tag list is built once and cached, and tags A and B give "A,B". An empty
        // result, e.g. for a profile with no clubs, is rebuilt on every call.
        if (TextUtils.isEmpty(mCachedClubTags)) {
            val stringBuilder = StringBuilder()
            for ((i, data) in activity.gameDataManager.getUserProfile().userEquipClubTag.withIndex()) {
                if (i != 0) stringBuilder.append(",")
                stringBuilder.append(data.taggingLabel)
            }
            val mCachedClubTag = stringBuilder.toString()
            mCachedClubTags = mCachedClubTag
        }
        return mCachedClubTags
    }
    
    fun CoroutineScope.launchRepeating(
            repeatMillis: Long,
            action: () -> kotlin.Unit
    ) = launch {
        // A positive interval repeats the action until the job is cancelled, with the isActive
        // check and delay as the points where cancellation takes effect. A zero or negative
        // interval runs the action once.
        if (repeatMillis > 0) {
            while (isActive) {
                action()
                delay(repeatMillis)
            }
        } else {
            action()
        }
    }
    
    companion object {
        val logTag: String = AppUtils.getClassName(WatchSync::class.java)
    }
}
