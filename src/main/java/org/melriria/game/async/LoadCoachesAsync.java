/*
 * Builds a display list of coaches from one batch of two GET requests: the user's own coaches, and
 * a paged, sorted and filtered search of other coaches. On the first page (offset 0) the list
 * starts with a "My Coaches" header row and the user's coaches, followed by an "Other Coaches"
 * header and the search results. Later pages contain only search results. Header rows are marked
 * by a negative user_id. Errors or cancellation give a null result.
 */
package org.melriria.game.async;

import java.util.LinkedList;

import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.Coach;
import org.melriria.game.data.model.CoachUser;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ServerApi;
import unnamed.FeedActionListener;
import unnamed.Logger2;
import unnamed.ListenerTask;
import unnamed.SparseUserParser;

/**
 * The task extract a series of Coach objects from a jsonObject
 */
public class LoadCoachesAsync extends ListenerTask<Long, Void, LoadCoachesAsync.CoachesResult> {


    /**
     * coaches holds the user's own coaches, coachUsers the display rows including headers, and
     * resultInfo the paging data from the search.
     */
    public static class CoachesResult {

        public LinkedList coaches;
        public LinkedList coachUsers;
        public ResultSetInfo resultInfo;

        public CoachesResult(LinkedList coaches, LinkedList coachUsers, ResultSetInfo resultInfo) {
            this.coaches = coaches;
            this.coachUsers = coachUsers;
            this.resultInfo = resultInfo;
        }
    }

    /**
     * Fixed string rather than one built from the class name.
     */
    public static final String TAG = "org.melriria.game.async.r";
    public String authToken;
    /**
     * Passed unchanged into the coach search URL.
     */
    public String filter;

    public LoadCoachesAsync(FeedActionListener listener, final String authToken, final String accessoriesFilter) {
        super(listener, TAG);
        this.authToken = authToken;
        this.filter = accessoriesFilter;
    }

    /**
     * The parameters are optional: limit, offset and sort index, defaulting to 10, 0 and 0.
     * Example: (20, 40) loads 20 results from offset 40 sorted by index 0, and no header rows are
     * added because the offset is non-zero.
     */
    public CoachesResult loadCoaches(Long... longs) {
        try {

            BatchAPI.Response[] batchResults;
            LinkedList<Coach> coaches;
            LinkedList<CoachUser> coachUsers;
            MyLongSparseArray<User> coachUserMap;
            ResultSetInfo rsi;

            // set default parameters
            long limit = 10;
            long offset = 0;
            long sortIndex = 0;

            // override default parameters
            if (longs.length > 0) limit = longs[0];
            if (longs.length > 1) offset = longs[1];
            if (longs.length > 2) sortIndex = longs[2];

            // build the batch request
            BatchAPI request = new BatchAPI();

            // add first request for the user's coaches
            String path = ApiUrls.coachPath();
            request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 0));

            // add second request for the user's non-coaches
            path = ApiUrls.coachSearchUrl(limit, offset, StudentListAsync.StudentField.columnName((int) sortIndex), true, this.authToken, filter);
            // The sort index is cast to int and mapped to a column name through
            // StudentListAsync.StudentField.
            request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 1));

            // send the batch request
            batchResults = ServerApi.sendBatch(request, TAG);

            // initialize the objects
            coaches = new LinkedList<>();
            // Empty defaults let the code below run even when the first response has no "objects".
            coachUserMap = new MyLongSparseArray<>();
            coachUsers = new LinkedList<>();

            // parse the response for the current user's coaches
            if (batchResults.length > 0 && batchResults[0].getBody().has("objects")) {
                JSONObject body = batchResults[0].getBody();
                coaches = Coach.parseResult(body, "objects");
                // The user's own coaches and their header are added only on the first page, but
                // the parsed coaches are still returned and used by the search parsing below at
                // any offset.
                if ((coaches != null) && (coaches.size() > 0) && (offset == 0)) {
                    coachUserMap = SparseUserParser.parseUserMap(batchResults[0].getBody().optJSONObject("related"));
                    coachUsers.addAll(CoachUser.makeCoachUser(coaches, coachUserMap));
                    /* add the coaches header */
                    CoachUser cu = new CoachUser();
                    cu.id = 2131427493L;
                    // -1 marks this row as the "My Coaches" header; the "Other Coaches" header
                    // below uses -2.
                    cu.user_id = -1;
                    cu.descriptions = "My Coaches";
                    // Inserted at index 0 so the header comes before the coach rows just added.
                    coachUsers.add(0, cu);
                }
            }

            // parse the response for all other coaches
            rsi = new ResultSetInfo();
            // When the second response is missing, rsi stays an empty ResultSetInfo.
            if (batchResults.length > 1) {
                rsi = ResultSetInfo.parseResponse(batchResults[1].getBody());
                // The "Other Coaches" header appears only when the search reports at least one
                // result.
                if (rsi.total_size > 0) {
                    /* add header if needed */
                    if (offset == 0) {
                        CoachUser cu = new CoachUser();
                        cu.id = 2131427493L;
                        cu.descriptions = "Other Coaches";
                        cu.user_id = -2;
                        coachUsers.add(cu);
                    }

                    // The user's own coaches list is handed to the parser along with the search
                    // body.
                    LinkedList<CoachUser> tmpList = CoachUser.parseResultCoachUser(batchResults[1].getBody(), "objects", coaches);
                    coachUsers.addAll(tmpList);
                }
            }

            CoachesResult result = new CoachesResult(coaches, coachUsers, rsi);

            // A cancelled task returns null instead of a result.
            if (!isCancelled()) {
                return result;
            }
        } catch (Exception e) {
            // Any failure, including a response whose getBody() is null, is logged and gives null.
            Logger2.error(TAG, "Handled - LoadNotificationAsync.doInBackground:" + e, e);
        }
        return null;
    }

    @Override
    public CoachesResult doInBackground(Long... longs) {
        return loadCoaches(longs);
    }
}
