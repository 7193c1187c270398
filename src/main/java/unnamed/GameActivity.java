package unnamed;

import android.content.Context;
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

import org.melriria.game.data.model.RangeFinderAnalytics;

/**
 * The screen a round is played or edited on, as its map controllers, shot editing and round
 * session see it. The Activity gives the first group; the round screens give the rest, and a
 * screen without a part (no watch, no shot list, no range finder) keeps the default.
 */
public interface GameActivity {
    Resources getResources();

    <T extends View> T findViewById(int id);

    void runOnUiThread(Runnable action);

    WindowManager getWindowManager();

    Window getWindow();

    void finish();

    RoundSessionManager getRoundSession();

    ErrorDialogResult showToast(String message, ErrorInfo type, boolean clearExisting);

    default Context getContext() {
        return (Context) this;
    }

    default void showMessage(String message, ErrorInfo type, boolean clearExisting) {
        showToast(message, type, clearExisting);
    }

    default Handler getUiHandler() {
        return new Handler(Looper.getMainLooper());
    }

    default Executor getBackgroundExecutor() {
        return android.os.AsyncTask.THREAD_POOL_EXECUTOR;
    }

    default GolfShotMapController getMapController() {
        return null;
    }

    default ShotTagListener getShotListener() {
        return null;
    }

    default GameConnection getWearConnection() {
        return null;
    }

    default RangeFinderAnalytics getUsageTracker() {
        return null;
    }

    default View getShotView() {
        return findViewById(android.R.id.content);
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
    }

    default void updateRoundViews() {
    }

    default void refreshHole() {
    }

    default void onRoundUpdated() {
    }

    default void refreshChallenge() {
    }

    default void endCurrentHole() {
    }

    default void setRangeFinderVisible(boolean visible) {
    }

    default void setLocationFromMap(Location location, String source) {
    }

    default void openShotPicker(int mode, int putts, boolean edit) {
    }

    default void performAction(int id, View view) {
    }

    default void finishWithResult(int requestCode, int resultCode, Intent data) {
        ((android.app.Activity) this).setResult(resultCode, data);
        finish();
    }
}
