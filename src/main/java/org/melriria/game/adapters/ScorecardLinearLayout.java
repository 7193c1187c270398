/*
 * Builds one scorecard column from a ScorecardItem. The column holds a hole number, three tee
 * rows, par and the user's score, inflated from a layout and filled in the constructor. A one-shot
 * pre-draw listener then sizes the rows from the column's measured height.
 */
package org.melriria.game.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.data.model.ScorecardItem;
import org.melriria.game.views.ScorecardTextView;

public class ScorecardLinearLayout extends LinearLayout {

    public TextView holeNo;
    public TextView champ;
    public TextView pro;
    public TextView gender;
    public TextView par;
    public ScorecardTextView userScorecard;

    public ScorecardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is registered before inflation but runs only at first draw, after the view
     * fields below are set.
     */
    public ScorecardLinearLayout(Context context, final ScorecardItem scorecardItem) {

        super(context);

        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removes itself so sizing happens once. Setting layout params triggers a
                        // new layout, which would otherwise run this again on every frame.
                        ScorecardLinearLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Example: a height of 570 gives a hole row of 71 (integer division by 8)
                        // and 100 for each of the five rows below (570 / 5.7). All five share one
                        // params object.
                        int divide_value_8 = getHeight() / 8;
                        LayoutParams param = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, divide_value_8);
                        holeNo.setLayoutParams(param);

                        int divide_value_52 = (int) (getHeight() / 5.7);
                        LayoutParams param2 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, divide_value_52);
                        champ.setLayoutParams(param2);
                        pro.setLayoutParams(param2);
                        gender.setLayoutParams(param2);
                        par.setLayoutParams(param2);
                        userScorecard.setLayoutParams(param2);

                        // Returning true lets this frame draw without waiting for the new sizes.
                        return true;
                    }

                });

        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.scorecardcolumn, this, true);
        holeNo = (TextView) this.findViewById(R.id.honeNoTV);
        champ = (TextView) this.findViewById(R.id.champTV);
        pro = (TextView) this.findViewById(R.id.proTV);
        gender = (TextView) this.findViewById(R.id.genderTV);
        par = (TextView) this.findViewById(R.id.parTV);
        userScorecard = (ScorecardTextView) this.findViewById(R.id.userScorecardTV);

        holeNo.setText(scorecardItem.holeno);
        // A null or "0" value shows "-"; the same rule is used for pro, gender and par.
        if (scorecardItem.champ != null && !scorecardItem.champ.equals("0")) {
            champ.setText(scorecardItem.champ);
        } else {
            champ.setText("-");
        }
        if (scorecardItem.pro != null && !scorecardItem.pro.equals("0")) {
            pro.setText(scorecardItem.pro);
        } else {
            pro.setText("-");
        }
        if (scorecardItem.gender != null && !scorecardItem.gender.equals("0")) {
            gender.setText(scorecardItem.gender);
        } else {
            gender.setText("-");
        }
        if (scorecardItem.par != null && !scorecardItem.par.equals("0")) {
            par.setText(scorecardItem.par);
        } else {
            par.setText("-");
        }
        // True only when the hole number is all digits and differs from playingHole, for example
        // "7" against 5. A non-numeric label gives false, and parseInt is never reached.
        boolean b = scorecardItem.holeno.matches("\\d+") && (scorecardItem.playingHole != Integer.parseInt(scorecardItem.holeno));
        userScorecard.setValues(scorecardItem.userScore, scorecardItem.par, b);

    }
}
