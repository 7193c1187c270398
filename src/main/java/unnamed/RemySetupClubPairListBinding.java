/*
 * View binding for the remy_setup_club_pair_list layout. It holds a typed reference to the root
 * RelativeLayout and to each child view the screen uses. inflate creates the layout and hands it
 * to bind, which looks up every required child by id and either builds the binding or throws. bind
 * checks the children in a fixed order and reports the first one it cannot find, so a binding only
 * exists when every field is non-null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.CustomViewPager;
import org.melriria.game.views.FontTextView;
import org.melriria.game.views.HorizontalListView;

public final class RemySetupClubPairListBinding {
    public final RelativeLayout rootView;

    public final LinearLayout buttonLayout;

    public final FrameLayout buttonsLayout;

    public final FontTextView descriptionText;

    public final FrameLayout frameLayoutClubName;

    public final HorizontalListView pairedTagsList;

    public final ImageView remyCircleImageViewOne;

    public final ImageView remyCircleImageViewTwo;

    public final FontTextView tapPoPairNoteText;

    public final FontTextView titleText;

    public final FontTextView txtClubName;

    public final FontTextView txtClubTag;

    public final CustomViewPager viewPager;

    public RemySetupClubPairListBinding(RelativeLayout rootView, LinearLayout buttonLayout, FrameLayout buttonsLayout, FontTextView descriptionText, FrameLayout frameLayoutClubName, HorizontalListView pairedTagsList, ImageView remyCircleImageViewOne, ImageView remyCircleImageViewTwo, FontTextView tapPoPairNoteText, FontTextView titleText, FontTextView txtClubName, FontTextView txtClubTag, CustomViewPager viewPager) {
        this.rootView = rootView;
        this.buttonLayout = buttonLayout;
        this.buttonsLayout = buttonsLayout;
        this.descriptionText = descriptionText;
        this.frameLayoutClubName = frameLayoutClubName;
        this.pairedTagsList = pairedTagsList;
        this.remyCircleImageViewOne = remyCircleImageViewOne;
        this.remyCircleImageViewTwo = remyCircleImageViewTwo;
        this.tapPoPairNoteText = tapPoPairNoteText;
        this.titleText = titleText;
        this.txtClubName = txtClubName;
        this.txtClubTag = txtClubTag;
        this.viewPager = viewPager;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static RemySetupClubPairListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching and added by hand when asked, so the root itself
        // is what gets bound. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.remy_setup_club_pair_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RemySetupClubPairListBinding bind(View root) {
        // id always holds the view currently being looked up, so when a lookup fails, the
        // exception after the nested checks names the first missing view.
        int id = R.id.button_layout;
        LinearLayout buttonLayout = (LinearLayout) ViewFinder.findChildViewById(root, R.id.button_layout);
        if (buttonLayout != null) {
            id = R.id.buttons_layout;
            FrameLayout buttonsLayout = (FrameLayout) ViewFinder.findChildViewById(root, R.id.buttons_layout);
            if (buttonsLayout != null) {
                id = R.id.description_text;
                FontTextView descriptionText = (FontTextView) ViewFinder.findChildViewById(root, R.id.description_text);
                if (descriptionText != null) {
                    id = R.id.frameLayoutClubName;
                    FrameLayout frameLayoutClubName = (FrameLayout) ViewFinder.findChildViewById(root, R.id.frameLayoutClubName);
                    if (frameLayoutClubName != null) {
                        id = R.id.paired_tags_list;
                        HorizontalListView pairedTagsList = (HorizontalListView) ViewFinder.findChildViewById(root, R.id.paired_tags_list);
                        if (pairedTagsList != null) {
                            id = R.id.remy_circle_image_view_one;
                            ImageView remyCircleImageViewOne = (ImageView) ViewFinder.findChildViewById(root, R.id.remy_circle_image_view_one);
                            if (remyCircleImageViewOne != null) {
                                id = R.id.remy_circle_image_view_two;
                                ImageView remyCircleImageViewTwo = (ImageView) ViewFinder.findChildViewById(root, R.id.remy_circle_image_view_two);
                                if (remyCircleImageViewTwo != null) {
                                    id = R.id.tap_po_pair_note_text;
                                    FontTextView tapPoPairNoteText = (FontTextView) ViewFinder.findChildViewById(root, R.id.tap_po_pair_note_text);
                                    if (tapPoPairNoteText != null) {
                                        id = R.id.title_text;
                                        FontTextView titleText = (FontTextView) ViewFinder.findChildViewById(root, R.id.title_text);
                                        if (titleText != null) {
                                            id = R.id.txt_club_name;
                                            FontTextView txtClubName = (FontTextView) ViewFinder.findChildViewById(root, R.id.txt_club_name);
                                            if (txtClubName != null) {
                                                id = R.id.txt_club_tag;
                                                FontTextView txtClubTag = (FontTextView) ViewFinder.findChildViewById(root, R.id.txt_club_tag);
                                                if (txtClubTag != null) {
                                                    id = R.id.view_pager;
                                                    CustomViewPager viewPager = (CustomViewPager) ViewFinder.findChildViewById(root, R.id.view_pager);
                                                    if (viewPager != null) {
                                                        // Reached only when every lookup succeeded. The root
                                                        // is cast to RelativeLayout, which throws if the
                                                        // layout's root is another type.
                                                        return new RemySetupClubPairListBinding((RelativeLayout) root, buttonLayout, buttonsLayout, descriptionText, frameLayoutClubName, pairedTagsList, remyCircleImageViewOne, remyCircleImageViewTwo, tapPoPairNoteText, titleText, txtClubName, txtClubTag, viewPager);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the failing id into its resource name for the error message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
