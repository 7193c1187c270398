/*
 * Stand-in for the Branch SDK's in-app view handler, which shows Branch-hosted pages over the
 * app. There is no Branch server here, so no such page exists: showBranchView shows nothing and
 * answers false.
 */
package unnamed;

import android.app.Activity;

import org.json.JSONObject;

public class BranchViewPresenter {
    private static final BranchViewPresenter INSTANCE = new BranchViewPresenter();

    public interface Events {
        void onBranchViewError(int errorCode, String errorMsg, String action);
    }

    public static BranchViewPresenter getInstance() {
        return INSTANCE;
    }

    public boolean showBranchView(JSONObject branchViewJson, String action, Activity activity, Events callback) {
        return false;
    }
}
