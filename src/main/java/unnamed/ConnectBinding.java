/*
 * Binds the charge page's layout to its next button and wires that button to the presenter. An
 * instance comes only from inflate or bind, and the button does nothing until setPresenter is
 * called. The click reads the field when it happens, so a later setPresenter changes the target.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;
import org.melriria.game.ui.live2.setup.MedallionSetupPresenter;
import org.melriria.game.views.FontButton;

/**
 * The Live 2 wizard's first page (layout live_two_setup_charge_medallion, ConnectFragment): charge
 * the medallion, then go on; the button hands the wizard on to its next step through the presenter.
 */
public final class ConnectBinding {
    public final View rootView;
    public final FontButton nextButton;
    public MedallionSetupPresenter presenter;

    private ConnectBinding(View rootView, FontButton nextButton) {
        this.rootView = rootView;
        this.nextButton = nextButton;
    }

    public View getRoot() {
        return rootView;
    }

    public void setPresenter(MedallionSetupPresenter presenter) {
        this.presenter = presenter;
        nextButton.setOnClickListener(v -> {
            if (this.presenter != null) {
                this.presenter.handleBackNavigation();
            }
        });
    }

    public static ConnectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching, so that it is added by hand below, at most
        // once, and only when asked and a parent exists.
        View root = inflater.inflate(R.layout.live_two_setup_charge_medallion, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConnectBinding bind(View root) {
        FontButton next = root.findViewById(R.id.btn_live_setup_charge_next);
        // Missing the button fails here, naming its id, rather than later on first use of
        // nextButton.
        if (next == null) {
            throw new NullPointerException("Missing required view with ID: btn_live_setup_charge_next");
        }
        return new ConnectBinding(root, next);
    }
}
