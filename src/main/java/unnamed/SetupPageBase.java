package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;
import org.melriria.game.ui.base.BaseActivity;

/**
 * A page of the Pro and KZN setup wizards. Every page drives the wizard's presenter and navigator,
 * those of the host activity (ProSetupActivity, KZNSetupActivity); the page builds its view in
 * onCreateView(inflater, container). Unlike WizardStepFragment the navigator only has to be a
 * DialogController, as the wizards' screens (PairingView, KZNPairingView) are.
 */
public abstract class SetupPageBase<SCREEN, NAVIGATOR extends DialogController> extends BaseFragment<NAVIGATOR, BaseScreen>
        implements LiveView {

    @Override
    @SuppressWarnings("unchecked")
    public NAVIGATOR createNavigator() {
        return (NAVIGATOR) ((BaseActivity) requireActivity()).getNavigator();
    }

    @Override
    public BaseScreen createViewModel(Bundle arguments) {
        return ((BaseActivity) requireActivity()).getViewModel();
    }

    /** The wizard's presenter (the host activity's view model). */
    public BaseScreen getPresenter() {
        return getViewModel();
    }

    /** The wizard's presenter as the setup presenters' base; null for another kind of presenter. */
    public MedallionClubsPresenter getSetupPresenter() {
        BaseScreen presenter = getViewModel();
        return presenter instanceof MedallionClubsPresenter ? (MedallionClubsPresenter) presenter : null;
    }

    /** The page's view; null for none. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.title_setup_caps);
    }
}
