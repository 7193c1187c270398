/*
 * Drives the editing bar at the bottom of a shot-tagging screen. It binds the bar's views from the
 * Activity, fills them from the selected shot, animates the bar's height, and shows an edit-option
 * overlay over the window's root view. changeShotDetails is the main entry point: it stores the
 * selection and current shot, which showEditOption later passes into each EditOptionView.
 * Subclasses supply setEditingEnabled and onToggleChanged, and the green toggle's onToggle
 * callback is routed to onToggleChanged.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.views.EditOptionView;
import org.melriria.game.views.ToggleButtonSwitch;

public abstract class TaggingOverlayController implements ToggleListener {

    public final LinearLayout changeClubButton;
    public final RelativeLayout bottomLayout;
    public final ToggleButtonSwitch greenToggle;
    public final TextView clubLabel;
    public final TextView distanceText;
    public final TextView penaltyText;
    public final TextView unitText;
    public final View rootView;
    public final Activity activity;
    /**
     * A negative value means no shot is selected. changeShotDetails stores it unchanged, but
     * setSelectedIndex clamps it to 0.
     */
    public int selectedIndex = 0;
    /**
     * Shot shown in the bar; it is cleared whenever a non-negative index arrives and is set again
     * only if that index lies within the shot list.
     */
    public UpdateShotSave currentShot;
    /**
     * Overlay currently attached to rootView, or null; its tag records the id of the view it was
     * opened for.
     */
    public RelativeLayout editOptionLayout;
    /**
     * Last height animation, kept so that a new animateBottomBar call can cancel it first.
     */
    public ValueAnimator sliderAnimator;

    public TaggingOverlayController(Activity activity) {
        // The bar's views are looked up by id here, so the Activity's layout must already be set
        // before construction.
        clubLabel = activity.findViewById(R.id.txt_clublbl_btmbar_edit);
        distanceText = activity.findViewById(R.id.txt_dist_btmbar_edit);
        penaltyText = activity.findViewById(R.id.txt_penalty_btmbar_edit);
        unitText = activity.findViewById(R.id.txt_unit_btmbar_edit);
        changeClubButton = activity.findViewById(R.id.btnChangeClub);
        greenToggle = activity.findViewById(R.id.btnOnOffGreen);
        bottomLayout = activity.findViewById(R.id.bottomView);
        greenToggle.setListener(this);
        this.activity = activity;
        // The overlay is added to this root and removed from it, and later methods cast it to
        // ViewGroup.
        rootView = activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Maps animation progress to a height that moves from start toward end. Here diff is start
     * minus end, so a negative diff grows the bar and a positive one shrinks it. For example,
     * start 200, end 400 and diff -200 at progress 0.5 give 300. At progress 1 the exact end is
     * used, so the int cast cannot leave the height short.
     */
    private void applyAnimatedHeight(int start, int end, int diff, ValueAnimator animator) {
        final int height;
        float progress = Math.max(animator.getAnimatedFraction(), 0.001f);
        if (progress >= 1) {
            height = end;
        } else {
            int delta = (int) (progress * Math.abs(diff));
            if (diff < 0) {
                height = start + delta;
            } else {
                height = start - delta;
            }
        }
        bottomLayout.getLayoutParams().height = height;
        bottomLayout.requestLayout();
    }

    public abstract void setEditingEnabled(boolean enabled);

    @Override
    public void onToggle(boolean isOn) {
        // The toggle state is only logged; subclasses read it from greenToggle, which is passed to
        // onToggleChanged.
        Logger4.debug("BottomBar", "onToggle: " + isOn);
        onToggleChanged(greenToggle);
    }

    public abstract void onToggleChanged(View view);

    /**
     * Animates the bar from its current pixel height to dp converted to pixels over 250 ms. The
     * animator only runs 0 to 1 linearly, and applyAnimatedHeight turns its fraction into a
     * height.
     */
    public void animateBottomBar(int dp) {
        int newHeight = UnitUtils.dpToPx(activity, dp);
        // Cancelling the running animation keeps two update listeners from fighting over the
        // height.
        if (sliderAnimator != null) {
            sliderAnimator.cancel();
        }
        // The height is sampled now, so an interrupted animation continues from wherever it
        // stopped.
        final int start = bottomLayout.getHeight();
        int diff = start - newHeight;
        sliderAnimator = new ValueAnimator();
        sliderAnimator.setInterpolator(new LinearInterpolator());
        sliderAnimator.setIntValues(0, 1);
        sliderAnimator.setDuration(250);
        sliderAnimator.addUpdateListener(animation -> applyAnimatedHeight(start, newHeight, diff, animation));
        sliderAnimator.start();
    }

    private void removeEditOptionView(View view) {
        ((ViewGroup) rootView).removeView(view);
        editOptionLayout = null;
    }

    /**
     * Toggles the overlay. Calling again with the same view id closes it, a different id replaces
     * it, and 0 only closes any overlay that is open.
     */
    public void showEditOption(int viewId) {
        if (editOptionLayout != null && rootView != null) {
            // remove from parent
            ((ViewGroup) rootView).removeView(editOptionLayout);
            // A match with the tag set at the end of this method means the same control was
            // pressed twice, so the overlay stays closed.
            if ((int) editOptionLayout.getTag(R.id.btn_dialog_round_edit) == viewId) {
                editOptionLayout = null;
                return;
            } else editOptionLayout = null;
        }

        if (viewId == 0) return;
        editOptionLayout = (RelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.view_edit_option_bottombar, (ViewGroup) rootView, false);
        if (editOptionLayout == null) {
            Logger4.debug("BottomBar", "WTF - callEditOptionView: editOptionLayout is NULL");
            return;
        }

        if (rootView == null) {
            Logger4.debug("BottomBar", "WTF - callEditOptionView: rootView is NULL");
            return;
        }

        ((ViewGroup) rootView).addView(editOptionLayout);
        editOptionLayout.bringToFront();

        int navHeight = 0;
        if (AppUtils.hasNavigationBar(activity.getWindowManager())) {
            navHeight = AppUtils.getNavigationBarHeight(activity, 1);
        }
        // The bottom margin is the tagging flipper's height plus any navigation-bar height, so the
        // full-screen overlay ends above the bar.
        int toolbarHeight = activity.findViewById(R.id.flipper_tagging_bottom).getHeight();
        toolbarHeight = toolbarHeight + navHeight;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, toolbarHeight);

        editOptionLayout.setLayoutParams(layoutParams);
        // Tapping the overlay background detaches it and clears editOptionLayout.
        editOptionLayout.setOnClickListener(this::removeEditOptionView);

        EditOptionView editOptionView = new EditOptionView(activity, viewId, currentShot);
        editOptionLayout.addView(editOptionView);
        editOptionLayout.setTag(R.id.btn_dialog_round_edit, viewId);
        // The tooltip is anchored to the view whose id opened the overlay.
        editOptionView.setToolTip(activity.findViewById(viewId));
    }

    /**
     * Shows the shot at selectedIndex: the distance from its position, or from selectedPosition if
     * given, to the next shot, or to the green feature for the last shot, scaled by converter. A
     * negative index instead resets the bar to 70 dp and enables editing. Any exception is logged
     * and swallowed, which can leave the views partly updated.
     */
    public void changeShotDetails(LinkedList<UpdateShotSave> holeShots, int selectedIndex, LatLng selectedHoleGreenFeature,
                                   double converter, LatLng selectedPosition) {
        String callDetails = "changeShotDetails() called with: holeShots = [" + holeShots.size() + "], selectedIndex = [" + selectedIndex +
                "], selectedHoleGreenFeature = [" + selectedHoleGreenFeature + "], converter = [" + converter +
                "], selectedPosition = [" + selectedPosition + "]";
        try {
            this.selectedIndex = selectedIndex;
            if (selectedIndex >= 0) {
                this.setEditingEnabled(false);
                this.currentShot = null;

                if (selectedIndex < holeShots.size()) {
                    this.currentShot = holeShots.get(selectedIndex);
                } else {
                    Logger4.warn("BottomBar", "changeShotDetails: selectedIndex > holeShots.size");
                }
                // The club button's tag is set even when it is null, so an earlier shot is never
                // left attached.
                changeClubButton.setTag(R.id.update_shot, currentShot);
                if (currentShot == null) {
                    return;
                }


                LatLng estimation;
                // The last shot has no next shot, so the hole's green feature is used as the
                // target.
                if (holeShots.size() - 1 == selectedIndex) {
                    estimation = selectedHoleGreenFeature;
                } else {
                    UpdateShotSave otherShot = holeShots.get(selectedIndex + 1);
                    estimation = otherShot.getLatLng();
                }

                LatLng latlng = selectedPosition != null ? selectedPosition : currentShot.getLatLng();
                double estimationDistanceInMeters = SphericalUtil.computeDistanceBetween(latlng, estimation);

                // 1.09361329834 converts metres to yards, 3.28084 converts metres to feet
                String unit;
                // With the yard factor, putts switch to feet: 10 m becomes 10 × 3.28084 = 32.81
                // FT, shown with two decimals, while other clubs show 10 × 1.0936 ≈ 11 YDS. Any
                // other converter is labelled M.
                if (currentShot.equipment_subtype_id == Enums.ClubSubType.PUTT.getId()) {
                    unit = converter == 1.09361329834 ? "FT" : "M";
                    if (converter == 1.09361329834) {
                        converter = 3.28084;
                    }
                } else {
                    unit = converter == 1.09361329834 ? "YDS" : "M";
                }

                String dis;
                if ("FT".equals(unit)) {
                    distanceText.setText(String.format(Locale.US, "%.2f", estimationDistanceInMeters * converter));
                } else {
                    // The product is turned into a string and parsed back before rounding, and
                    // Math.round gives the nearest whole number, so 152.6 becomes 153.
                    dis = estimationDistanceInMeters * converter + "";
                    long round = Math.round(Double.parseDouble(dis));
                    distanceText.setText(String.format(Locale.US, "%d", round));
                }

                unitText.setText(unit);
                String label = currentShot.tag_label;
                // Putts show the label P, sync the green toggle and its tag to the shot, and
                // expand the bar to 140 dp; other clubs keep the stored tag label and use 70 dp.
                if (currentShot.equipment_subtype_id == Enums.ClubSubType.PUTT.getId()) {
                    label = "P";
                    greenToggle.setToggleButtonSwitch(currentShot.isPutt());
                    greenToggle.setTag(R.id.update_shot, currentShot);
                    animateBottomBar(140);
                } else {
                    animateBottomBar(70);
                }

                clubLabel.setText(label);
                penaltyText.setText(String.valueOf(currentShot.penalty_shot));
            } else {
                animateBottomBar(70);
                setEditingEnabled(true);
            }
        } catch (Exception e) {
            Logger4.error("BottomBar", "Handled - changeShotDetails: " + e, e);
        }
    }

    /**
     * One listener serves the club button and the add, penalty and delete buttons, so it has to
     * tell them apart by the view it receives.
     */
    public void setClickListeners(View.OnClickListener listener) {
        changeClubButton.setOnClickListener(listener);
        activity.findViewById(R.id.tagging_edit_add_shot).setOnClickListener(listener);
        activity.findViewById(R.id.tagging_edit_penalty_shot).setOnClickListener(listener);
        activity.findViewById(R.id.tagging_edit_delete_shot).setOnClickListener(listener);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = Math.max(index, 0);
    }
}
