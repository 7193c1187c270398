/*
 * Shows an end-of-round summary built entirely from the launching intent's extras and returns the
 * player's two checkbox choices to the caller. onCreate binds the views, fills the score,
 * over/under, holes, course, date and chart from the extras, and wires the end-round button to
 * onClick. onClick finishes with RESULT_OK and the two flags, while the back key and the toolbar
 * up arrow both go through onBackPressed and finish with RESULT_CANCELED. Both exits play the same
 * slide-out transition.
 */
package org.melriria.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.views.GameHistoryCustomBarChart;

import unnamed.AppUtils;

public class SaveRoundActivity extends DataDroidActivity implements View.OnClickListener {

    public static final String TAG = AppUtils.getClassName(SaveRoundActivity.class);

    /**
     * Assigned in onCreate and read in onClick, so onClick depends on onCreate having bound them
     * first.
     */
    public CheckBox statsCheckBox;
    public CheckBox publicCheckBox;

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller receives RESULT_CANCELED with no data
        // intent.
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.slide_out_left, R.anim.activity_dummy);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        // The keys "stats" and "public" are what the caller must read from the returned intent.
        i.putExtra("stats", statsCheckBox.isChecked());
        i.putExtra("public", publicCheckBox.isChecked());
        setResult(RESULT_OK, i);
        overridePendingTransition(R.anim.slide_out_left, R.anim.activity_dummy);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.view_end_round);

        TextView scoreTextView = (TextView) findViewById(R.id.txt_roundmenu_score);
        TextView overUnder = (TextView) findViewById(R.id.txt_roundmenu_over_under);
        TextView holesTextView = (TextView) findViewById(R.id.txt_roundmenu_holes);
        TextView courseTextView = (TextView) findViewById(R.id.txt_roundmenu_course);
        TextView dateTextView = (TextView) findViewById(R.id.txt_roundmenu_date);
        GameHistoryCustomBarChart chart = (GameHistoryCustomBarChart) findViewById(R.id.chart_roundmenu);
        statsCheckBox = (CheckBox) findViewById(R.id.chk_roundmenu_stats);
        publicCheckBox = (CheckBox) findViewById(R.id.chk_roundmenu_public);

        // The activity is the listener, and this button is the only view registered with it.
        findViewById(R.id.btn_roundmenu_endround_two).setOnClickListener(this);

        // Requires the launching intent to carry extras.
        Bundle bundle = getIntent().getExtras();
        scoreTextView.setText(String.valueOf(bundle.getLong("score", 0)));

        long thisOverUnder = bundle.getLong("over_under", 0);

        // The sign picks the format: 0 shows the even string, 3 goes to the plus format as 3, and
        // -2 goes to the minus format still as -2, so that format receives the raw negative value.
        if (thisOverUnder == 0) {
            overUnder.setText(getString(R.string.even_parenthesis));
        } else if (thisOverUnder > 0) {
            overUnder.setText(getString(R.string.score_parenthesis_plus, thisOverUnder));
        } else {
            overUnder.setText(getString(R.string.score_parenthesis_minus, thisOverUnder));
        }

        holesTextView.setText(bundle.getString("holes"));
        courseTextView.setText(bundle.getString("course_name", ""));
        dateTextView.setText(bundle.getString("date"));

        chart.setMData(bundle.getParcelableArrayList("chart_items"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow is routed through onBackPressed so it also cancels and plays the same
        // transition.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}
