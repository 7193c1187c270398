/*
 * Dismisses posted notifications and keeps the "notis" preference set in step with what is shown.
 * The intent's notiId extra selects the notification, and 0 is used when the extra is absent. For
 * one id, it cancels that notification and removes the first stored entry that parses to the same
 * id.
 */
package org.melriria.game.data.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.melriria.game.data.model.Notification;

import unnamed.AppUtils;
import unnamed.PreferenceStore;

public class GCMDeleteService extends IntentService {

    private static final String TAG = AppUtils.getClassName(GCMDeleteService.class);

    public GCMDeleteService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        int notiId = intent.getIntExtra("notiId", 0);
        String log = "onHandledIntent notiId:" + notiId;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PreferenceStore pref = PreferenceStore.getInstance();
        // 555 dismisses every notification
        if (notiId == 555) {
            // The stored set is replaced by an empty one before every notification is cancelled.
            pref.edit().putStringSet("notis", new HashSet<>()).apply();
            notificationManager.cancelAll();
        } else {
            String log1 = "onHandledIntent cancelling notiId:" + notiId;
            notificationManager.cancel(notiId);

            Set<String> notiIds = pref.getStringSet("notis",
                    new HashSet<>());
            String log3 = "notiIds:" + AppUtils.joinStrings(notiIds, "::");
            if (notiIds.isEmpty()) {
                return;
            }

            // The loop breaks right after removing an entry, because continuing a for-each over a
            // set it has just changed would throw ConcurrentModificationException; so at most one
            // entry is removed.
            for (String notiIdString : notiIds) {
                if (TextUtils.isEmpty(notiIdString)) {
                    continue;
                }
                // Entries that do not parse give null and are skipped.
                Notification notification = Notification.parseNotification(notiIdString);
                if (notification != null && notification.id == notiId) {
                    notiIds.remove(notiIdString);
                    break;
                }
            }
            // The set is written back even when no entry matched.
            pref.edit().putStringSet("notis", notiIds).apply();
        }
    }
}
