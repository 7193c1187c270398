package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.Enums;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import unnamed.ServerApi;
import unnamed.UserSession;

/** The social jobs (issue 9): the feed, finding and following people, the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends JobTest {
    @Test
    public void feedShowsAFollowedUsersActivityTakesALikeAndAComment() throws Exception {
        long alice = signup("alice", "Alice", "Green"), bob = signup("bob", "Bob", "Bunker"), carol = signup("carol", "Carol", "Tee");
        call("POST", "api/following", "{\"user_id\":" + carol + "}", session("bob"));
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        login("alice");
        ActivityResponse feed = background(() -> ActivityResponse.parseResponse(ServerApi.fetchFeed(50, 0, "test")));
        int position = -1;
        for (int i = 0; i < feed.activities.length; i++) if (feed.activities[i].user_id == bob) position = i;
        assertTrue("bob's follow of carol is in alice's feed", position >= 0);
        long activityId = feed.activities[position].id;
        assertTrue(background(() -> ServerApi.setActivityLike(activityId, true, "test")));
        assertTrue(call("GET", "api/activity/" + activityId + "/like", null, UserSession.sessionId).contains("\"user_id\":" + alice));

        Activity screen = Robolectric.buildActivity(FeedActivity.class, FeedActivity.newUserIntent(RuntimeEnvironment.getApplication(),
                Enums.CommentType.ACTIVITY.ordinal(), null, feed, position)).setup().get();
        EditText input = screen.findViewById(R.id.et_feed_comment);
        Button send = screen.findViewById(R.id.btnTBSendComment);
        input.setText("Nice follow");
        send.performClick();
        waitFor(() -> texts(screen).contains("Nice follow"));
        assertTrue(call("GET", "api/activity/" + activityId + "/comment", null, UserSession.sessionId).contains("Nice follow"));

        input.setText("   ");
        assertFalse(send.isEnabled());
        send.performClick();
        settle(1500);
        assertEquals(1, new JSONObject(call("GET", "api/activity/" + activityId + "/comment", null, UserSession.sessionId))
                .getJSONArray("comment").length());
    }

    @Test
    public void searchFindsAUserByNameAndFollowsThem() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bobby", "Fairway");
        login("alice");
        Intent intent = SearchActivity.createIntent(RuntimeEnvironment.getApplication(), Enums.Search.DASHBOARD).putExtra(SearchManager.QUERY, "fairway");
        Activity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> texts(screen).contains("Bobby Fairway"));
        View row = find(screen, "Bobby Fairway");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FriendsProfile friend = Robolectric.buildActivity(FriendsProfile.class, profile).setup().get();
        settle(500);
        friend.followButton.performClick();
        waitFor(() -> call("GET", "api/following?user_id=" + bob, null, UserSession.sessionId).contains("\"following\":true"));
    }

    @Test
    public void notificationsListWhatTheServerHolds() throws Exception {
        long alice = signup("alice", "Alice", "Green");
        signup("bob", "Bob", "Bunker");
        call("POST", "api/following", "{\"user_id\":" + alice + "}", session("bob"));
        login("alice");
        Activity screen = Robolectric.buildActivity(NotificationsActivity.class, NotificationsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> texts(screen).contains("Bob Bunker"));
    }
}
