/*
 * Listens to the yearly plan box, mirroring FirstCheckChangeListener. On each change it sets the
 * monthly box to the opposite state and refreshes the trial summary from the yearly box's state.
 */
package org.melriria.game.ui;

import android.widget.TextView;

import org.melriria.game.views.RoundCheckBox;

import unnamed.Preconditions4;

public final class SecondCheckChangeListener implements RoundCheckBox.OnCheckedChangeListener {
    public final RoundCheckBox monthBox;
    public final DialogStartTrialActivity activity;
    public final TextView summaryView;
    /**
     * Kept because the summary is keyed on the yearly box's current state rather than on the
     * isChecked argument.
     */
    public final RoundCheckBox yearBox;

    public SecondCheckChangeListener(RoundCheckBox monthBox, DialogStartTrialActivity activity, TextView summaryView, RoundCheckBox yearBox) {
        this.monthBox = monthBox;
        this.activity = activity;
        this.summaryView = summaryView;
        this.yearBox = yearBox;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        this.monthBox.setChecked(!isChecked);
        DialogStartTrialActivity activity = this.activity;
        TextView view = this.summaryView;
        Preconditions4.checkNotNullExpressionValue(view, "txtSummary");
        // When the yearly box is checked, updateSummary uses the yearly product's trial period;
        // otherwise it uses the monthly one.
        DialogStartTrialActivity.updateSummaryFor(activity, view, this.yearBox.isChecked());
    }
}
