/*
 * Robolectric tests that edit an already played round on its map and check what reaches the
 * server. storeRound uploads and signs one four-shot hole. open then starts the editing screen the
 * way the round list does and waits for the round and hole details to show. edit turns on edit
 * mode, and tap and touch send real touch gestures to the markers that getTouchMarkers lists.
 * leave presses back, runs the upload service and waits for the screen to finish, after which
 * serverShots or the round request read the result back. Each test follows that order: store,
 * open, edit, change, leave, check.
 */
package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.AbstractMarker;
import unnamed.UserSession;

/** After the round: the played round edited on its map (shots, clubs, putts, pin), then uploaded and signed. */
@RunWith(RobolectricTestRunner.class)
public class PlayAfterJobsTest extends JobTest {

    /**
     * Runs before every test, so every request that storeRound and the checks make can carry
     * UserSession.sessionId.
     */
    @Before
    public void logIn() throws Exception {
        signup("alice", "Alice", "Able");
        login("alice");
    }

    /** Willow Creek's first hole (par 4) as played: a drive, an approach and two putts; stored and signed. */
    private long storeRound() throws Exception {
        // Shot clubs are 1, 19, 25 and 25, and only the last two carry putt_shot. The hole
        // therefore counts 4 strokes with 2 putts, which is where the later score "4", "3" after a
        // delete and "5" with 3 putts after an added putt come from.
        JSONArray shots = new JSONArray()
                .put(new JSONObject().put("latitude", 44.05000).put("longitude", -123.02000).put("equipment_subtype_id", 1))
                .put(new JSONObject().put("latitude", 44.05250).put("longitude", -123.02040).put("equipment_subtype_id", 19))
                .put(new JSONObject().put("latitude", 44.05325).put("longitude", -123.02048).put("putt_shot", 1).put("equipment_subtype_id", 25))
                .put(new JSONObject().put("latitude", 44.05329).put("longitude", -123.02050).put("putt_shot", 1).put("equipment_subtype_id", 25));
        // One hole, numbered 1, on scorecard 1100.
        String round = new JSONObject().put("scorecard_id", 1100).put("holes", new JSONArray().put(new JSONObject().put("holeno", 1).put("shots", shots))).toString();
        // The upload answer's "id" is the round id that every later api/round/{id} path uses.
        long id = new JSONObject(call("POST", "upload", round, UserSession.sessionId)).getLong("id");
        // Signing here matches the is_unsigned false extra that open passes.
        call("POST", "api/round/" + id + "/sign", "{}", UserSession.sessionId);
        return id;
    }

    /** The round's editing screen as the round list opens a signed round, once the round is loaded and its hole shown. */
    private PostTaggingActivity open(long id) throws Exception {
        // play_golf_id -1 together with round_id makes the screen load the round by its server id
        // as a signed round.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PostTaggingActivity.class).putExtra("round_id", id)
                .putExtra("play_golf_id", -1L).putExtra("user_id", UserSession.getUserId()).putExtra("hole_no", 1).putExtra("is_unsigned", false);
        PostTaggingActivity a = Robolectric.buildActivity(PostTaggingActivity.class, edit).setup().get();
        // The round loads after setup() returns, so the test waits until the session holds it
        // before reading any view.
        waitFor(() -> a.session.getRound() != null);
        // The hole's details are applied a second after the round is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        views(a);
        return a;
    }

    /** Edit mode on, as the Edit button turns it on. */
    private static void edit(PostTaggingActivity a) throws Exception {
        // Presses the Edit button, then lets 300 ms pass so the markers for editing are in place
        // before marker() reads them.
        press(a.findViewById(R.id.btn_play_golf_edit));
        settle(300);
        views(a);
    }

    /** A finger on the map: down on the marker, to (x, y) in the map's view, and up there. */
    private static void touch(PostTaggingActivity a, AbstractMarker marker, float x, float y) throws Exception {
        View map = a.findViewById(R.id.game_golf_map_view);
        // The gesture always starts at the centre of the marker's touch area, so it lands on that
        // marker.
        float fromX = marker.getTouchArea().getCenterX(), fromY = marker.getTouchArea().getCenterY();
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // A MOVE is sent only when the target differs from the start, so tap() sends a bare
        // down-and-up. Its timestamps (start +400 ms, up at +500 ms) give a drag that lasts half a
        // second.
        if (x != fromX || y != fromY) map.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /** A tap on the hole's shot marker (or the pin after the shots), which selects it. */
    private static void tap(PostTaggingActivity a, int index) throws Exception {
        // The marker is looked up at the time of the tap, so tap(a, 1) is the approach shot of the
        // hole stored above.
        AbstractMarker m = marker(a, index);
        touch(a, m, m.getTouchArea().getCenterX(), m.getTouchArea().getCenterY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the shot bar grows to its height
    }

    /** The shot markers of the hole in edit mode, and the pin after them. */
    private static AbstractMarker marker(PostTaggingActivity a, int index) {
        // In edit mode indexes 0 to 3 are the four stored shots and 4 is the pin, as the first
        // test asserts. An index past the list's end throws.
        return (AbstractMarker) a.maps.googleMap.getTouchMarkers().get(index);
    }

    /** Back leaves the screen: its edits are uploaded by the upload service it starts, then the round is signed. */
    private void leave(PostTaggingActivity a) throws Exception {
        // While editing, the first back only ends the editing.
        if (a.maps.isEditMode()) press(a.findViewById(R.id.btnBack));
        // This back press leaves the screen, which starts the upload service. The service only
        // runs when runUploadService is called.
        press(a.findViewById(R.id.btnBack));
        runUploadService();
        // The checks after leave() read the server, so they need the screen finished and its
        // upload done first.
        waitFor(a::isFinishing);
    }

    private JSONArray serverShots(long id) throws Exception {
        // The "shot" object is keyed per hole. Only the first key's array is read, which is enough
        // because every round here has just one hole.
        JSONObject shots = new JSONObject(call("GET", "api/round/" + id + "/shot", null, UserSession.sessionId)).getJSONObject("shot");
        return shots.getJSONArray(shots.keys().next());
    }

    private static String text(PostTaggingActivity a, int id) {
        // Only for views that are TextViews; any other view fails the cast.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theRoundMapShowsTheHoleAndItsShots() throws Exception {
        PostTaggingActivity a = open(storeRound());
        // Hole number, par label, yardage and score, joined with spaces. The score 4 counts the
        // four stored shots.
        assertEquals("1 Par 4 372 4", text(a, R.id.txtHoleData) + " " + text(a, R.id.txtParInfo) + " " + text(a, R.id.txtYardInfo) + " " + text(a, R.id.txtscore));
        // The map has to fill more than half of the window's height.
        assertTrue(a.findViewById(R.id.game_golf_map_view).getHeight() > a.getWindow().getDecorView().getHeight() / 2);
        edit(a);
        // The four shots to edit, then the pin.
        assertEquals(5, a.maps.googleMap.getTouchMarkers().size());
        // The last touch marker is the pin, after the four shots.
        assertTrue(marker(a, 4) instanceof unnamed.EditPinTouchMarker);
    }

    @Test
    public void deletingAShotUploadsTheRoundWithoutIt() throws Exception {
        long id = storeRound();
        PostTaggingActivity a = open(id);
        edit(a);
        // Selects the approach, the second shot.
        tap(a, 1);
        // The delete control opens a confirmation, and its button is found through the window's
        // decor view.
        press(a.findViewById(R.id.tagging_edit_delete_shot));
        press(a.getWindow().getDecorView().findViewById(R.id.btnDeleteShot));
        settle(300);
        // The score drops from 4 to 3 shots.
        assertEquals("3", text(a, R.id.txtscore));
        leave(a);
        assertEquals(3, serverShots(id).length());
    }

    @Test
    public void changingAShotsClubUploadsTheNewClub() throws Exception {
        long id = storeRound();
        // Adds club subtype 21 to the user's bag so that the club list offers it.
        call("POST", "api/user_equipment", "{\"equipment_subtype_id\":21}", UserSession.sessionId);
        PostTaggingActivity a = open(id);
        edit(a);
        tap(a, 1);
        press(a.findViewById(R.id.btnChangeClub));
        // The club screen was started for a result, so its intent is taken from the
        // started-for-result record.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        UserEquipmentClubTagActivity clubs = Robolectric.buildActivity(UserEquipmentClubTagActivity.class, pick).setup().get();
        android.widget.ListView list = clubs.findViewById(R.id.list_club);
        views(clubs);
        // Clicks every row whose subtype is 21. With one such club in the bag, that is one click.
        for (int i = 0; i < list.getCount(); i++) {
            if (((org.melriria.game.data.model.ClubUsageData) list.getItemAtPosition(i)).getEquipment_subtype_id() == 21) list.performItemClick(list.getChildAt(i), i, i);
        }
        // Hands the club screen's result code and intent back to the editing screen, as the system
        // would on return.
        shadowOf(a).receiveResult(pick, shadowOf(clubs).getResultCode(), shadowOf(clubs).getResultIntent());
        settle(300);
        leave(a);
        // The approach was stored with club 19, and after the edit the server has 21 for it.
        assertEquals(21, serverShots(id).getJSONObject(1).getInt("equipment_subtype_id"));
    }

    @Test
    public void addingAPuttCountsItAndUploadsIt() throws Exception {
        long id = storeRound();
        PostTaggingActivity a = open(id);
        edit(a);
        press(a.findViewById(R.id.tagging_edit_putt_shot));
        // Adding the putt happens asynchronously. The hole's active shots go from 4 to 5.
        waitFor(() -> a.session.getActiveShots(a.session.getSelectedHoleIndex()).size() == 5);
        settle(300);
        // Putts go from 2 to 3 and the score from 4 to 5.
        assertEquals(3, a.session.getHoleIndexPutts());
        assertEquals("5", text(a, R.id.txtscore));
        leave(a);
        assertEquals(5, serverShots(id).length());
    }

    @Test
    public void movingThePinOnTheGreenUploadsIt() throws Exception {
        long id = storeRound();
        PostTaggingActivity a = open(id);
        edit(a);
        AbstractMarker pin = marker(a, 4);
        com.google.android.gms.maps.model.LatLng from = pin.getPosition();
        // Off the green the pin goes back; a few metres over, on the green, it stays.
        android.graphics.Point off = a.maps.googleMap.getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(from.latitude - 0.0005, from.longitude));
        touch(a, pin, off.x, off.y);
        assertEquals(from, a.maps.getPinLocation());
        // 0.00005 degrees is about 5.5 m south, still on the green, so the move is kept.
        android.graphics.Point on = a.maps.googleMap.getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(from.latitude - 0.00005, from.longitude));
        touch(a, marker(a, 4), on.x, on.y);
        // The tolerance of 1e-6 degrees is about 0.1 m.
        assertEquals(from.latitude - 0.00005, a.maps.getPinLocation().latitude, 1e-6);
        leave(a);
        String round = call("GET", "api/round/" + id, null, UserSession.sessionId);
        // Only the first 8 characters of the latitude are compared. For example, a value printing
        // as 44.0532412 is matched as "44.05324", which is about five decimals.
        assertTrue(round, round.contains(String.valueOf(from.latitude - 0.00005).substring(0, 8)));
    }

    @Test
    public void draggingAShotMovesItAndUploadsItsNewPlace() throws Exception {
        long id = storeRound();
        PostTaggingActivity a = open(id);
        edit(a);
        AbstractMarker approach = marker(a, 1);
        // The target is 200 pixels straight below the approach marker's centre.
        int x = approach.getTouchArea().getCenterX(), y = approach.getTouchArea().getCenterY() + 200;
        // The expected latitude and longitude come from the map's projection at the point where
        // the finger lifts.
        com.google.android.gms.maps.model.LatLng to = a.maps.googleMap.getProjection().fromScreenLocation(new android.graphics.Point(x, y));
        touch(a, approach, x, y);
        leave(a);
        // The tolerance of 1e-5 degrees is about 1 m.
        assertEquals(to.latitude, serverShots(id).getJSONObject(1).getDouble("latitude"), 1e-5);
    }

    @Test
    public void penaltiesRaiseAndLowerTheHoleScore() throws Exception {
        PostTaggingActivity a = open(storeRound());
        edit(a);
        // Selects the drive.
        tap(a, 0);
        press(a.findViewById(R.id.tagging_edit_penalty_shot));
        press(a.getWindow().getDecorView().findViewById(R.id.btnAddTwoPenalty));
        settle(300);
        // Two penalty strokes on the 4-shot hole give 6.
        assertEquals("6", text(a, R.id.txtscore));
        press(a.findViewById(R.id.tagging_edit_penalty_shot));
        press(a.getWindow().getDecorView().findViewById(R.id.btnAddOnePenalty));
        settle(300);
        // The one-penalty choice replaces the earlier two, so the score is 4 + 1 = 5 and not 6 +
        // 1.
        assertEquals("5", text(a, R.id.txtscore));
    }

    @Test
    public void aPuttMarkedOffTheGreenCountsOnePuttLess() throws Exception {
        PostTaggingActivity a = open(storeRound());
        edit(a);
        // Selects the last putt.
        tap(a, 3);
        press(a.findViewById(R.id.btnOnOffGreen).findViewById(R.id.button_right));
        settle(300);
        // Putts fall from 2 to 1, but the stroke count, and so the score of 4, stays the same.
        assertEquals(1, a.session.getHoleIndexPutts());
        assertEquals("4", text(a, R.id.txtscore));
    }

    @Test
    public void leavingAnUnsignedRoundKeepsItUnsigned() throws Exception {
        long id = storeRound();
        // Unsigns the round on the server before the screen opens it.
        call("POST", "api/round/" + id + "/unsign", "{}", UserSession.sessionId);
        // As the unsigned round list opens it.
        PostTaggingActivity a = Robolectric.buildActivity(PostTaggingActivity.class, PostTaggingActivity.createIntent(RuntimeEnvironment.getApplication(),
                id, 1, UserSession.getUserId(), true)).setup().get();
        waitFor(() -> a.session.getRound() != null);
        press(a.findViewById(R.id.btnBack));
        // The screen finishes straight after one back press, without any upload service being run.
        assertTrue(a.isFinishing());
        settle(500);
        // The stored round, under round → {id}, still has signed 0.
        assertEquals(0, new JSONObject(call("GET", "api/round/" + id, null, UserSession.sessionId)).getJSONObject("round").getJSONObject(String.valueOf(id)).getInt("signed"));
    }
}
