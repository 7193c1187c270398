/*
 * Searches users by name in the background and returns the parsed list. The response's result-set
 * information is kept in a field for the caller. Any failure, including a non-numeric argument,
 * returns an empty list.
 */
package org.melriria.game.async;

import java.util.ArrayList;

import org.melriria.game.data.model.ResultSetInfo;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.SparseUserParser;

public class SearchUsersTask extends CallbackTask {
    public static final String logTag = AppUtils.getClassName(SearchUsersTask.class);
    /**
     * Replaced only when a search succeeds; a failed one leaves the previous value.
     */
    public ResultSetInfo resultSetInfo;

    public SearchUsersTask(DataCallback listener) {
        super(listener, logTag);
    }

    public ArrayList searchUsers(String... strings) {
        ArrayList userArrayList = new ArrayList();
        try {
            // Positional arguments: strings[0] is the name, and strings[1] and strings[2] are
            // parsed as integers and passed in that order.
            JSONObject response = ServerApi.searchUsersByName(new String[]{strings[0]}, Integer.parseInt(strings[1]), Integer.parseInt(strings[2]), logTag);
            this.resultSetInfo = ResultSetInfo.parseResponse(response);
            return SparseUserParser.parseUserList(response);
        } catch (Exception e) {
            Logger4.error(logTag, "Handled - SearchUsers:" + e, e);
            return userArrayList;
        }
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        return searchUsers((String[]) objArr);
    }
}
