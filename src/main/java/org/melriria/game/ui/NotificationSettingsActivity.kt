/*
 * Shows one switch per notification type and keeps each switch's state in step with a stored
 * channel mask, loaded from the cache and then from the server. onCreate starts FetchOverrideTask,
 * which publishes any cached copy as progress and then returns the server copy; FetchTaskCallback
 * hands both to NotificationAdapter.setOverride, and rows are bound from that shared object.
 * Flipping a switch rebuilds the type's mask and runs SaveOverrideTask, which merges the server's
 * answer into the cached copy. SaveTaskCallback then hands that copy back to the adapter, or shows
 * an error and re-binds the rows from the data they already hold.
 */
package org.melriria.game.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import org.melriria.game.R
import org.melriria.game.data.model.NotificationOverride
import org.melriria.game.data.model.`object`.MySparseArray
import unnamed.AppUtils
import unnamed.CallbackTask
import unnamed.DataCallback
import unnamed.DialogHelper
import unnamed.Logger4
import unnamed.NotificationSettingsBinding
import unnamed.ObjectCache
import unnamed.ServerApi

class NotificationSettingsActivity  : DataDroidActivity() {
    private lateinit var binding: NotificationSettingsBinding

    private lateinit var adapter: NotificationAdapter
    /**
     * Assigned in onCreate; onDestroy calls cancel on it without a check, so it must be set before
     * any path can reach onDestroy.
     */
    private lateinit var fetchTask: FetchOverrideTask
    /**
     * Stays null until the first toggle, and each toggle replaces it, so only the most recent save
     * can be cancelled from here.
     */
    private var saveTask: SaveOverrideTask? = null

    override fun getScreenName(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setupToolbar()
        setToolbarTitleColor(binding.toolbar)
        adapter = NotificationAdapter(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL)
        )
        // TAG is passed on as the request tag for ServerApi calls as well as for logging.
        fetchTask = FetchOverrideTask(FetchTaskCallback(), TAG)
        fetchTask.execute()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the fetch and, if any toggle happened, the latest save, so their callbacks are
        // asked to stop after the views go away.
        fetchTask.cancel(true)
        saveTask?.cancel(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setProgressVisible(visible:Boolean) {
        binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    class FetchOverrideTask internal constructor(callback: DataCallback, private val tag: String)
        : CallbackTask<Void?, Any?>(callback, tag) {

        private val className:String = FetchOverrideTask::class.java.simpleName

        /**
         * Result comes in two stages: a cached copy is published first so the list can fill at
         * once, then the server copy is returned. The server copy is cached only when non-null.
         * Any exception returns null, which leaves the list showing whatever the cache published,
         * e.g. a cache hit with no network still shows rows.
         */
        override fun doInBackground(vararg objectArray:Void?): NotificationOverride? {
            try {
                val localCached = ObjectCache.loadNotificationOverride()
                if (localCached != null) {
                    publishProgress(localCached)
                }
                val notificationOverride = ServerApi.fetchNotificationOverride(tag)
                if (notificationOverride != null) {
                    ObjectCache.saveNotificationOverride(notificationOverride)
                }
                return notificationOverride
            } catch (e:Exception) {
                Logger4.error(className, "Handled - doInBackground:$e", e)
                return null
            }
        }
    }

    inner class FetchTaskCallback : DataCallback {
        override fun onProgressUpdate(vararg values:Any?) {
            // Guards the cast below; a null entry would otherwise fail the cast.
            if (values[0]==null) {
                return
            }
            Logger4.debug(TAG, "onProgressUpdate:values =[" + values[0] + "]")
            adapter.setOverride (values[0] as NotificationOverride)
        }

        override fun onPostExecute(o : Any?) {
            // The progress bar is hidden whether the fetch succeeded or not.
            setProgressVisible(false)
            if (o == null) {
                return
            }
            Logger4.debug(TAG, "onPostExecute:result=[$o]")
            adapter.setOverride(o as NotificationOverride)
        }

        override fun onPreExecute() {
            setProgressVisible(true)
        }
    }

    inner class NotificationAdapter internal constructor(context:Context) : androidx.recyclerview.widget.RecyclerView.Adapter<NotificationViewHolder>() {

        private val inflater:LayoutInflater = LayoutInflater.from(context)
        /**
         * Null until the first non-null setOverride; getItemCount reports 0 while it is null, so
         * the !! in onBindViewHolder is never reached with null.
         */
        private var override:NotificationOverride? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            val itemView = inflater.inflate(R.layout.view_notification_setting_item, parent, false)
            return NotificationViewHolder(itemView)
        }

        override fun onBindViewHolder(holder:NotificationViewHolder, position:Int) {
            holder.bind (override!!, position)
        }

        override fun getItemCount(): Int {
            return if (override!=null && override!!.notificationTypeLookup!=null)
                override!!.notificationTypeLookup.size() else 0
        }

        /**
         * A null argument keeps the current data but still notifies, which re-binds every switch
         * from the stored masks; SaveTaskCallback relies on this to undo a flip whose save failed.
         */
        fun setOverride (override: NotificationOverride?) {
            if (override != null) {
                this.override = override
            }
            notifyDataSetChanged()
        }
    }

    inner class NotificationViewHolder internal constructor(itemView: View)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), CompoundButton.OnCheckedChangeListener {
        private val text: TextView
        private val toggle: Switch
        /**
         * Set by bind and read by onCheckedChanged to find which type this row edits.
         */
        private var position: Int = 0
        private lateinit var items: NotificationOverride

        init {
            text = itemView.findViewById(R.id.txt_notification_setting)
            toggle = itemView.findViewById(R.id.switch_notification_setting)
        }

        fun bind(items: NotificationOverride, position: Int) {
            this.items = items
            this.position = position
            // Rows follow the order of notificationTypeLookup, so the adapter position is turned
            // into a type id with keyAt.
            val notificationTypeId = items.notificationTypeLookup.keyAt(position)
            // Effective mask: the type's default, replaced by the user's override for that type
            // when one exists.
            var notificationChannelMask = items.notificationTypeLookup[notificationTypeId].notificationChannelMask
            if (items.userNotificationOverride != null) {
                val override = items.userNotificationOverride[notificationTypeId]
                if (override != null) {
                    notificationChannelMask = override.notificationChannelMask
                }
            }

            text.text = items.notificationTypeLookup[notificationTypeId].displayName
            // The listener is detached while isChecked is set, so a recycled row being re-bound
            // does not start a save.
            toggle.setOnCheckedChangeListener(null)
            // Switch is on if any usable email or push channel bit is set; e.g. if email's
            // bitValue were 1 and push's 2, a mask of 2 turns it on.
            var checked = false
            for (i in 0 until items.notificationChannelLookup.size()) {
                val channelId = items.notificationChannelLookup.keyAt(i)
                val notificationChannel = items.notificationChannelLookup[channelId]
                // Channels with lifecycle_status 0 are skipped and never affect the switch or the
                // mask.
                if (notificationChannel.lifecycle_status==0)
                    continue
                // Only channels named email or push are counted; other names never change the
                // switch or get edited.
                if ("email" == notificationChannel.name ||
                    "push" == notificationChannel.name) {
                    if (isMaskSet(notificationChannel.bitValue, notificationChannelMask)) {
                        checked = true
                    }
                }
            }
            toggle.isChecked = checked
            toggle.setOnCheckedChangeListener(this)
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked:Boolean) {
            Logger4.debug(TAG, "onCheckedChanged:buttonView = [" + buttonView + "], isChecked = [" + isChecked + "]")
            // Recomputes the effective mask from the stored data instead of reading it from the
            // switch, as bind does.
            val notificationTypeId = items.notificationTypeLookup.keyAt(position)
            var notificationChannelMask = items.notificationTypeLookup[notificationTypeId].notificationChannelMask
            if (items.userNotificationOverride != null) {
                val override = items.userNotificationOverride[notificationTypeId]
                if (override != null) {
                    notificationChannelMask = override.notificationChannelMask
                }
            }

            for (i in 0 until items.notificationChannelLookup.size()) {
                val channelId = items.notificationChannelLookup.keyAt(i)
                val notificationChannel = items.notificationChannelLookup[channelId]
                if (notificationChannel.lifecycle_status==0)
                    continue
                if ("email" == notificationChannel.name ||
                    "push" == notificationChannel.name) {
                    // Bits are added or removed only when their state differs, so nothing is added
                    // twice; e.g. with email 1 and push 2, switching on from mask 1 gives 3, and
                    // switching off from 3 gives 0.
                    if (isChecked) {
                        if (!isMaskSet(notificationChannel.bitValue, notificationChannelMask)) {
                            notificationChannelMask += notificationChannel.bitValue
                        }
                    } else {
                        if (isMaskSet(notificationChannel.bitValue, notificationChannelMask)) {
                            notificationChannelMask -= notificationChannel.bitValue
                        }
                    }
                }
            }
            // A new task is made per toggle and replaces saveTask.
            saveTask = SaveOverrideTask(SaveTaskCallback(), TAG)
            // Argument order must match doInBackground, which reads the type id at index 0 and the
            // mask at index 1.
            saveTask?.execute(notificationTypeId, notificationChannelMask)
        }

        private fun isMaskSet(channelBit:Int, channelMask:Int):Boolean {
            // True only when every bit of channelBit is present in the mask; the infix and binds
            // tighter than ==, so this compares the masked value with channelBit.
            return channelBit and channelMask == channelBit
        }
    }

    class SaveOverrideTask internal constructor(callback: DataCallback, private val tag: String)
        : CallbackTask<Int?, Any?>(callback, tag) {

        private val className:String = SaveOverrideTask::class.java.simpleName

        /**
         * Sends the type id and mask, then reads the first entry of the response's
         * notification_override array, and uses the type id and mask the server returns rather
         * than the ones sent. Any exception, including a reply without that array or those keys,
         * returns null, and the callback then shows an error.
         */
        override fun doInBackground(vararg objectArray:Int?): NotificationOverride? {
            try {
                val notificationTypeId = objectArray[0]!!
                val notificationChannelMask = objectArray[1]!!
                val json = ServerApi.updateNotificationSettings(notificationTypeId, notificationChannelMask, tag)
                val notificationOverride = json.optJSONArray("notification_override").optJSONObject(0)
                val notificationType = notificationOverride.getInt("notification_type_id")
                val notificationChannelMaskOut = notificationOverride.getInt("notification_channel_mask")

                val savedOverride = ObjectCache.loadNotificationOverride()
                var userNotificationOverride:NotificationOverride.UserNotificationOverride? = null
                // An existing entry for the type is updated in place on the cached object, which
                // is then saved as a whole.
                if (savedOverride!=null && savedOverride.userNotificationOverride!=null) {
                    userNotificationOverride = savedOverride.userNotificationOverride[notificationType]
                }            
                if (userNotificationOverride != null) {
                    userNotificationOverride.notificationChannelMask = notificationChannelMaskOut
                } else {
                    // No entry yet for this type, so one is built from the server's values and
                    // added to the cached map.
                    userNotificationOverride = NotificationOverride.UserNotificationOverride()
                    userNotificationOverride.notificationTypeId = notificationType
                    userNotificationOverride.notificationChannelMask = notificationChannelMaskOut
                    if (savedOverride != null) {
                        if (savedOverride.userNotificationOverride == null)
                            // The cached override may carry no user map at all, so one is created
                            // before the insert.
                            savedOverride.userNotificationOverride = MySparseArray()
                        savedOverride.userNotificationOverride.put(notificationType, userNotificationOverride)
                    }
                }
                ObjectCache.saveNotificationOverride(savedOverride)
                return savedOverride
            } catch (e:Exception) {
                Logger4.error(className, "Handled - doInBackground:$e", e)
                return null
            }
        }
    }

    inner class SaveTaskCallback : DataCallback {
        /**
         * Set in onPreExecute; onPostExecute assumes that ran first.
         */
        private lateinit var dialog: Dialog

        override fun onProgressUpdate(vararg values:Any?) {
        }

        override fun onPreExecute() {
            // The dialog is created before the request runs and dismissed when it finishes.
            dialog = DialogHelper.createEmptyDialog(this@NotificationSettingsActivity)
        }

        override fun onPostExecute(o : Any?) {
            AppUtils.dismissDialog(dialog)
            if (o == null) {
                // On failure the adapter re-binds from its stored data, so the flipped switch goes
                // back to the stored mask's state.
                adapter.setOverride(null)
                val title = getString(R.string.dialog_error_title)
                val message = getString(R.string.dialog_error_connection_error_message)
                DialogHelper.showSimpleError(this@NotificationSettingsActivity, title, message)
            } else {
                adapter.setOverride(o as NotificationOverride)
            }
        }
    }

    companion object {
        /**
         * Serves as the screen name, the log tag and the request tag passed to both tasks.
         */
        private val TAG = AppUtils.makeLogTag(NotificationSettingsActivity::class.java)

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, NotificationSettingsActivity::class.java)
        }
    }
}
