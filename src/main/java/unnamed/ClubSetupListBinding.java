/*
 * Holds typed references to the views of the club setup list layout, which has a RelativeLayout
 * root. inflate creates the layout and then hands it to bind, and bind looks up each required
 * child by ID and checks it is present. Once construction succeeds every field is non-null, so
 * callers can use the views without null checks. If any child is missing, bind throws and names
 * that child's resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.melriria.game.R;
import org.melriria.game.views.FontTextView;

public final class ClubSetupListBinding {
    /**
     * The inflated layout root, returned by getRoot; it is cast from the view given to bind.
     */
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout activeActionBarLayout;

    @NonNull
    public final ImageView activeNextBtn;

    @NonNull
    public final FontTextView activeText;

    @NonNull
    public final FrameLayout buttonLayout;

    @NonNull
    public final ExpandableListView expandableListView;

    @NonNull
    public final RelativeLayout inactiveActionBarLayout;

    @NonNull
    public final ImageView inactiveAttentionIcon;

    @NonNull
    public final ImageView inactiveNextBtn;

    @NonNull
    public final FontTextView inactiveText;

    public ClubSetupListBinding(
            @NonNull RelativeLayout rootView,
            @NonNull RelativeLayout activeActionBarLayout,
            @NonNull ImageView activeNextBtn,
            @NonNull FontTextView activeText,
            @NonNull FrameLayout buttonLayout,
            @NonNull ExpandableListView expandableListView,
            @NonNull RelativeLayout inactiveActionBarLayout,
            @NonNull ImageView inactiveAttentionIcon,
            @NonNull ImageView inactiveNextBtn,
            @NonNull FontTextView inactiveText
    ) {
        this.rootView = rootView;
        this.activeActionBarLayout = activeActionBarLayout;
        this.activeNextBtn = activeNextBtn;
        this.activeText = activeText;
        this.buttonLayout = buttonLayout;
        this.expandableListView = expandableListView;
        this.inactiveActionBarLayout = inactiveActionBarLayout;
        this.inactiveAttentionIcon = inactiveAttentionIcon;
        this.inactiveNextBtn = inactiveNextBtn;
        this.inactiveText = inactiveText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passing false to the inflater keeps it from attaching the root view; the root is added to
     * parent only when attachToParent is true, and is then bound in either case.
     */
    @NonNull
    public static ClubSetupListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.remy_setup_club_setup_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the required views in a fixed order. Before each lookup, id is set to the ID being
     * looked up, so when a lookup returns null, id still names that view and the loop of nested
     * checks falls through to the error. For example, if active_text is absent, id is
     * R.id.active_text when the error is built.
     */
    @NonNull
    public static ClubSetupListBinding bind(@NonNull View rootView) {
        int id = R.id.active_action_bar_layout;
        RelativeLayout activeActionBarLayout =
                ViewFinder.findViewById(rootView, R.id.active_action_bar_layout);
        if (activeActionBarLayout != null) {
            id = R.id.active_next_btn;
            ImageView activeNextBtn = ViewFinder.findViewById(rootView, R.id.active_next_btn);
            if (activeNextBtn != null) {
                id = R.id.active_text;
                FontTextView activeText = ViewFinder.findViewById(rootView, R.id.active_text);
                if (activeText != null) {
                    id = R.id.button_layout;
                    FrameLayout buttonLayout = ViewFinder.findViewById(rootView, R.id.button_layout);
                    if (buttonLayout != null) {
                        id = R.id.expandableListView;
                        ExpandableListView expandableListView = ViewFinder.findViewById(rootView, R.id.expandableListView);
                        if (expandableListView != null) {
                            id = R.id.inactive_action_bar_layout;
                            RelativeLayout inactiveActionBarLayout = ViewFinder.findViewById(rootView, R.id.inactive_action_bar_layout);
                            if (inactiveActionBarLayout != null) {
                                id = R.id.inactive_attention_icon;
                                ImageView inactiveAttentionIcon = ViewFinder.findViewById(rootView, R.id.inactive_attention_icon);
                                if (inactiveAttentionIcon != null) {
                                    id = R.id.inactive_next_btn;
                                    ImageView inactiveNextBtn = ViewFinder.findViewById(rootView, R.id.inactive_next_btn);
                                    if (inactiveNextBtn != null) {
                                        id = R.id.inactive_text;
                                        FontTextView inactiveText = ViewFinder.findViewById(rootView, R.id.inactive_text);
                                        if (inactiveText != null) {
                                            // This is the only successful exit, reached only after
                                            // all nine lookups returned non-null. It also requires
                                            // the root itself to be a RelativeLayout, or the cast
                                            // fails.
                                            return new ClubSetupListBinding((RelativeLayout) rootView,
                                                    activeActionBarLayout, activeNextBtn, activeText, buttonLayout,
                                                    expandableListView, inactiveActionBarLayout, inactiveAttentionIcon,
                                                    inactiveNextBtn, inactiveText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing integer ID into its readable package:type/name form
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
