package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The challenge jobs (issue 10): the list, creating and joining, details, leaderboards, Nassau. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest extends JobTest {
    @Test
    public void listShowsActivePendingAndEndedChallengesRefreshedAndFromTheCache() throws Exception {
        signup("alice", "Alice", "Green");
        String alice = session("alice");
        challenge(alice, "Spring Cup", 1);
        challenge(alice, "Autumn Cup", 0);
        challenge(alice, "Winter Cup", 2);
        login("alice");
        Activity screen = openList();
        waitFor(() -> texts(screen).contains("Spring Cup"));
        assertFalse(texts(screen).contains("Winter Cup"));
        tab(screen, "Pending");
        assertTrue(texts(screen).contains("Autumn Cup"));
        tab(screen, "Ended");
        assertEquals(List.of("Winter Cup"), titles(screen));

        challenge(alice, "Summer Cup", 2);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("org.melriria.action.REFRESH"));
        waitFor(() -> titles(screen).contains("Summer Cup"));

        server.stop();
        Activity offline = openList();
        tab(offline, "Ended");
        waitFor(() -> titles(offline).containsAll(List.of("Winter Cup", "Summer Cup")));
    }

    private Activity openList() {
        return Robolectric.buildActivity(ChallengesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChallengesActivity.class)).setup().get();
    }

    private void tab(Activity screen, String name) throws Exception {
        ((View) find(screen, name).getParent()).performClick();
        settle(100);
    }

    private static List<String> titles(Activity screen) {
        List<String> out = new ArrayList<>();
        for (View v : views(screen)) if (v.getId() == R.id.text_list_item_title && v.isShown()) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** A challenge of the user's own with the given status (0 pending, 1 active, 2 ended), running into 2099. */
    private long challenge(String session, String name, int status) throws Exception {
        String body = new JSONObject().put("display_name", name).put("status", status).put("start_utc_timestamp", "2020-01-01 00:00:00")
                .put("end_utc_timestamp", "2099-01-01 00:00:00").toString();
        return new JSONObject(call("POST", "api/challenge", body, session)).getLong("id");
    }
}
