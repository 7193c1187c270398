/*
 * Runs one coach-related server action in the background, chosen by an action ordinal and applied
 * to one target id. The attached view is set to loading before the request and cleared after it. A
 * true result triggers the optional callback, and a false result shows a connection message on the
 * view. The view and the callback may both be null.
 */
package org.melriria.game.async;

import unnamed.ActivityContext;
import unnamed.MessageType;
import unnamed.ServerApi;
import unnamed.Logger4;

public class CoachActionAsync extends BackgroundTask<Long, Void, Boolean> {
    public static final String logTag = CoachActionAsync.class.getName();
    public final ActivityContext view;
    public final ActionCallback successCallback;

    /**
     * Callers pass a constant's ordinal as the first parameter, so this declaration order fixes
     * the mapping: 0 removes a coach, 1 adds one, 2 removes coach notes and 3 deletes a topic
     * message.
     */
    public enum CoachAction {
        REMOVE_COACH,
        ADD_COACH,
        REMOVE_COACH_NOTES,
        DELETE_TOPIC_MESSAGE;

        public static CoachAction[] all() {
            return new CoachAction[]{REMOVE_COACH, ADD_COACH, REMOVE_COACH_NOTES, DELETE_TOPIC_MESSAGE};
        }
    }

    public interface ActionCallback {
        void onSuccess();
    }

    public CoachActionAsync(ActivityContext activityContext, ActionCallback successCallback) {
        super(logTag);
        this.view = activityContext;
        this.successCallback = successCallback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        ActivityContext activityContext = this.view;
        if (activityContext != null) {
            activityContext.setLoading(true);
        }
    }

    /**
     * Expects two values: the action ordinal, then the id the action applies to. For example, (1,
     * 42) calls addCoach with 42. Any exception, including an ordinal outside 0 to 3 or a missing
     * second value, is logged and gives false.
     */
    @Override
    public Boolean doInBackground(Long... params) {
        // Without a view the log tag is sent in place of the access token.
        String access_token = this.view != null ? this.view.getAccessToken() : logTag;
        try {
            long id = params[0].longValue();
            switch (CoachAction.values()[(int) id]) {
                case ADD_COACH:
                    return ServerApi.addCoach(params[1].longValue(), access_token);
                case REMOVE_COACH:
                    return ServerApi.removeCoach(params[1].longValue(), access_token);
                case REMOVE_COACH_NOTES:
                    return ServerApi.deleteMessage(params[1].longValue(), access_token);
                case DELETE_TOPIC_MESSAGE:
                    return ServerApi.deleteTopic(params[1].longValue(), access_token);
                default:
                    return false;
            }
        } catch (Exception e) {
            Logger4.error(logTag, e.toString());
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        ActivityContext activityContext = this.view;
        if (activityContext != null) {
            activityContext.setLoading(false);
        }
        // With no callback, a successful result does nothing further.
        if (result.booleanValue()) {
            ActionCallback actionCallback = this.successCallback;
            if (actionCallback != null) {
                actionCallback.onSuccess();
                return;
            }
            return;
        }
        Logger4.error(logTag, "Request Failed");
        ActivityContext activityContext2 = this.view;
        if (activityContext2 != null) {
            activityContext2.showMessage("Make sure you have Internet connection.", MessageType.ERROR, true);
        }
    }
}
