package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.data.model.RangeFinderAnalytics;

/**
 * The screen a round is played or edited on, as its map controllers, shot editing and round
 * session see it. The Activity gives the first group. A round screen gives the second group (the
 * contract's own names; a screen without a part keeps the default). The map controllers and shot
 * editing call the third group, which hands on to the second.
 */
public interface GameActivity {
    /** Background work of a screen that has no executor of its own. */
    ExecutorService SHARED_EXECUTOR = Executors.newCachedThreadPool();

    Resources getResources();

    <T extends View> T findViewById(int id);

    void runOnUiThread(Runnable action);

    WindowManager getWindowManager();

    Window getWindow();

    void finish();

    RoundSessionManager getRoundSession();

    ErrorDialogResult showToast(String message, ErrorInfo type, boolean clearExisting);

    // The round screen's part.

    default Activity getActivity() {
        return (Activity) this;
    }

    default ExecutorService getExecutor() {
        return SHARED_EXECUTOR;
    }

    default GolfShotMapController getTaggingMaps() {
        return null;
    }

    default AmtRoundController getRoundManager() {
        return null;
    }

    default GameConnection getGameConnection() {
        return null;
    }

    default RangeFinderAnalytics getRangeFinderAnalytics() {
        return null;
    }

    default View getCurrentView() {
        return findViewById(android.R.id.content);
    }

    default void handleClick(int id, View v) {
    }

    default void refreshScore() {
    }

    /** Brings the round up to date with the server. */
    default void refresh() {
    }

    default void hideProgress() {
    }

    default void onLocationChanged(Location location, String source) {
    }

    default boolean isLocationRequired() {
        return true;
    }

    default void onLocationEnabled(boolean enabled) {
    }

    default void onHoleChanged(int holeNo, long gpsHoleId, boolean load) {
    }

    default void onRangeFinderUpdate(LinkedList signs, int recentPosition, LatLng fromLocation, double fromLocationAccuracyMeters, LatLng toLocation) {
    }

    default boolean hasPendingEdits() {
        return false;
    }

    default int getShotCount() {
        return 0;
    }

    default void deliverActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
        finish();
    }

    // The names the map controllers, shot editing and the round session call.

    default Activity getContext() {
        return getActivity();
    }

    default void showMessage(String message, ErrorInfo type, boolean clearExisting) {
        showToast(message, type, clearExisting);
    }

    default Handler getUiHandler() {
        return new Handler(Looper.getMainLooper());
    }

    default Executor getBackgroundExecutor() {
        return getExecutor();
    }

    default GolfShotMapController getMapController() {
        return getTaggingMaps();
    }

    default GameConnection getWearConnection() {
        return getGameConnection();
    }

    default RangeFinderAnalytics getUsageTracker() {
        return getRangeFinderAnalytics();
    }

    default View getShotView() {
        return getCurrentView();
    }

    default void performAction(int id, View view) {
        handleClick(id, view);
    }

    default void setLocationFromMap(Location location, String source) {
        onLocationChanged(location, source);
    }

    default void finishWithResult(int requestCode, int resultCode, Intent data) {
        deliverActivityResult(requestCode, resultCode, data);
    }

    default void updateRoundViews() {
        refreshScore();
    }

    default void refreshHole() {
        refreshScore();
    }

    default void onRoundUpdated() {
        refreshScore();
    }

    default ShotTagListener getShotListener() {
        return null;
    }

    default boolean isBluetoothConnected() {
        return false;
    }

    default boolean isMapHidden() {
        return false;
    }

    default int getSelectedShotIndex() {
        return -1;
    }

    /** Shows the chosen shot of the hole and its distances. */
    default void selectShot(LinkedList shots, int index, LatLng pin, double distanceScale, LatLng position) {
        onRangeFinderUpdate(shots, index, pin, distanceScale, position);
    }

    default void refreshChallenge() {
    }

    default void endCurrentHole() {
    }

    default void setRangeFinderVisible(boolean visible) {
    }

    default void openShotPicker(int mode, int putts, boolean edit) {
    }
}
