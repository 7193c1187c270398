/*
 * Inflates the setup layout and looks up its views once, so callers reach them through fields
 * instead of repeated lookups. inflate is the only way to build one, and getRoot returns the
 * inflated view for the caller to show.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.ui.widget.StepIndicator;

/** The views of remy_setup_layout over the Pro setup wizard: its step indicator and buttons. */
public class ProSetupBinding {

    private final View root;
    public final StepIndicator stepIndicator;
    public final View smartModeView;
    public final View smartModeDetailView;
    public final View backButton;
    public final TextView actionTextButton;
    public final ImageView infoButton;

    /**
     * Each lookup searches the root's subtree; an id the layout lacks leaves its field null.
     */
    private ProSetupBinding(View root) {
        this.root = root;
        stepIndicator = root.findViewById(R.id.step_indicator);
        smartModeView = root.findViewById(R.id.smart_mode_view);
        smartModeDetailView = root.findViewById(R.id.smart_mode_detail_view);
        backButton = root.findViewById(R.id.back_button);
        actionTextButton = root.findViewById(R.id.action_text_button);
        infoButton = root.findViewById(R.id.info_button);
    }

    public static ProSetupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the call returns the layout's own root. It is added to the
        // parent below only when asked, and parent must be non-null in that case.
        View root = inflater.inflate(R.layout.remy_setup_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ProSetupBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
