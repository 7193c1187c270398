/*
 * Base class for club setup screens. It reuses the hosting RemySetupClubActivity's navigator and
 * ClubInfoModel rather than building its own, and leaves setupListeners and setupViews as empty
 * hooks.
 */
package unnamed;

import android.os.Bundle;

import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;

public abstract class ClubSetupBaseFragment extends BaseFragment<ClubSelectCallbacks, ClubInfoModel> {

    public void setupListeners() {

    }

    public void setupViews() {

    }

    @Override
    public ClubSelectCallbacks createNavigator() {
        return getSetupActivity().getNavigator();
    }

    @Override
    public ClubInfoModel createViewModel(Bundle arguments) {
        return getSetupActivity().getViewModel();
    }

    public RemySetupClubActivity getSetupActivity() {
        return (RemySetupClubActivity)getActivity();
    }
}
