/*
 * Inflates the setup layout and looks up its step indicator, labels and buttons by id once, in the
 * constructor, so callers read the public fields; getRoot gives the inflated root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.ui.widget.StepIndicator;

/** The views of remy_setup_layout over the KZN setup wizard: its step indicator and buttons. */
public class KznSetupBinding {

    private final View root;
    public final StepIndicator stepIndicator;
    public final View leftLabel;
    public final View rightLabel;
    public final View backButton;
    public final TextView laterButton;
    public final ImageView helpButton;

    private KznSetupBinding(View root) {
        this.root = root;
        // findViewById gives null for an id that the layout lacks.
        stepIndicator = root.findViewById(R.id.step_indicator);
        leftLabel = root.findViewById(R.id.smart_mode_view);
        rightLabel = root.findViewById(R.id.smart_mode_detail_view);
        backButton = root.findViewById(R.id.back_button);
        laterButton = root.findViewById(R.id.action_text_button);
        helpButton = root.findViewById(R.id.info_button);
    }

    public static KznSetupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false lets parent supply layout params only; the root is
        // then added by hand, so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.remy_setup_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new KznSetupBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
