/*
 * Turns a batch of challenge requests into one result per request, in the same order. A request
 * either brings a JSON body, which is written to a per-request cache file, or has none, in which
 * case the last cached body is read instead. The challenges in that JSON are split into current
 * and expired lists, and live challenges are dropped. Any golf courses are parsed into a lookup by
 * id.
 */
package org.melriria.game.async;

import unnamed.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.FileUtils;
import unnamed.Logger4;

public class LoadCachedChallengesAsync extends CallbackTask<Object, LoadCachedChallengesAsync.ChallengeRequestResult[]> {
    public static final String logTag = AppUtils.getClassName(LoadCachedChallengesAsync.class);
    public final BatchRequestAsync.RequestItem[] requests;

    public static final class ChallengeRequestResult {
        public final ArrayList<Challenge> challenges = new ArrayList<>();
        public MyLongSparseArray<Golfcourse> golfcoursesById;
        public final ArrayList<Challenge> expiredChallenges = new ArrayList<>();
        public final Enums.RequestType requestType;

        public ChallengeRequestResult(Enums.RequestType requestType) {
            this.requestType = requestType;
        }
    }

    public LoadCachedChallengesAsync(BatchRequestAsync.RequestItem[] requests, DataCallback callback) {
        super(callback, logTag);
        this.requests = requests;
    }

    @Override
    public ChallengeRequestResult[] doInBackground(Object... params) {
        ChallengeRequestResult[] results = new ChallengeRequestResult[this.requests.length];
        int i = 0;
        while (true) {
            BatchRequestAsync.RequestItem[] requestItemArr = this.requests;
            if (i >= requestItemArr.length) {
                return results;
            }
            BatchRequestAsync.RequestItem request = requestItemArr[i];
            results[i] = new ChallengeRequestResult(request.requestType);
            JSONObject data = request.body;
            // The file name is a fixed prefix followed by the request type ordinal, the primary id
            // and the secondary id, joined without separators.
            File cache = new File(StorageUtils.getCacheDir("cached_objects"), "rO0ABXNyABBv_" + request.requestType.ordinal() + request.primaryId + request.secondaryId);
            // Without a body the cached copy is read, otherwise the body is cached.
            try {
                if (data == null) {
                    data = new JSONObject(FileUtils.readFile(cache, null));
                } else {
                    FileUtils.writeFile(cache, data.toString(), null);
                }
            } catch (Exception e) {
                // If reading or parsing the cache fails, data stays null and this request's result
                // keeps its empty lists. A failed write still leaves the fresh body to parse.
                Logger4.warning(logTag, "Handled - ParseListener.run:" + e, e);
            }
            if (data != null && data.has("challenge")) {
                try {
                    JSONArray jsonArray = data.getJSONArray("challenge");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        Challenge tempChallenge = Challenge.parseString(((JSONObject) jsonArray.get(j)).toString());
                        // Live challenges are added to neither list.
                        if (!tempChallenge.isLiveChallenge()) {
                            // Only the ACTIVE type with primaryId 0 separates out expired
                            // challenges. For example, a challenge with getDaysLeft() of -1 goes
                            // to expiredChallenges there, while for any other request it stays in
                            // challenges.
                            if (request.requestType != Enums.RequestType.ACTIVE || request.primaryId != 0) {
                                results[i].challenges.add(tempChallenge);
                            } else if (tempChallenge.getDaysLeft() < 0) {
                                results[i].expiredChallenges.add(tempChallenge);
                            } else {
                                results[i].challenges.add(tempChallenge);
                            }
                        }
                    }
                    if (data.has("golfcourse")) {
                        results[i].golfcoursesById = Golfcourse.parseResultAsMap(data);
                    }
                } catch (Exception e2) {
                    // A failure partway through keeps the challenges parsed before it.
                    // golfcoursesById stays null unless a "golfcourse" key is present and parses.
                    Logger4.exception(logTag, "Handled - doInBackground:" + e2, e2);
                }
            }
            i++;
        }
    }
}
