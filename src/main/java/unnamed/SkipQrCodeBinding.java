/*
 * View binding for the layout remy_setup_skip_qr_code_reading. inflate creates the view tree, and
 * bind looks up its six required child views and wraps them, with the root, in an instance. bind
 * fails fast with a NullPointerException naming the first child it cannot find, so a layout change
 * that drops or renames an id breaks here rather than later. The three action buttons are also
 * exposed under the aliases continueButton, skipButton and backButton.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.melriria.game.R;
import org.melriria.game.views.FontButton;
import org.melriria.game.views.FontTextView;

public final class SkipQrCodeBinding {
    public final FontButton buttonActionOne;
    public final FontButton buttonActionThree;
    public final FontButton buttonActionTwo;
    public final LinearLayout buttonLayout;
    public final FontTextView description1;
    public final FontTextView description2;
    public final RelativeLayout rootView;
    /** The screen's choices: read the QR code after all, go on without it, back to the settings. */
    public final FontButton continueButton;
    public final FontButton skipButton;
    public final FontButton backButton;

    /**
     * The parameter order differs from the field names: the second argument is btn_action_three
     * and the third is btn_action_two, matching the order bind passes them.
     */
    public SkipQrCodeBinding(RelativeLayout relativeLayout, FontButton fontButton, FontButton fontButton2, FontButton fontButton3, LinearLayout linearLayout, FontTextView fontTextView, FontTextView fontTextView2) {
        this.rootView = relativeLayout;
        this.buttonActionOne = fontButton;
        this.buttonActionThree = fontButton2;
        this.buttonActionTwo = fontButton3;
        this.buttonLayout = linearLayout;
        this.description1 = fontTextView;
        this.description2 = fontTextView2;
        // These aliases point to the same objects: continueButton is button one, skipButton is
        // button two and backButton is button three.
        this.continueButton = fontButton;
        this.skipButton = fontButton3;
        this.backButton = fontButton2;
    }

    public static SkipQrCodeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attachToRoot false, so the parent supplies layout params without the view
        // being added. The view is then added by hand only when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.remy_setup_skip_qr_code_reading, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static SkipQrCodeBinding bind(View view) {
        // i always holds the id being looked up, so the exception below names the exact view that
        // was missing.
        int i = R.id.btn_action_one;
        FontButton fontButton = (FontButton) ViewFinder.findChildViewById(view, R.id.btn_action_one);
        if (fontButton != null) {
            i = R.id.btn_action_three;
            FontButton fontButton2 = (FontButton) ViewFinder.findChildViewById(view, R.id.btn_action_three);
            if (fontButton2 != null) {
                i = R.id.btn_action_two;
                FontButton fontButton3 = (FontButton) ViewFinder.findChildViewById(view, R.id.btn_action_two);
                if (fontButton3 != null) {
                    i = R.id.button_layout;
                    LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, R.id.button_layout);
                    if (linearLayout != null) {
                        i = R.id.description1;
                        FontTextView fontTextView = (FontTextView) ViewFinder.findChildViewById(view, R.id.description1);
                        if (fontTextView != null) {
                            i = R.id.description2;
                            FontTextView fontTextView2 = (FontTextView) ViewFinder.findChildViewById(view, R.id.description2);
                            if (fontTextView2 != null) {
                                // The root must itself be a RelativeLayout, or this cast throws
                                // ClassCastException.
                                return new SkipQrCodeBinding((RelativeLayout) view, fontButton, fontButton2, fontButton3, linearLayout, fontTextView, fontTextView2);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
