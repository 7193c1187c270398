package unnamed;

import android.os.Bundle;

import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;

/**
 * Base for club setup screens. The callbacks and model are shared from the host, which must be
 * RemySetupClubActivity. Listener and view setup do nothing by default.
 */
public abstract class ClubSetupBaseFragment extends BaseFragment<ClubSelectCallbacks, ClubInfoModel> {

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public ClubSelectCallbacks createCallbacks() {
        return (ClubSelectCallbacks) getSetupActivity().getCallbacks();
    }

    @Override
    public ClubInfoModel createModel(Bundle arguments) {
        return (ClubInfoModel) getSetupActivity().getClubInfoModel();
    }

    public RemySetupClubActivity getSetupActivity() {
        return (RemySetupClubActivity)getActivity();
    }
}
