/*
 * Loads a page of notifications, together with the users, courses, comments, activities, rounds
 * and paging info that come with it, then fills in details for live challenge notifications. Each
 * live challenge gets its owner and its first restricted course with a matching scorecard. One
 * batch request then adds the current user's entry in each of those challenges. The task stops
 * early and returns null when it is cancelled. The result bundles the notifications with the
 * parsed lookups for the adapter.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.ChallengeUser;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.NotificationAdapterFeeds;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.Scorecard;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.UserNotification;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import android.util.LongSparseArray;
import unnamed.DataCallback;
import unnamed.UserSession;
import unnamed.GolfcourseJsonParser;
import unnamed.Logger4;
import unnamed.NotificationParser;
import unnamed.RoundParser;
import unnamed.ServerApi;
import unnamed.SparseUserParser;

public class LoadNotificationAsync extends CallbackTask<Integer, NotificationAdapterFeeds> {
    public static final String logTag = AppUtils.getClassName(LoadNotificationAsync.class);
    public final boolean skipLiveChallenges;

    public LoadNotificationAsync(boolean skipLiveChallenges, DataCallback callback) {
        super(callback, logTag);
        this.skipLiveChallenges = skipLiveChallenges;
    }

    @Override
    public NotificationAdapterFeeds doInBackground(Integer... params) {
        try {
            // Both parameters are passed to the server unchanged.
            JSONObject response = ServerApi.fetchNotifications(params[0].intValue(), params[1].intValue(), logTag);
            // A cancellation during the request discards the response.
            if (!isCancelled()) {
                return buildFeeds(response);
            }
            return null;
        } catch (Exception e) {
            Logger4.exception(logTag, "Handled - LoadNotificationAsync.doInBackground:" + e, e);
            return null;
        }
    }

    /**
     * Can make blocking network calls: one course fetch for each live challenge whose course is
     * missing from the response, plus one batch call.
     */
    public final NotificationAdapterFeeds buildFeeds(JSONObject response) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException, JSONException {
        MyLongSparseArray users = SparseUserParser.parseUserMap(response);
        MyLongSparseArray golfcourses = GolfcourseJsonParser.parseGolfcourses(response);
        MyLongSparseArray<ActivityComment> comments = ActivityComment.parseActivityCommentResultAsMap(response);
        MyLongSparseArray<ActivityFeed> activitiesById = ActivityFeed.parseAllResponseAsMap(response);
        ArrayList b = NotificationParser.parseNotifications(response);
        // The same response is also parsed as LongSparseArray lookups by id; the sparse arrays above are
        // what the feeds carry.
        LongSparseArray onlyUsers = SparseUserParser.parseUserMap(response);
        LongSparseArray onlyGolfcourses = GolfcourseJsonParser.parseGolfcourses(response);
        LongSparseArray onlyScoreCards = Scorecard.parseAll(response);
        MyLongSparseArray reactions = RoundParser.parseRounds(response);
        ResultSetInfo resultSetInfo = ResultSetInfo.parseResponse(response);
        BatchAPI request = new BatchAPI();
        ArrayList<UserNotification> myNotifications = new ArrayList<>();
        ArrayList<UserNotification> notifications = new ArrayList<>();
        // Counts the queued batch requests and gives each its index. That index later matches a
        // batch response to the same position in myNotifications.
        int requestCounter = 0;
        Iterator it = b.iterator();
        while (true) {
            if (it.hasNext()) {
                UserNotification notification = (UserNotification) it.next();
                // Cancellation is checked for each notification, and returning null drops all the
                // work done so far.
                if (isCancelled()) {
                    return null;
                }
                if (notification.data != null && notification.data.challenge != null && notification.data.challenge.isLiveChallenge()) {
                    // Skipped live challenges are left out of the returned notifications entirely.
                    if (this.skipLiveChallenges) {
                        continue;
                    } else {
                        String url = "challenge/" + notification.data.challenge.id;
                        myNotifications.add(notification);
                        request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, url, requestCounter));
                        notification.data.user = (User) onlyUsers.get(notification.data.challenge.user_id);
                        // Only the first course id in the restriction list is used.
                        long courseId = notification.data.challenge.getAttributeValue().golfcourse_id_restriction[0];
                        Golfcourse golfcourse = (Golfcourse) onlyGolfcourses.get(courseId);
                        if (golfcourse != null) {
                            notification.data.course = new NearByGolfCourse(golfcourse);
                            int k = 0;
                            while (true) {
                                // Every scorecard is checked, and if several match the course, the
                                // last one checked is kept.
                                if (k >= onlyScoreCards.size()) {
                                    break;
                                }
                                Scorecard scorecard = (Scorecard) onlyScoreCards.get(onlyScoreCards.keyAt(k));
                                if (scorecard != null && scorecard.golfcourse_id == notification.data.course.id) {
                                    notification.data.course.scorecard = new ScorecardAPI(scorecard);
                                }
                                k++;
                            }
                        } else {
                            // A course missing from the response is fetched from the server by its
                            // id.
                            notification.data.course = new NearByGolfCourse(GolfcourseJsonParser.parseGolfcourses(ServerApi.fetchGolfcourse(courseId, logTag)).get(courseId));
                        }
                        requestCounter++;
                    }
                }
                // Notifications without a live challenge are added unchanged.
                notifications.add(notification);
            } else {
                break;
            }
        }
        if (request.getRequestCount() > 0) {
            BatchAPI.Response[] batchResponse = ServerApi.sendBatch(request, logTag);
            // Responses are matched to myNotifications by position. For example, with live
            // challenges in the second and third notifications, response 1 fills the third. An
            // unsuccessful response leaves challengeUser unset.
            for (int i = 0; i < batchResponse.length; i++) {
                BatchAPI.Response r = batchResponse[i];
                if (r.isSuccessful()) {
                    Iterator it2 = ChallengeUser.parseListResponse(r.getBody()).iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            ChallengeUser cu = (ChallengeUser) it2.next();
                            // Only the first entry belonging to the current user is attached.
                            if (cu.user_id == UserSession.getUserId()) {
                                myNotifications.get(i).data.challengeUser = cu;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return new NotificationAdapterFeeds(notifications, users, golfcourses, activitiesById, comments, reactions, resultSetInfo);
    }
}
