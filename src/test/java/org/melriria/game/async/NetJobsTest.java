/*
 * Checks two network failure paths through the JobTest base. With no active network,
 * RoundsLoadAsync.fetchRounds still returns a round that an earlier online fetch in the same test
 * saw. A MapTileProvider tile request whose HTTP proxy refuses the connection yields null rather
 * than throwing.
 */
package org.melriria.game.async;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import unnamed.MapTileProvider;
import unnamed.UserSession;

/** The network layer's error paths that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest extends JobTest {

    @Test
    public void theRoundListFallsBackToTheRoundsLoadedBeforeWithoutANetwork() throws Exception {
        signup("alice", "Alice", "Green");
        login("alice");
        JSONObject shot = new JSONObject().put("latitude", 44.05).put("longitude", -123.02).put("equipment_subtype_id", 1);
        JSONObject holes = new JSONObject().put("holeno", 1).put("shots", new JSONArray().put(shot));
        long round = new JSONObject(call("POST", "api/round", new JSONObject().put("scorecard_id", 1100).put("holes", new JSONArray().put(holes)).toString(),
                UserSession.sessionId)).getLong("id");
        call("POST", "api/round/" + round + "/sign", "{}", UserSession.sessionId);
        long me = UserSession.getUserId();
        // The online fetch must see the round first; the offline fetch below is expected to return
        // it only from what this fetch left behind.
        assertTrue(background(() -> RoundsLoadAsync.fetchRounds(null, 0L, 20L, 1L, me)).containsKey(round));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(background(() -> RoundsLoadAsync.fetchRounds(null, 0L, 20L, 1L, me)).containsKey(round));
    }

    @Test
    public void aMapTileThatFailsToLoadIsLeftForTheMapToAskAgain() throws Exception {
        // The tile server is reached through a proxy that refuses the connection: a network error.
        int closed;
        // Binding port 0 picks a free port. Closing the socket at once leaves a port where nothing
        // listens, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The JDK's default proxy selector reads these properties when a connection is opened, so
        // the tile request is sent to the closed port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            assertNull(new MapTileProvider(1100).getTile(0, 0, 1));
        } finally {
            // Cleared in finally, so later HTTP calls in the same JVM don't go through the dead
            // proxy even when the assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
