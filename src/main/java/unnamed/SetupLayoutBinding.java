package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;
import org.melriria.game.ui.live2.setup.MedallionSetupPresenter;
import org.melriria.game.ui.widget.StepIndicator;

/**
 * The views of live_two_setup_state_progress_bar, the step indicator over the Live 2 setup wizard,
 * with the wizard's presenter as its view model (the layout binds none of its values).
 */
public class SetupLayoutBinding {

    private final View root;
    public final StepIndicator stepView;
    public MedallionSetupPresenter viewModel;

    private SetupLayoutBinding(View root) {
        this.root = root;
        stepView = root.findViewById(R.id.step_view);
    }

    public static SetupLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.live_two_setup_state_progress_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SetupLayoutBinding(root);
    }

    public View getRoot() {
        return root;
    }

    public void setViewModel(MedallionSetupPresenter viewModel) {
        this.viewModel = viewModel;
    }
}
