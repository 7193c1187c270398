/*
 * Ends the current hole in the background, using the first shot passed in. The activity closes the
 * hole locally, then the server is told and its "success" flag is logged. Nothing is returned;
 * failures are only logged.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.UpdateShotSave;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.GameActivity;
import unnamed.Logger4;
import unnamed.ServerApi;

public class EndHoleTask extends BackgroundTask {

    public static final String logTag = AppUtils.getClassName(EndHoleTask.class);

    public final GameActivity dataStore;

    public Void endHole(UpdateShotSave... shots) {

        boolean success = false;
        // Only the first element is read; a null first shot skips everything and logs false.
        Shot shot = shots[0];
        if (shot != null) {
            // A zero hole id or a putt skips both the local and the server step, so success stays
            // false.
            if (shot.hole_id != 0 && !shot.isPutt()) {
                try {
                    // The local hole is ended before the request, so it stays ended even if the
                    // server call throws.
                    dataStore.endCurrentHole();
                    JSONObject object = ServerApi.endHole(shot.hole_id, logTag);
                    success = object.optBoolean("success");
                } catch (InterruptedException | ExecutionException | TimeoutException | NetworkErrorException e) {
                    Logger4.error(logTag, "Handled - EndHoleAsync.doInBackground:" + e, e);
                }
            }
        }
        Logger4.info(logTag, "EndHoleAsync success:" + success);
        return null;
    }

    public EndHoleTask(GameActivity gameActivity) {
        super(logTag);
        dataStore = gameActivity;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        return endHole((UpdateShotSave[]) objArr);
    }

}
