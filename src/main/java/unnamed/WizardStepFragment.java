package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.ui.base.BaseActivity;

/**
 * A step page of a setup wizard. Every page of one wizard drives the same presenter and navigator,
 * those of the host activity (a BaseActivity); the page builds its view in
 * onCreateView(inflater, container) and gives the title bar its title.
 */
public abstract class WizardStepFragment<SCREEN, NAVIGATOR extends DialogView> extends BaseFragment<NAVIGATOR, BaseScreen>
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

    /** The page's view; null for none. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }
}
