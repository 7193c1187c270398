package org.melriria.game.async;

import org.json.JSONObject;
import org.melriria.game.data.model.User;

import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.SparseUserParser;
import unnamed.UserSession;

/**
 * Reads the signed-in user's unseen-notification count from the profile, keeps it in UserSession
 * and hands it to the listener. A failure leaves the stored count as it was.
 */
public class UnreadCountAsync extends BackgroundTask<Void, Void, Integer> {

    public interface UnreadCountListener {
        void onUnreadCount(int count);
    }

    public final UnreadCountListener listener;

    public UnreadCountAsync(UnreadCountListener listener, String tag) {
        super(tag);
        this.listener = listener;
    }

    @Override
    public Integer doInBackground(Void... params) {
        try {
            JSONObject response = ServerApi.fetchByIdString(UserSession.getUserId(), getTag());
            User user = SparseUserParser.parseUserList(response).get(0);
            if (user.notification != null) {
                UserSession.setUnseenNotifications(user.notification.total_unseen);
            }
        } catch (Exception e) {
            Logger4.error(getTag(), "Handled - UnreadCountAsync.doInBackground:" + e, e);
        }
        return UserSession.getUnseenNotifications();
    }

    @Override
    public void onPostExecute(Integer count) {
        listener.onUnreadCount(count);
    }
}
