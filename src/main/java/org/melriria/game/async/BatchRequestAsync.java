/*
 * Sends a set of requests as one batch call, then passes the filled-in items to
 * LoadCachedChallengesAsync for the final result. Each RequestItem's type builds its URL and JSON
 * body from the item's two ids. A request's position in the array is also its batch id, and
 * responses are read back by that same index. Successful bodies are stored on the items
 * themselves, so the items array is shared, mutable state between the send and the parse step.
 */
package org.melriria.game.async;

import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.Enums;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;

public class BatchRequestAsync extends CallbackTask<Object, LoadCachedChallengesAsync.ChallengeRequestResult[]> {
    public static final String logTag = AppUtils.makeLogTag(BatchRequestAsync.class);
    public final String tag;
    public final RequestItem[] items;

    public BatchRequestAsync(RequestItem[] items, String tag, DataCallback callback) {
        super(callback, logTag);
        this.items = items;
        this.tag = tag;
    }

    @Override
    public LoadCachedChallengesAsync.ChallengeRequestResult[] doInBackground(Object... voids) {
        try {
            final BatchAPI batchAPI = new BatchAPI();
            for (int id = 0; id < items.length; id++) {
                final RequestItem item = items[id];

                // Braces and double quotes are percent-encoded so the path stays valid as a URL
                // inside the batch; for example a/{"x"} becomes a/%7B%22x%22%7D.
                final String path = item.requestType.getUrl(item.primaryId, item.secondaryId)
                        .replace("{", "%7B")
                        .replace("}", "%7D")
                        .replace("\"", "%22");

                final JSONObject object = item.requestType.getRequestObject(item.primaryId, item.secondaryId);

                batchAPI.addRequest(new BatchAPI.Request(
                        item.primaryId,
                        path,
                        id,
                        object
                ));
            }

            final BatchAPI.Response[] result = ServerApi.sendBatch(batchAPI, tag);
            // Assumes the responses are in request order and at least as many as the items; a
            // shorter array throws, is caught below, and the task returns null.
            for (int i = 0; i < items.length; i++) {
                if (result[i].isSuccessful()) {
                    items[i].body = result[i].getBody();
                }
            }

            return new LoadCachedChallengesAsync(items, null).doInBackground();
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - doInBackground:" + e, e);
        }

        return null;
    }

    public static class RequestItem {
        public final Enums.RequestType requestType;
        public final int primaryId;
        public final int secondaryId;

        /**
         * Filled in from the batch response; it is left unchanged when that request failed.
         */
        public JSONObject body;

        public RequestItem(Enums.RequestType requestType, int primaryId, int secondaryId) {
            this.requestType = requestType;
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
        }
    }
}
