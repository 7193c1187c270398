/*
 * Sends a message on a background thread using positional string parameters. Legacy mode sends a
 * private message to a recipient id. Otherwise it updates a topic subject, posts to a parent
 * message, or does both in one batch, depending on which ids are present. The Boolean result
 * reaches the Callback on the main thread after the progress indicator is hidden.
 */
package org.melriria.game.async;

import org.melriria.game.data.model.BatchAPI;
import org.json.JSONObject;

import unnamed.ActivityContext;
import unnamed.ApiUrls;
import unnamed.Logger4;
import unnamed.ServerApi;

public class SendMessageAsync extends BackgroundTask {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Chooses which positional layout send reads from params.
     */
    public boolean useLegacy;
    public static final String TAG = "org.melriria.game.async.a";
    public final ActivityContext progressListener;
    public final Callback callback;

    public SendMessageAsync(ActivityContext progressListener, Callback callback, boolean useLegacy) {
        super(TAG);
        this.callback = callback;
        this.progressListener = progressListener;
        this.useLegacy = useLegacy;
    }

    /**
     * Legacy params are [subject, text, recipient id]; the other path reads [subject, body, topic
     * id, parent id].
     */
    public Boolean send(String... params) {
        Boolean result;

        if (useLegacy) {
            result = sendSingle(params);

        } else {
            result = sendMessage(params);
        }


        return result;

    }

    @Override
    public void onPostExecute(Object result) {

        notifyCallback((Boolean) result);
    }

    /**
     * Hides progress first, then calls onSuccess for true and onFailure for false.
     */
    public void notifyCallback(Boolean result) {
        super.onPostExecute(result);

        if (this.progressListener != null) {
            this.progressListener.showProgress(false);
        }

        if (this.callback != null) {
            if (result) {
                this.callback.onSuccess();
            } else {
                this.callback.onFailure();
            }
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The params array must be a String[] at runtime for this cast.
        return send((String[]) params);
    }

    /**
     * Builds one batch of two PUTs: the subject goes to the topic path with the topic id, and the
     * body goes to the message path with the message id. Any exception while building or sending
     * returns false.
     */
    public final Boolean sendBatch(long messageId, long topicId, String subject, String text) {


        try {
            BatchAPI batch = new BatchAPI();

            String topic_url = ApiUrls.topicPath() + topicId;
            JSONObject subjectJSON = new JSONObject();
            subjectJSON.put("subject", subject);
            batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.PUT, topic_url, 0, subjectJSON));

            String message_url = ApiUrls.messagePath() + messageId;
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("body", text);
            batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.PUT, message_url, 1, bodyJSON));

            try {
                BatchAPI.Response[] responses = ServerApi.sendBatch(batch, TAG);
                // A single unsuccessful response makes the whole send false, even if the other one
                // succeeded.
                for (BatchAPI.Response response : responses) {
                    if (!response.isSuccessful()) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Logger4.logError(TAG, e.toString());
                return false;
            }

            return true;


        } catch (Exception e) {
            Logger4.logError(TAG, e.toString());
            return false;
        }

    }

    public final boolean sendMessage(String[] params) {
        String subject = "";
        String body = "";
        long topicid = 0;
        long parentid = 0;

        // Missing entries keep "" or 0, and an empty id string is also treated as 0.
        if (0 < params.length) {
            subject = params[0];
        }
        if (1 < params.length) {
            body = params[1];
        }


        if ((2 < params.length) && !params[2].isEmpty()) {
            topicid = Long.parseLong(params[2]);
        }

        if ((3 < params.length) && !params[3].isEmpty()) {
            parentid = Long.parseLong(params[3]);
        }

        try {

            // Both ids use the batch, a topic id alone updates the subject, a parent id alone
            // posts the body, and neither returns false. Example: ["Hi", "Body", "12", ""] calls
            // sendSubjectMessage("Hi", 12).
            if (topicid != 0 && parentid != 0) {
                return sendBatch(parentid, topicid, subject, body);
            } else if (topicid != 0) {
                return ServerApi.sendSubjectMessage(subject, topicid, TAG);
            } else if (parentid != 0) {
                return ServerApi.postTopicMessage(body, parentid, TAG);
            } else {
                return false;
            }

        } catch (Exception e) {
            Logger4.logException("", "Handled - Add Coach:" + e, e);
            return false;
        }

    }

    public final boolean sendSingle(String[] params) {
        String subject = "";
        String text = "";
        long to = 0;

        if (0 < params.length) {
            subject = params[0];
        }
        if (1 < params.length) {
            text = params[1];
        }

        // Without a third entry the recipient stays 0.
        if (2 < params.length) {
            to = Long.parseLong(params[2]);
        }

        try {
            return ServerApi.sendPrivateMessage(subject, text, to, TAG);
        } catch (Exception e) {
            Logger4.logError(TAG, e.toString());
            return false;
        }

    }
}
