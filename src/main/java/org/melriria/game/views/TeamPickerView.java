/*
 * A two-option horizontal toggle for choosing team 0 or team 1. Two equally weighted text labels
 * are added in the constructors; the active one is drawn in the accent color and the other in
 * grey. A tap on the inactive label flips team, recolors both labels and notifies the registered
 * OnTeamSwitchedListener, while setTeam changes the selection and colors without notifying it.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.melriria.game.R;

public class TeamPickerView extends LinearLayout {

    public interface OnTeamSwitchedListener {
        void onTeamSwitched(TeamPickerView sender, int newTeam);
    }

    public class TeamClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping the label that is already active does nothing. Any other view id, including
            // the picker itself, falls through and flips the team.
            if(team == 0 && v.getId() == R.id.team_picker_one) {
                return;
            } else if(team == 1 && v.getId() == R.id.team_picker_two) {
                return;
            }
            // team holds only 0 or 1 here, so flipping is a plain swap.
            team = team == 0 ? 1 : 0;

            TextView one = (TextView) findViewById(R.id.team_picker_one);
            one.setTextColor(Color.parseColor(team == 0 ? LEFT_COLOR : INACTIVE_COLOR));
            TextView two = (TextView) findViewById(R.id.team_picker_two);
            two.setTextColor(Color.parseColor(team == 0 ? INACTIVE_COLOR : RIGHT_COLOR));
            if(switchListener != null) {
                switchListener.onTeamSwitched(TeamPickerView.this, team);
            }
        }
    }

    public TeamPickerView(Context context) {
        super(context);
        initOptions();
    }

    public TeamPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOptions();
    }

    public TeamPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOptions();
    }

    private static final String LEFT_COLOR = "#1c9ae4";
    private static final String RIGHT_COLOR = "#1c9ae4";
    private static final String INACTIVE_COLOR = "#888888";
    /**
     * Field initializers run right after the superclass constructor returns and before
     * initOptions, so both labels get this non-null listener.
     */
    public TeamClickListener clickListener = new TeamClickListener();
    public int team = 0;
    public OnTeamSwitchedListener switchListener;


    public final void initOptions() {
        this.setOrientation(HORIZONTAL);
        addTeamOption(0);
        addTeamOption(1);
    }

    public final void addTeamOption(int type) {
        // Both labels use weight 1, so they split the width evenly.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        TextView tv = new TextView(getContext());

        int id = type == 0 ? R.id.team_picker_one : R.id.team_picker_two;
        tv.setId(id);
        tv.setGravity(Gravity.CENTER);
        String text = type == 0 ? "One" : "Two";
        tv.setText(text);
        tv.setOnClickListener(this.clickListener);
        tv.setSingleLine();
        tv.setPadding(10, 10, 10, 10);
        tv.setTextColor(Color.parseColor(type == 0 ? LEFT_COLOR : INACTIVE_COLOR));

        addView(tv, params);
    }

    public int getTeam() {
        return this.team;
    }

    public void setTeam(int team) {
        // Values above 1 and the current team are ignored. Unlike a tap, a change made here does
        // not call the switch listener.
        if(team > 1 || this.team == team) {
            return;
        }

        this.team = team;

        TextView one = (TextView) findViewById(R.id.team_picker_one);
        one.setTextColor(Color.parseColor(this.team == 0 ? LEFT_COLOR : INACTIVE_COLOR));
        TextView two = (TextView) findViewById(R.id.team_picker_two);
        two.setTextColor(Color.parseColor(this.team == 0 ? INACTIVE_COLOR : RIGHT_COLOR));
    }

    @Override
    public boolean performClick() {
        // A programmatic click on the whole picker goes through the same listener with this view,
        // whose id matches neither label, so it flips the team.
        if(this.clickListener != null) {
            this.clickListener.onClick(this);
            return true;
        }

        return super.performClick();
    }

    public void setOnTeamSwitchedListener(OnTeamSwitchedListener listener) {
        this.switchListener = listener;
    }
}
