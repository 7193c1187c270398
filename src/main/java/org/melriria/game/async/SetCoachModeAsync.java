/*
 * Sends the user's coach mode, and for mode 1 also a coach description, as one batch request. The
 * first entry's value must be the Integer mode; when it is 1, the second entry's value must be the
 * description String. The result is true whenever the batch is sent without an exception, because
 * the responses themselves are not checked.
 */
package org.melriria.game.async;

import java.util.Map;

import org.melriria.game.data.model.BatchAPI;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;

public class SetCoachModeAsync extends CallbackTask<Map.Entry, Boolean> {
    public static final String logTag = AppUtils.makeLogTag(SetCoachModeAsync.class);
    public final String tag;

    public SetCoachModeAsync(DataCallback callback, String tag) {
        super(callback, logTag);
        this.tag = tag;
    }

    public Boolean updateCoachMode(Map.Entry... entries) {
        try {
            final JSONObject mode = new JSONObject();
            final int TYPE_COACH = 1;
            // A missing entry, or a value that isn't an Integer, throws, and the catch turns that
            // into false.
            final int type = (Integer) entries[0].getValue();
            mode.put("coach_mode", type);

            BatchAPI.Request request = new BatchAPI.Request(
                    2,
                    "user/coach_mode",
                    0,
                    mode
            );

            final BatchAPI batchAPI = new BatchAPI();
            batchAPI.addRequest(request);

            if (type == TYPE_COACH) {
                JSONObject description = new JSONObject();
                description.put("coach_description", (String) entries[1].getValue());

                // Batch id 1 follows the mode request's 0, so response[1] below is this request's
                // answer.
                request = new BatchAPI.Request(
                        2,
                        "user/coach_description",
                        1,
                        description
                );

                batchAPI.addRequest(request);
            }

            final BatchAPI.Response[] response = ServerApi.sendBatch(batchAPI, tag);
            // Debug text only; it is not logged.
            new StringBuilder().append("doInBackground:").append(response[0]);

            if (type == TYPE_COACH) {
                new StringBuilder().append("doInBackground:").append(response[1]);
            }
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - doInBackground:" + e, e);
            return false;
        }

        return true;
    }

    @Override
    public Boolean doInBackground(Map.Entry... entries) {
        return updateCoachMode(entries);
    }
}
