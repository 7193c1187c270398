/*
 * Posts a comment as a reply under a parent id for a user on a background thread. On the main
 * thread it then hides the progress indicator and either shows an error message or calls the
 * listener. doInBackground and onPostExecute forward to addComment and onCommentAdded.
 */
package org.melriria.game.async;

import android.text.TextUtils;

import unnamed.ActivityContext;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.ServerApi;

public class AddCommentAsync extends BackgroundTask {

    public interface Listener {
        void onSuccess();
    }


    public static final String TAG = "org.melriria.game.async.b";
    public final String comment;
    public final long parentId;
    public final ActivityContext progressListener;
    public final long userId;

    public final Listener listener;

    public AddCommentAsync(long parentId, String comment, long userId,
                           ActivityContext progressListener, Listener listener) {
        super(TAG);

        this.comment = comment;
        this.parentId = parentId;

        this.progressListener = progressListener;

        this.userId = userId;

        this.listener = listener;

    }

    public Boolean addComment(Void... params) {


        // A null or empty comment returns false without a network call. Exceptions are logged and
        // also give false.
        if (!TextUtils.isEmpty(comment)) {

            try {
                return ServerApi.postTopicReply(comment, parentId, userId, TAG);

            } catch (Exception e) {
                Logger4.logException(TAG, "Handled - AddCommentAsync.doInBackground:" + e, e);
                return false;
            }


        } else {
            return false;
        }

    }

    /**
     * Progress is hidden on both outcomes. The error message needs progressListener, and onSuccess
     * runs only for true.
     */
    public void onCommentAdded(Boolean result) {
        super.onPostExecute(result);

        if (this.progressListener != null) {
            this.progressListener.showProgress(false);
        }

        if (!result) {
            if (this.progressListener != null) {
                this.progressListener.showMessage("Make sure you have Internet connection.",
                        MessageType.ERROR, true);
            }
        } else {
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        return addComment();
    }

    @Override
    public void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns the Boolean from addComment.
        onCommentAdded((Boolean) result);
    }

}
