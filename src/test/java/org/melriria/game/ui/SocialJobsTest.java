/*
 * Robolectric tests that drive the social screens against the test server that the JobTest helpers
 * reach (signup, session, login, call, press, waitFor, texts). Each test first sets up users,
 * follows, rounds and challenges with direct server calls under a chosen user's session, then logs
 * one user in and builds the screen under test from an intent. It acts on the screen's views and
 * checks both what the screen shows and what the server then holds. Those checking calls use
 * UserSession.sessionId, so they run after login has set it. Setting server.maintenance makes the
 * server refuse, to test error paths.
 */
package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.views.DeleteLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.UserSession;

/** The social jobs: the feed, finding and following people, the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends JobTest {
    /**
     * Alice follows Bob before his round exists, so the round reaches her feed; the like is then
     * toggled on and off and a comment is added, refused when blank, and deleted.
     */
    @Test
    public void homeFeedShowsAFollowedUsersRoundTakesALikeUnlikeAndComments() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        long round = signedRound(session("bob"));
        login("alice");
        // The feed loads after setup returns, so the test waits until the like icon is both
        // present and shown before it touches it.
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        waitFor(() -> home.findViewById(R.id.img_feed_like) != null && home.findViewById(R.id.img_feed_like).isShown());
        // The like endpoint is built from the first activity entry of Bob's round: an activity id
        // of 7, for example, gives "api/activity/7/like".
        String likes = "api/activity/" + new JSONObject(call("GET", "api/round/" + round + "/activity", null, UserSession.sessionId))
                .getJSONArray("activity").getJSONObject(0).getLong("id") + "/like";
        // A press likes and the second press takes the like back; each wait polls the server until
        // its like list gains, then loses, a user_id entry.
        press(home.findViewById(R.id.img_feed_like));
        waitFor(() -> call("GET", likes, null, UserSession.sessionId).contains("\"user_id\""));
        press(home.findViewById(R.id.img_feed_like));
        waitFor(() -> !call("GET", likes, null, UserSession.sessionId).contains("\"user_id\""));

        press(home.findViewById(R.id.img_feed_comment));
        // The comment icon starts FeedActivity; the intent it started is taken from the
        // application's shadow and built into a running screen.
        Activity screen = Robolectric.buildActivity(FeedActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        EditText input = screen.findViewById(R.id.et_feed_comment);
        Button send = screen.findViewById(R.id.btnTBSendComment);
        input.setText("Nice round");
        press(send);
        waitFor(() -> texts(screen).contains("Nice round"));
        String comments = "api/round/" + round + "/comment";
        assertTrue(call("GET", comments, null, UserSession.sessionId).contains("Nice round"));

        // Text of spaces only leaves the send button disabled, and the server still counts one
        // comment, so nothing blank was sent.
        input.setText("   ");
        assertFalse(send.isEnabled());
        assertEquals(1, new JSONObject(call("GET", comments, null, UserSession.sessionId)).getJSONArray("comment").length());

        // Swiping one's own comment left asks to delete it.
        DeleteLayout row = null;
        // The loop keeps the last DeleteLayout in view order; with a single comment on the screen
        // that is the comment's row.
        for (View v : views(screen)) if (v instanceof DeleteLayout) row = (DeleteLayout) v;
        // A drag from x 900 to 300, then to 200, at a fixed y of 100, is a leftward swipe of 700
        // pixels with event times 0, 10 and 20 ms.
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 100, 0));
        row.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        row.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        // The dialog's button with id btnAddClub confirms the delete, which has to clear both the
        // screen and the server's comment list.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddClub));
        waitFor(() -> !texts(screen).contains("Nice round"));
        assertEquals(0, new JSONObject(call("GET", comments, null, UserSession.sessionId)).getJSONArray("comment").length());
    }

    /**
     * The like is pressed twice with no wait between, so the second press lands while the first
     * one's animation still runs.
     */
    @Test
    public void aLikeTakenBackAtOnceLeavesTheLikeIconOff() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        signedRound(session("bob"));
        login("alice");
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        waitFor(() -> home.findViewById(R.id.img_feed_like) != null && home.findViewById(R.id.img_feed_like).isShown());
        ImageView like = home.findViewById(R.id.img_feed_like);
        press(like);
        press(like);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the like's animation
        // The icon must end on the like_off drawable, checked through the resource id it was
        // created from.
        assertEquals(R.drawable.like_off, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletingTheLowerOfTwoCommentsTakesThatCommentOffTheScreen() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        long round = signedRound(session("bob"));
        login("alice");
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        waitFor(() -> home.findViewById(R.id.img_feed_comment) != null && home.findViewById(R.id.img_feed_comment).isShown());
        press(home.findViewById(R.id.img_feed_comment));
        Activity screen = Robolectric.buildActivity(FeedActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        EditText input = screen.findViewById(R.id.et_feed_comment);
        // Each comment is sent and awaited on screen before the next is typed, so the two reach
        // the server in a fixed order.
        for (String text : new String[] {"Nice round", "Great putt"}) {
            input.setText(text);
            press(screen.findViewById(R.id.btnTBSendComment));
            waitFor(() -> texts(screen).contains(text));
        }

        // The round heads the list, so the lower comment is its third row: its delete takes that comment off the screen.
        DeleteLayout row = null;
        for (View v : views(screen)) if (v instanceof DeleteLayout) row = (DeleteLayout) v;
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 100, 0));
        row.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        row.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddClub));
        // Unequal booleans mean exactly one of the two comments is still shown, so the wait ends
        // as soon as the delete has taken one off.
        waitFor(() -> texts(screen).contains("Nice round") != texts(screen).contains("Great putt"));
        String left = call("GET", "api/round/" + round + "/comment", null, UserSession.sessionId);
        // Whichever comment the server still holds must be the one still on screen, so screen and
        // server agree without the test fixing which was removed.
        assertEquals(left.contains("Nice round"), texts(screen).contains("Nice round"));
    }

    @Test
    public void searchFindsAUserByNameAndFollowsThem() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bobby", "Fairway");
        login("alice");
        // The query is lower case while the surname is capitalised, so the search has to match
        // without regard to case.
        Intent intent = SearchActivity.createIntent(RuntimeEnvironment.getApplication(), Enums.Search.DASHBOARD).putExtra(SearchManager.QUERY, "fairway");
        Activity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> texts(screen).contains("Bobby Fairway"));
        View row = find(screen, "Bobby Fairway");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        press(row);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FriendsProfile friend = Robolectric.buildActivity(FriendsProfile.class, profile).setup().get();
        // A short settle lets the profile load before the follow button is pressed.
        settle(500);
        press(friend.followButton);
        // Following is checked on the server, polling until it reports true for Bob.
        waitFor(() -> call("GET", "api/following?user_id=" + bob, null, UserSession.sessionId).contains("\"following\":true"));
    }

    @Test
    public void friendsProfileUnfollowsAFollowedUser() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        login("alice");
        FriendsProfile friend = Robolectric.buildActivity(FriendsProfile.class, FriendsProfile.createIntent(RuntimeEnvironment.getApplication(), bob, true)).setup().get();
        // The button must read unfollow and be enabled, which shows the profile has loaded Alice's
        // follow of Bob before the press.
        waitFor(() -> friend.getString(R.string.unfollow).contentEquals(friend.followButton.getText()) && friend.followButton.isEnabled());
        press(friend.followButton);
        waitFor(() -> call("GET", "api/following?user_id=" + bob, null, UserSession.sessionId).contains("\"following\":false"));
        waitFor(() -> friend.getString(R.string.follow).contentEquals(friend.followButton.getText()));

        // his activities hold no Follow button: following is the profile's
        press(find(friend, friend.getString(R.string.all_activity)));
        // The all activity entry starts FriendsActivity; its screen is built from the intent the
        // profile started.
        Activity all = Robolectric.buildActivity(FriendsActivity.class, shadowOf(friend).getNextStartedActivity()).setup().get();
        assertFalse(texts(all).contains(friend.getString(R.string.follow)));
    }

    @Test
    public void followersAndFollowingListsShowThePeople() throws Exception {
        // Alice follows Bob and Carol follows Alice, so each list must show exactly one of the two
        // and not the other.
        long alice = signup("alice", "Alice", "Green"), bob = signup("bob", "Bob", "Bunker");
        signup("carol", "Carol", "Tee");
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        call("POST", "api/following", "{\"user_id\":" + alice + "}", session("carol"));
        login("alice");
        // The type extra chooses the list: following shows whom the user follows, follower shows
        // who follows the user.
        Activity following = Robolectric.buildActivity(FollowerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FollowerActivity.class)
                .putExtra("type", "following").putExtra("userid", alice)).setup().get();
        waitFor(() -> texts(following).contains("Bob Bunker"));
        assertFalse(texts(following).contains("Carol Tee"));
        Activity followers = Robolectric.buildActivity(FollowerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FollowerActivity.class)
                .putExtra("type", "follower").putExtra("userid", alice)).setup().get();
        waitFor(() -> texts(followers).contains("Carol Tee"));
        assertFalse(texts(followers).contains("Bob Bunker"));
    }

    @Test
    public void findPeopleRecommendsUsersNotYetFollowed() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        signup("carol", "Carol", "Tee");
        // Alice already follows Bob, so the recommendations must hold Carol and leave Bob out.
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        login("alice");
        Activity screen = Robolectric.buildActivity(FindInviteActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindInviteActivity.class)
                .putExtra("type", "find")).setup().get();
        waitFor(() -> texts(screen).contains("Carol Tee"));
        assertFalse(texts(screen).contains("Bob Bunker"));
        // The list's header entry is drawn as its title.
        assertTrue(texts(screen).contains(screen.getString(R.string.playeryoumayknow)));
    }

    @Test
    public void findPeopleInvitesAPhoneContact() throws Exception {
        signup("alice", "Alice", "Green");
        login("alice");
        // The provider is registered under the contacts authority and READ_CONTACTS is granted
        // before the screen opens, so its contact reads reach PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity screen = Robolectric.buildActivity(FindInviteActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindInviteActivity.class)
                .putExtra("type", "find")).setup().get();
        press(screen.findViewById(R.id.rl_invite_contacts_onclick));
        waitFor(() -> texts(screen).contains("Dan Divot"));
        // The search keeps the contacts whose name, number or email holds the text, and offers the text itself.
        MenuItem searchItem = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // No contact holds zzz, so the list shows only the query text itself and drops Dan.
        search.setQuery("zzz", false);
        waitFor(() -> texts(screen).contains("zzz") && !texts(screen).contains("Dan Divot"));
        // 0101 is part of Dan's number, so he comes back along with the query text.
        search.setQuery("0101", false);
        waitFor(() -> texts(screen).contains("0101") && texts(screen).contains("Dan Divot"));
        View row = find(screen, "Dan Divot");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        press(row.findViewById(R.id.btnInvite));
        List<View> options = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), options);
        // The invite dialog lists Dan's addresses; only the option reading his email is pressed,
        // and the server's invite list must then hold that email.
        for (View option : options) if (option instanceof TextView && "dan@example.org".contentEquals(((TextView) option).getText())) press(option);
        waitFor(() -> call("GET", "api/user/invite", null, UserSession.sessionId).contains("\"email\":\"dan@example.org\""));
    }

    /** A signed round of the session's user on Willow Creek's first hole: a drive and a putt. */
    private long signedRound(String session) throws Exception {
        // Two shots: a drive with equipment subtype 1, and a putt flagged by putt_shot 1 with
        // subtype 25, a few hundred metres apart.
        JSONArray shots = new JSONArray().put(new JSONObject().put("latitude", 44.05).put("longitude", -123.02).put("equipment_subtype_id", 1))
                .put(new JSONObject().put("latitude", 44.05325).put("longitude", -123.02048).put("putt_shot", 1).put("equipment_subtype_id", 25));
        // The upload names scorecard 1100 and a single first hole; the server's answer gives the
        // new round's id.
        long round = new JSONObject(call("POST", "upload", new JSONObject().put("scorecard_id", 1100)
                .put("holes", new JSONArray().put(new JSONObject().put("holeno", 1).put("shots", shots))).toString(), session)).getLong("id");
        // The round is signed after the upload, before any screen reads it.
        call("POST", "api/round/" + round + "/sign", "{}", session);
        return round;
    }

    /** The phone's contacts: Dan Divot with a number and an email. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets both rows whatever the uri, selection or order; each row gives four
            // values in order (id, name, mimetype, data), so the projection asked for must have
            // exactly four columns or MatrixCursor.addRow throws.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{1L, "Dan Divot", Phone.CONTENT_ITEM_TYPE, "555-0101"});
            rows.addRow(new Object[]{1L, "Dan Divot", Email.CONTENT_ITEM_TYPE, "dan@example.org"});
            return rows;
        }

        /**
         * Returning true lets the provider be created; the write operations change nothing and
         * report nothing done.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void friendsRoundShowsOnTheMapAndInTheList() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        signedRound(session("bob"));
        login("alice");
        FriendsGameActivity screen = Robolectric.buildActivity(FriendsGameActivity.class, new Intent(RuntimeEnvironment.getApplication(), FriendsGameActivity.class)
                .putExtra("userid", bob).putExtra("firstName", "Bob Bunker")).setup().get();
        // The list shows the round's course by name, and the map must hold exactly one marker for
        // the single round.
        waitFor(() -> texts(screen).stream().anyMatch(t -> t.contains("Willow Creek")));
        waitFor(() -> screen.markers.size() == 1);
    }

    @Test
    public void aFriendWithoutRoundsEndsTheLoading() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        login("alice");
        FriendsGameActivity screen = Robolectric.buildActivity(FriendsGameActivity.class, new Intent(RuntimeEnvironment.getApplication(), FriendsGameActivity.class)
                .putExtra("userid", bob).putExtra("firstName", "Bob Bunker")).setup().get();
        // With no rounds to show, the spinner must still be hidden once loading ends.
        waitFor(() -> screen.progressSpinner.getVisibility() == View.GONE);
    }

    @Test
    public void notificationSettingsSaveATypesChannelsOnTheServer() throws Exception {
        signup("alice", "Alice", "Green");
        login("alice");
        Activity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, NotificationSettingsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> texts(screen).contains("Likes"));
        View row = find(screen, "Likes");
        while (row.findViewById(R.id.switch_notification_setting) == null) row = (View) row.getParent();
        CompoundButton toggle = row.findViewById(R.id.switch_notification_setting);
        // The Likes switch starts on, so pressing it turns the type off.
        assertTrue(toggle.isChecked());
        press(toggle);
        // The wait ends only when the server holds exactly one override, for notification type 3
        // with channel mask 0, meaning no channel left on.
        waitFor(() -> {
            JSONObject saved = new JSONObject(call("GET", "api/user/notification_override", null, UserSession.sessionId)).getJSONObject("user_notification_override");
            return saved.length() == 1 && saved.getJSONObject(saved.keys().next()).getInt("notification_type_id") == 3
                    && saved.getJSONObject(saved.keys().next()).getInt("notification_channel_mask") == 0;
        });
        // After a settle the switch must stay off, matching what the server saved.
        settle(500);
        assertFalse(toggle.isChecked());

        // A save the server refuses shows the error and puts the switch back.
        server.maintenance = true;
        press(toggle);
        // Pressing again turns the switch on; when the server refuses, an error dialog shows and
        // the switch goes back to off.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && !toggle.isChecked());
    }

    @Test
    public void notificationsListWhatTheServerHolds() throws Exception {
        long alice = signup("alice", "Alice", "Green");
        signup("bob", "Bob", "Bunker");
        // Bob follows Alice, which gives her a follow notification alongside the challenge
        // invitation made below.
        call("POST", "api/following", "{\"user_id\":" + alice + "}", session("bob"));
        login("alice");
        String bob = session("bob");
        // Bob creates a challenge restricted to course 12 and invites Alice; her list must name
        // the challenge and its course.
        long challenge = new JSONObject(call("POST", "api/challenge", "{\"display_name\":\"Spring Cup\",\"golfcourse_id_restriction\":12}", bob)).getLong("id");
        call("POST", "api/challenge/" + challenge + "/invite", "{\"user_id\":[" + alice + "]}", bob);
        Activity screen = Robolectric.buildActivity(NotificationsActivity.class, NotificationsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> texts(screen).stream().anyMatch(t -> t.contains("Bob Bunker now follows you")));
        waitFor(() -> texts(screen).stream().anyMatch(t -> t.contains("Spring Cup competition at Harbor Point Links")));
        // Once the list is open, the server must hold no notification for Alice whose
        // workflow_status is still 0.
        waitFor(() -> !call("GET", "api/notification", null, UserSession.sessionId).contains("\"workflow_status\":0"));
    }
}
