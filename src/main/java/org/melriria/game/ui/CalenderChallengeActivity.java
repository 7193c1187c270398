/*
 * Lets the user pick one date on a calendar, no earlier than a start date, and returns it to the
 * caller as an activity result. The caller passes "header" as the title and "starts" as an
 * MM/dd/yyyy string. onCreate parses that string into mCalendar and sets it as the calendar's
 * minimum date. onDateSelected formats the chosen day under "selected", sets RESULT_OK and
 * finishes with a slide-down animation. The home button finishes with the same animation but sets
 * no result.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.melriria.game.R;

import unnamed.AppUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import unnamed.Logger4;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

public class CalenderChallengeActivity extends DataDroidActivity implements OnDateSelectedListener
{
    public static final String TAG = AppUtils.getClassName(CalenderChallengeActivity.class);
    /**
     * One pattern is used both to read the incoming "starts" extra and to write the outgoing
     * "selected" extra, so the caller sends and receives dates in the same form.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Starts as the current moment and keeps that value if parsing fails, so the minimum date then
     * falls back to now.
     */
    public Calendar mCalendar = Calendar.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitleColor(toolbar);
        MaterialCalendarView materialCalendarView = findViewById(R.id.calendarCard);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setupToolbar();
        }
        setTitle(getIntent().getStringExtra("header"));

        try
        {
            // A missing extra, or text that does not match the pattern, throws here; the catch
            // logs it and leaves mCalendar unchanged.
            mCalendar.setTime(dateFormat.parse(getIntent().getStringExtra("starts")));
        }
        catch (Exception e)
        {
            Logger4.logError(TAG, "Handled - onCreate:" + e, e);
        }
        // Debug messages are built but never logged.
        new StringBuilder().append("Start - day of the year:").append(mCalendar.get(Calendar.DAY_OF_YEAR));
        new StringBuilder().append("Start - month:").append(mCalendar.get(Calendar.MONTH));

        // Selections are delivered to this activity's onDateSelected.
        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // Days before mCalendar become unselectable; commit is what applies the edited state to
        // the widget.
        materialCalendarView.state().edit().setMinimumDate(mCalendar).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // No setResult has been called on this path, so the caller receives
                // RESULT_CANCELED and no "selected" extra.
                finish();
                overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public String getScreenName()
    {
        return TAG;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected)
    {
        Intent chosenDate = new Intent();
        // Formatting with the shared pattern lets the caller parse the result the same way it
        // built "starts".
        chosenDate.putExtra("selected", dateFormat.format(date.getDate().getTime()));
        setResult(Activity.RESULT_OK, chosenDate);
        // The screen closes on the first selection event it receives.
        finish();
        overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
    }
}
