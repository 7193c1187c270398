/*
 * Listens to the monthly plan box. On each change it sets the yearly box to the opposite state and
 * refreshes the trial summary, so the two boxes read opposite.
 */
package org.melriria.game.ui;

import android.widget.TextView;

import org.melriria.game.views.RoundCheckBox;

import unnamed.Preconditions4;

public final class FirstCheckChangeListener implements RoundCheckBox.OnCheckedChangeListener {
    public final RoundCheckBox yearBox;
    public final DialogStartTrialActivity activity;
    public final TextView summaryView;

    public FirstCheckChangeListener(RoundCheckBox yearBox, DialogStartTrialActivity activity, TextView summaryView) {

        this.yearBox = yearBox;
        this.activity = activity;
        this.summaryView = summaryView;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        this.yearBox.setChecked(!isChecked);
        DialogStartTrialActivity activity = this.activity;
        TextView view = this.summaryView;
        Preconditions4.checkNotNullExpressionValue(view, "txtSummary");
        // Reads the yearly box after setting it, so the summary follows the state just written; a
        // null summary view throws first.
        DialogStartTrialActivity.updateSummaryFor(activity, view, this.yearBox.isChecked());
    }
}
