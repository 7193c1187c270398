/*
 * Shows one golf statistic category as a line chart plus average, best and last-ten figures. The
 * category is chosen by the integer option in the fragment arguments, and the round data comes
 * from the host StatsSeriesActivity. Once the view exists, onViewCreated starts a StatsLoadTask
 * whose calculateStats fills the fragment's value arrays and display strings; onStatsLoaded then
 * reveals the chart and calls populateCategory. populateCategory dispatches to a populate method
 * per category, which sends either the full series or the last-ten series to the chart and writes
 * the matching text and unit labels. The last-ten and all-rounds buttons flip last10Selected and
 * repopulate, and each populate method returns early once the fragment is no longer attached.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.UserStatsLoadAsync;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.RoundOverAllStats;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.ui.StatsSeriesActivity;
import org.melriria.game.views.FontTextView;
import org.melriria.game.views.LineChartView;

public class StatsChartFragment extends TrackedScreenFragment {
    /**
     * Used both as the screen name returned by getScreenName and as the tag passed to the logger
     * and to the background task.
     */
    public static final String TAG = AppUtils.getClassName(StatsChartFragment.class);
    
    /**
     * View references are assigned in bindViews from onViewCreated and stay null until then, so
     * the populate methods and onResume need the view to exist first.
     */
    public FontTextView averageValueView;
    public FontTextView bestValueView;
    public FontTextView last10ValueView;
    public TextView roundsCountView;
    public FontTextView averageLabelView;
    public FontTextView averageUnitView;
    public FontTextView bestUnitView;
    public FontTextView last10UnitView;
    public LinearLayout bottomStatsLayout;
    public LineChartView chartView;
    public Button last10Button;
    public Button lastAllButton;
    
    /**
     * Category index read from the arguments in onCreate; populateCategory handles 0 to 6 and does
     * nothing for any other value.
     */
    public int option;
    
    /**
     * Display strings for the average, best and last-ten panels, all written by calculateStats.
     * The averages and last-ten values start empty, so their labels show blank text until a load
     * finishes, while most best values start at "0".
     */
    public String averageScore = "";
    public String averageFairwayAccuracy = "";
    public String averageGreenInRegulation = "";
    public String averageScrambling = "";
    public String averagePutts = "";
    public String averageOverUnder = "";
    public String averageLongestDrive = "";
    
    public String bestScore = "0";
    public String last10Putts = "";
    public String bestLongestDrive = "0";
    public String bestFairwayAccuracy = "0";
    public String bestGreenInRegulation = "0";
    public String bestScrambling = "0";
    public String bestPutts = "0.0";
    public String bestOverUnder = "0";
    
    public String last10Score = "";
    public String last10LongestDrive = "";
    public String last10FairwayAccuracy = "";
    public String last10GreenInRegulation = "";
    public String last10Scrambling = "";
    public String last10OverUnder = "";
    
    /**
     * Per-category chart series. Each full series has one slot per round plus a leading slot that
     * repeats the first round, so its length minus one equals the round count. Each last-ten
     * series has eleven slots laid out the same way, or is the very same array as the full series
     * when there are fewer than ten rounds.
     */
    public float[] scoreValues;
    public float[] scoreLast10Values;
    public float[] longestDriveValues;
    public float[] longestDriveLast10Values;
    public float[] overUnderValues;
    public float[] overUnderLast10Values;
    public float[] scramblingValues;
    public float[] scramblingLast10Values;
    public float[] fairwayAccuracyValues;
    public float[] fairwayLast10Values;
    public float[] greenInRegulationValues;
    public float[] greenLast10Values;
    public float[] puttsValues;
    public float[] puttsLast10Values;
    
    /**
     * True while the last-ten range is chosen; it matches the initial pressed state set in
     * bindViews and picks which series each populate method sends to the chart.
     */
    public boolean last10Selected = true;
    
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    public StatsLoadTask loadTask;

    /**
     * Puts option in the arguments bundle rather than only a field, so the value is available
     * again in onCreate when the system recreates the fragment from its arguments.
     */
    public static StatsChartFragment newInstance(int option) {
        StatsChartFragment f = new StatsChartFragment();
        
        Bundle bundle = new Bundle();
        bundle.putInt("option", option);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public String getScreenName() {
        return TAG;
    }
    
    /**
     * Each branch fills the labels first and then refreshes the chart so it redraws with the data
     * and symbol just set. The codes map to 0 average score, 1 over/under, 2 putts per hole, 3
     * longest drive, 4 drive accuracy, 5 greens in regulation and 6 scrambling. Callers pass
     * option, so this runs both after a load and on every button touch.
     */
    public void populateCategory(int category) {

        new StringBuilder().append("bannerBottomPopulate: ").append(category);

        switch(category) {
            case 0:
                populateAverageScore();
                chartView.refresh();
                break;
                
            case 1:
                populateOverUnder();
                chartView.refresh();
                break;
                
            case 2:
                populatePuttsPerHole();
                chartView.refresh();
                break;
                
            case 3:
                populateLongestDrive();
                chartView.refresh();
                break;
                
            case 4:
                populateDriveAccuracy();
                chartView.refresh();
                break;
            case 5:
                populateGreenInRegulation();
                chartView.refresh();
                break;
            case 6:
                populateScrambling();
                chartView.refresh();
                break;
        }
    }

    /**
     * Shows greens in regulation with percent units. With data, the chart gets the last-ten or
     * full series. The toggle buttons stay usable only with at least ten rounds; otherwise both
     * are hidden and the round count text is shown. The labels are written even when no series has
     * been loaded, using whatever the strings hold.
     */
    public final void populateGreenInRegulation() {

        // The fragment can be detached by the time a load completes or a touch arrives, and
        // getResources needs an attached fragment, so nothing is touched then.
        if(getActivity() == null || !isAdded()) {
            return;
        }
        
        if(greenInRegulationValues != null && greenInRegulationValues.length != 0) {
            // there is only one dataset in this line chart
            chartView.setChartData(last10Selected ? greenLast10Values : greenInRegulationValues);
            chartView.setSymbol("%");
        }
                        
        // Example: 12 rounds give a series of length 13, so 13 - 1 = 12 passes and the all button
        // reads the All string, 12 and the rounds string; 9 rounds give length 10 and hide both
        // buttons.
        if(greenInRegulationValues != null && greenInRegulationValues.length - 1 >= 10){
            last10Button.setText(getResources().getString(R.string.lastTenScore));
            String allTxt = getResources().getString(R.string.All) + " " + (greenInRegulationValues.length - 1) + " " + getResources().getString(R.string.roundssmall);
            lastAllButton.setText(allTxt);
        } else {
            last10Button.setVisibility(View.GONE);
            lastAllButton.setVisibility(View.GONE);
            roundsCountView.setVisibility(View.VISIBLE);
        }
        
        averageLabelView.setText(getResources().getString(R.string.avgGreenInRegulation));
        averageUnitView.setText("%");
        bestUnitView.setText("%");
        last10UnitView.setText("%");
        averageValueView.setText(averageGreenInRegulation);
        bestValueView.setText(bestGreenInRegulation);
        last10ValueView.setText(last10GreenInRegulation);
    }
    
    /**
     * Shows over/under with no unit text. Unlike the other populate methods, every label update
     * sits inside the null check, so before data is loaded this method leaves the panel as it was.
     */
    public final void populateOverUnder() {

        if(getActivity() == null || !isAdded()) {
            return;
        }
        
        if(overUnderValues != null) {
            // there is only one dataset in this line chart
            chartView.setChartData(last10Selected ? overUnderLast10Values : overUnderValues);
            chartView.setSymbol("+");

            if((overUnderValues.length - 1) >= 10){
                last10Button.setText(getString(R.string.lastTenScore));
                String allTxt = getString(R.string.All) + " " + (overUnderValues.length - 1) + " " + getString(R.string.roundssmall);
                lastAllButton.setText(allTxt);
            } else {
                last10Button.setVisibility(View.GONE);
                lastAllButton.setVisibility(View.GONE);
                roundsCountView.setVisibility(View.VISIBLE);
            }
            
            averageLabelView.setText(getString(R.string.avgOverUnder));
            averageValueView.setText(averageOverUnder);
            averageUnitView.setText("");
            bestUnitView.setText("");
            last10UnitView.setText("");
            bestValueView.setText(bestOverUnder);
            last10ValueView.setText(last10OverUnder);
        }
    }
    
    /**
     * Same layout as greens in regulation, but for scrambling, with percent units on all three
     * values.
     */
    public final void populateScrambling() {

        if(getActivity() == null || !isAdded()) {
            return;
        }
        
        if(scramblingValues != null && scramblingValues.length != 0){
            // there is only one dataset in this line chart
            chartView.setChartData(last10Selected ? scramblingLast10Values :  scramblingValues);
            chartView.setSymbol("%");
        }
                        
        if(scramblingValues != null && (scramblingValues.length - 1) >= 10){
            last10Button.setText(getString(R.string.lastTenScore));
            String allTxt = getString(R.string.All) + " " + (scramblingValues.length - 1) + " " + getString(R.string.roundssmall);
            lastAllButton.setText(allTxt);
        } else {
            last10Button.setVisibility(View.GONE);
            lastAllButton.setVisibility(View.GONE);
            roundsCountView.setVisibility(View.VISIBLE);
        }
        
        averageLabelView.setText(getResources().getString(R.string.avgScrambling));
        averageUnitView.setText("%");
        bestUnitView.setText("%");
        last10UnitView.setText("%");
        averageValueView.setText(averageScrambling);
        bestValueView.setText(bestScrambling);
        last10ValueView.setText(last10Scrambling);
    }
    
    /**
     * Shows average score with blank units. The whole body is in a try block, so an exception from
     * the views or resources is logged and the remaining labels keep their previous text.
     */
    public final void populateAverageScore() {

        if(getActivity() == null || !isAdded()) {
            return;
        }
        try {
            if(scoreValues != null) {
                // there is only one dataset in this line chart
                chartView.setChartData(last10Selected ? scoreLast10Values : scoreValues);
                // The symbol string is passed to the chart as given; how it is drawn is up to
                // LineChartView.
                chartView.setSymbol("A");
            }
                            
            if(scoreValues != null && (scoreValues.length - 1) >= 10){
                last10Button.setText(getResources().getString(R.string.lastTenScore));
                String allTxt = getResources().getString(R.string.All) + " " + (scoreValues.length - 1) + " " + getResources().getString(R.string.roundssmall);
                lastAllButton.setText(allTxt);
            } else {
                last10Button.setVisibility(View.GONE);
                lastAllButton.setVisibility(View.GONE);
                roundsCountView.setVisibility(View.VISIBLE);

            }
            
            averageLabelView.setText(getResources().getString(R.string.avgScore));
            averageUnitView.setText("");
            bestUnitView.setText("");
            last10UnitView.setText("");
            averageValueView.setText(averageScore);
            bestValueView.setText(bestScore);
            last10ValueView.setText(last10Score);
            
        } catch(Exception e) {
            Logger4.error(TAG, "Handled - " + "setAverageScoreData:" + e, e);
        }
    }
    
    /**
     * Shows putts per hole with blank units. puttsValues is read without a null check, so when no
     * load has run the length read throws, the catch logs it, and no label is changed.
     */
    public final void populatePuttsPerHole() {

        if(getActivity() == null || !isAdded()) {
            return;
        }
        
        try {
            if(puttsValues.length != 0){
                // there is only one dataset in this line chart
                chartView.setChartData(last10Selected ? puttsLast10Values : puttsValues);
                chartView.setSymbol("P");
            }
                            
            if((puttsValues.length - 1) >= 10){
                last10Button.setText(getResources().getString(R.string.lastTenScore));
                String allTxt = getResources().getString(R.string.All) + " " + (puttsValues.length - 1) + " " + getResources().getString(R.string.roundssmall);
                lastAllButton.setText(allTxt);
            } else {
                last10Button.setVisibility(View.GONE);
                lastAllButton.setVisibility(View.GONE);
                roundsCountView.setVisibility(View.VISIBLE);
            }
            
            averageLabelView.setText(getResources().getString(R.string.avgPuttsPerHole));
            averageUnitView.setText("");
            bestUnitView.setText("");
            last10UnitView.setText("");
            averageValueView.setText(averagePutts);
            bestValueView.setText(bestPutts);
            last10ValueView.setText(last10Putts);
            
        } catch(Exception e) {
            Logger4.error(TAG, "Handled - " + "setPuttPerHole:" + e, e);
        }
    }
    
    /**
     * Shows fairway accuracy with percent units. As with putts, a null series makes the first
     * length read throw; the exception is logged at warning level and nothing is shown.
     */
    public final void populateDriveAccuracy() {

        if(getActivity() == null || !isAdded()) {
            return;
        }
        
        try {
            if(fairwayAccuracyValues.length != 0){
                // there is only one dataset in this line chart
                chartView.setChartData(last10Selected ? fairwayLast10Values : fairwayAccuracyValues);
                chartView.setSymbol("%");
            }
                            
            if((fairwayAccuracyValues.length - 1) >= 10){
                last10Button.setText(getString(R.string.lastTenScore));
                String allTxt = getString(R.string.All) + " " + (fairwayAccuracyValues.length - 1) + " " + getString(R.string.roundssmall);
                lastAllButton.setText(allTxt);
            } else {
                last10Button.setVisibility(View.GONE);
                lastAllButton.setVisibility(View.GONE);
                roundsCountView.setVisibility(View.VISIBLE);

            }
            
            averageLabelView.setText(getString(R.string.avgFairwayAcc));
            averageUnitView.setText("%");
            bestUnitView.setText("%");
            last10UnitView.setText("%");
            averageValueView.setText(averageFairwayAccuracy);
            bestValueView.setText(bestFairwayAccuracy);
            last10ValueView.setText(last10FairwayAccuracy);
            
        } catch(Exception e) {
            Logger4.warning(TAG, "Handled - " + "setDriveAccuracy:" + e, e);
        }

    }
    
    /**
     * Shows longest drive in the distance unit from the cached settings. The chart series were
     * already converted to yards and rounded in calculateStats when the unit is not metres. The
     * text values are instead passed through UnitUtils.formatMetresAsYards here at display time.
     */
    public final void populateLongestDrive() {

        if(getActivity() == null || !isAdded()) {
            return;
        }
        
        // Read once and used for both the chart symbol and the unit labels, so within one call
        // they follow the same setting.
        SettingsValue settings = ObjectCache.loadSettings();
        
        if(longestDriveValues != null && longestDriveValues.length != 0){
            // there is only one dataset in this line chart
            chartView.setChartData(last10Selected ? longestDriveLast10Values : longestDriveValues);
            
            if((settings.getDistance_uom().equals(Enums.GolfUnits.METER))){
                chartView.setSymbol("M");
            } else {
                chartView.setSymbol("Y");
            }
        }
                        
        if(longestDriveValues != null && (longestDriveValues.length - 1) >= 10){
            last10Button.setText(getResources().getString(R.string.lastTenScore));
            String allTxt = getResources().getString(R.string.All) + " " + (longestDriveValues.length - 1) + " " + getResources().getString(R.string.roundssmall);
            lastAllButton.setText(allTxt);
        } else {
            last10Button.setVisibility(View.GONE);
            lastAllButton.setVisibility(View.GONE);
            roundsCountView.setVisibility(View.VISIBLE);
        }
        
        averageLabelView.setText(getResources().getString(R.string.avgLongestDriveDistance));
        
        if((settings.getDistance_uom().equals(Enums.GolfUnits.METER))){
            averageUnitView.setText("M");
            bestUnitView.setText("M");
            last10UnitView.setText("M");
            averageValueView.setText(averageLongestDrive);
            bestValueView.setText(bestLongestDrive);
            last10ValueView.setText(last10LongestDrive);
        } else {
            averageUnitView.setText("YDS");
            bestUnitView.setText("YDS");
            last10UnitView.setText("YDS");
            averageValueView.setText(UnitUtils.formatMetresAsYards(averageLongestDrive));
            bestValueView.setText(UnitUtils.formatMetresAsYards(bestLongestDrive));
            last10ValueView.setText(UnitUtils.formatMetresAsYards(last10LongestDrive));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Retaining the instance keeps the computed arrays and strings across configuration
        // changes, while the view is still created again and onViewCreated runs again with it.
        setRetainInstance(true);
                
        Bundle args = getArguments();
        
        if (args != null) {
            // Without arguments option stays 0, which populateCategory maps to average score.
            option = args.getInt("option");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_game_stats, container, false); 
    }
    
    /**
     * Cancelling here stops a load started in onViewCreated while the fragment is being destroyed;
     * onStatsLoaded separately checks that the fragment is still added.
     */
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        
        if(loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Refreshes the chart and sets the pressed look of the two buttons from last10Selected, so the
     * pair shows the currently selected range on returning to the screen.
     */
    @Override
    public void onResume() {
        
        super.onResume();
        
        chartView.refresh();
        last10Button.setPressed(last10Selected);
        lastAllButton.setPressed(!last10Selected);
        
    }

    /**
     * Binding, listeners and fonts come before the load is started because onStatsLoaded and the
     * populate methods use these views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
        
        bindViews(view);
        bindClickListeners();
        applyFonts();

        // The host must be a StatsSeriesActivity; the cast throws for any other activity.
        StatsSeriesActivity activity = (StatsSeriesActivity)getActivity();
        UserStatsLoadAsync.UserStatsResult userStatsResult = activity.getSeriesData();

        // With no result or no rounds no task runs, so the chart, buttons and labels keep their
        // layout defaults.
        if (userStatsResult != null && ! userStatsResult.rounds.isEmpty()) {
            loadTask = new StatsLoadTask();
            loadTask.execute(new UserStatsLoadAsync.UserStatsResult[]{userStatsResult});
        }
    }

    /**
     * Sets the bold face on the three value views and their unit views; the label and round-count
     * views keep their layout fonts.
     */
    public final void applyFonts() {
        averageValueView.setFont(FontTextView.FontType.GIBSON_BOLD);
        bestValueView.setFont(FontTextView.FontType.GIBSON_BOLD);
        last10ValueView.setFont(FontTextView.FontType.GIBSON_BOLD);
        averageUnitView.setFont(FontTextView.FontType.GIBSON_BOLD);
        bestUnitView.setFont(FontTextView.FontType.GIBSON_BOLD);
        last10UnitView.setFont(FontTextView.FontType.GIBSON_BOLD);
    }
    
    /**
     * Each id must exist in the me_game_stats layout with a matching view type, or the cast or a
     * later call on the view fails.
     */
    public final void bindViews(View parent) {
        roundsCountView = (TextView)parent.findViewById(R.id.txtRounds);
        averageLabelView =  (FontTextView)parent.findViewById(R.id.txtAverageLabel);
        averageValueView =  (FontTextView)parent.findViewById(R.id.txtAverageValue);
        bestValueView =  (FontTextView)parent.findViewById(R.id.txtBestValue);
        last10ValueView =  (FontTextView)parent.findViewById(R.id.txtLast10Value);
        averageUnitView =  (FontTextView)parent.findViewById(R.id.txtAverageValueUnit);
        bestUnitView =  (FontTextView)parent.findViewById(R.id.txtBestValueUnit);
        last10UnitView =  (FontTextView)parent.findViewById(R.id.txtLast10Unit);
        bottomStatsLayout = (LinearLayout)parent.findViewById(R.id.llbottomStats);
        chartView = (LineChartView)parent.findViewById(R.id.linechart);
        last10Button = (Button)parent.findViewById(R.id.btnLast10);
        lastAllButton = (Button)parent.findViewById(R.id.btnLastAll);

        // Matches the default last10Selected value so the toggle starts on the last-ten range.
        last10Button.setPressed(true);
    }
    
    /**
     * Only last10Button gets a click listener; lastAllButton reacts through its touch listener
     * alone.
     */
    public final void bindClickListeners() {
        last10Button.setOnClickListener(view -> onLast10Click(view));
        // Touch listeners run for each motion event of a gesture, down, move and up alike, so one
        // tap repopulates the category several times. Returning true consumes the events, so the
        // button's own touch handling and its click listener are not reached through touch.
        last10Button.setOnTouchListener((view, motionEvent) -> onLast10Touch(view, motionEvent));
        lastAllButton.setOnTouchListener((view, motionEvent) -> onLastAllTouch(view, motionEvent));
    }

    /**
     * Reached when a click is performed without going through the consumed touch path, for example
     * through performClick; it selects the last-ten range without changing the pressed states.
     */
    private void onLast10Click(View view) {
        last10Selected = true;
        populateCategory(option);
    }

    /**
     * Sets both pressed states by hand, since the consumed touch events never reach the button's
     * own pressed handling.
     */
    private boolean onLast10Touch(View view, MotionEvent motionEvent) {
        last10Button.setPressed(true);
        lastAllButton.setPressed(false);
        last10Selected = true;        
        populateCategory(option);
        return true;
    }
    
    /**
     * Mirror of onLast10Touch for the all-rounds range: it marks this button pressed, clears the
     * other and redraws with the full series.
     */
    private boolean onLastAllTouch(View view, MotionEvent motionEvent) {
        lastAllButton.setPressed(true);
        last10Button.setPressed(false);
        last10Selected = false;        
        populateCategory(option);
        return true;
    }
    
    /**
     * doInBackground calls calculateStats with the array passed to execute, and onPostExecute
     * hands the returned Boolean to onStatsLoaded. As an inner class it writes straight into the
     * fragment's fields, which the populate methods read afterwards.
     */
    public class StatsLoadTask extends BackgroundTask {

        public StatsLoadTask() {
            super(TAG);
        }

        /**
         * Only the first result is used. It builds the chart series from rounds in list order,
         * then fills the average strings from overallStats, the last-ten strings from recentStats
         * and the best strings from the first entry of items. overallStats and recentStats must
         * each hold at least one entry, since element 0 is read without a size check.
         */
        public Boolean calculateStats(UserStatsLoadAsync.UserStatsResult ... userStatsResults) {
            UserStatsLoadAsync.UserStatsResult userStatsResult = userStatsResults[0];

            // Returns false for no rounds, which makes onStatsLoaded hide the chart, the buttons
            // and the bottom stats.
            if (userStatsResult.rounds.isEmpty()) {
                return false;
            } else {
            
                // One slot per round plus the leading copy; for 5 rounds each array has 6 slots.
                scoreValues = new float[userStatsResult.rounds.size() + 1];
                overUnderValues = new float[userStatsResult.rounds.size() + 1];
                fairwayAccuracyValues = new float[userStatsResult.rounds.size() + 1];
                longestDriveValues = new float[userStatsResult.rounds.size() + 1];
                greenInRegulationValues = new float[userStatsResult.rounds.size() + 1];
                puttsValues = new float[userStatsResult.rounds.size() + 1];
                
                // Eleven slots hold the leading copy plus ten rounds; below, these arrays are
                // swapped for the full series when there are fewer than ten rounds.
                scoreLast10Values = new float[11];
                overUnderLast10Values = new float[11];
                fairwayLast10Values = new float[11];
                greenLast10Values= new float[11];
                longestDriveLast10Values= new float[11];
                puttsLast10Values = new float[11];
                
                scramblingValues = new float[userStatsResult.rounds.size() + 1];
                scramblingLast10Values = new float[11];
                
                // Starts at 0 and is incremented before use, so the nth round of the list lands at
                // index n and index 0 is left for the copy.
                int currentIndex = 0;
                
                for (RoundOverAllStats round : userStatsResult.rounds) {
                    
                    currentIndex++;

                    double normalizedUnderOver = round.normalized_under_over;
                    // Rounds half away from zero on both sides: 2.5 becomes 3 and -2.5 becomes -3,
                    // where Math.round alone would give -2 for the negative case.
                    double overUnder = normalizedUnderOver >= 0 ? 
                                        Math.round( normalizedUnderOver ) : 
                                        Math.round(Math.abs(normalizedUnderOver))* -1L;               

                    // Formatting with Locale.US keeps a dot as the decimal separator so
                    // Double.valueOf can parse it back; 87.46 becomes "87.5" and then 87.5.
                    double score = Double.valueOf(String.format(Locale.US,"%.1f", round.score));
                    double putts = 0;
                    
                    try {
                        // Stores putts per hole times ten, rounded; 36 putts over 18 holes give
                        // 20. Any exception here leaves putts at 0 for this round.
                        putts = Math.round((round.total_putt_attempt/round.total_holes) * 10.0);
                    } catch (Exception e) {
                    }
                    
                    double longestDrive = 0;
                    
                    // The unit is read from the cached settings for every round. In metres the
                    // distance is kept as is; otherwise it is converted to yards and rounded. An
                    // exception leaves it at 0.
                    try {
                        if (ObjectCache.loadSettings().getDistance_uom() == Enums.GolfUnits.METER) {
                            longestDrive = round.longest_drive_distance;
                        } else {
                            longestDrive = Math.round(UnitUtils.metresToYards(round.longest_drive_distance));
                        }
                    } catch (Exception e) {
                    }
                                                
                    // index 0 repeats the first round's values
                    if(currentIndex == 1) {
                        scoreValues[currentIndex - 1] = (float)score;
                        overUnderValues[currentIndex - 1] = (float)overUnder;
                        longestDriveValues[currentIndex - 1] = (float)longestDrive;
                        greenInRegulationValues[currentIndex - 1] = round.green_hit_in_regulation;
                        puttsValues[currentIndex - 1] = (float)putts;
                        fairwayAccuracyValues[currentIndex - 1] = round.fairway_accuracy;
                        scramblingValues[currentIndex - 1] = round.scrambling;
                    }
                    
                    // The greens, fairway and scrambling values are copied straight from the
                    // round, while score, over/under, putts and drive use the values computed
                    // above.
                    scoreValues[currentIndex] = (float)score;
                    overUnderValues[currentIndex] = (float)overUnder;
                    longestDriveValues[currentIndex] = (float)longestDrive;
                    greenInRegulationValues[currentIndex] = round.green_hit_in_regulation;
                    puttsValues[currentIndex] = (float)putts;
                    fairwayAccuracyValues[currentIndex] = round.fairway_accuracy;
                    scramblingValues[currentIndex] = round.scrambling;

                    // Each best check parses the current best string back into a number. A parse
                    // failure is logged as a warning and skips only that statistic for this round.
                    try {
                        if(score < Double.valueOf(bestScore)) {
                            bestScore = String.valueOf(score);
                        }
                    }          
                    catch (Exception e) {
                        Logger4.warning(TAG, "Handled - " + "calculateStats:" + e, e);
                    }
         
                    try {
                        if(round.fairway_accuracy > Long.valueOf(bestFairwayAccuracy)) {
                            bestFairwayAccuracy = String.valueOf(round.fairway_accuracy);
                        }
                    }          
                    catch (Exception e) {
                        Logger4.warning(TAG, "Handled - " + "calculateStats:" + e, e);
                    }

                    try {
                        if(round.green_hit_in_regulation > Long.valueOf(bestGreenInRegulation)) {
                            bestGreenInRegulation = String.valueOf(round.green_hit_in_regulation);
                        }
                    }          
                    catch (Exception e) {
                        Logger4.warning(TAG, "Handled - " + "calculateStats:" + e, e);
                    }

                    try {
                        if(round.scrambling > Long.valueOf(bestScrambling)) {
                            bestScrambling = String.valueOf(round.scrambling);
                        }
                    }          
                    catch (Exception e) {
                        Logger4.warning(TAG, "Handled - " + "calculateStats:" + e, e);
                    }

                    try {
                        if(longestDrive > Double.valueOf(bestLongestDrive)) {
                            bestLongestDrive = String.valueOf(longestDrive);
                        }                        
                    }          
                    catch (Exception e) {
                        Logger4.warning(TAG, "Handled - " + "calculateStats:" + e, e);
                    }

                    // Converts the tenths-scaled putts back to putts per hole, e.g. 20 becomes
                    // 2.0, before comparing with bestPutts.
                    double bestPutt = putts/10;
                    
                    try {
                        if(bestPutt > Double.valueOf(bestPutts)) {
                            bestPutts = String.valueOf(putts);
                            DecimalFormat df = new DecimalFormat("#.##");
                            // The "#.##" pattern keeps at most two decimals before the value is
                            // turned back into a string, so 1.9 stays "1.9".
                            bestPutts = String.valueOf(Double.parseDouble(df.format(bestPutt)));
                        }                        
                    }          
                    catch (Exception e) {
                        Logger4.warning(TAG, "Handled - " + "calculateStats:" + e, e);
                    }
                }
                
                // keep the last ten values; index 0 repeats the first of them
                if(scoreValues.length > 10){
                    // Example: 12 rounds give length 13 and count 3, so indices 3 to 12 fill slots
                    // 1 to 10 and slot 0 repeats index 3. Exactly ten rounds give length 11 and
                    // count 1, taking every round.
                    int count = scoreValues.length - 10;
                    int arrayCount = 0;
                    
                    // arrayCount is 0 only on the first pass, which writes slot 0 and then slot 1
                    // with the same value.
                    for(int i = count; i <= scoreValues.length - 1; i++) {
                        if(arrayCount == 0) {
                            scoreLast10Values[arrayCount] = scoreValues[i];
                        }
                        arrayCount++;
                        scoreLast10Values[arrayCount] = scoreValues[i];
                    }
                }else{
                    // Shares the full array rather than copying it, so both ranges draw the same
                    // series when there are fewer than ten rounds.
                    scoreLast10Values = scoreValues;
                }
                
                // The same last-ten slicing repeats below for over/under, longest drive, greens in
                // regulation, putts, fairway accuracy and scrambling.
                if(overUnderValues.length > 10){
                    int count = overUnderValues.length - 10;
                    int arrayCount = 0;
                    
                    for(int i = count; i <= overUnderValues.length - 1; i++) {
                        if(arrayCount == 0) {
                            overUnderLast10Values[arrayCount] = overUnderValues[i];
                        }
                        arrayCount++;
                        overUnderLast10Values[arrayCount] = overUnderValues[i];
                    }
                }else{
                    overUnderLast10Values = overUnderValues;
                }
                
                if(longestDriveValues.length > 10){
                    int count = longestDriveValues.length - 10;
                    int arrayCount = 0;
                    
                    for(int i = count; i <= longestDriveValues.length - 1; i++) {
                        if(arrayCount == 0) {
                            longestDriveLast10Values[arrayCount] = longestDriveValues[i];
                        }
                        arrayCount++;
                        longestDriveLast10Values[arrayCount] = longestDriveValues[i];
                    }
                }else{
                    longestDriveLast10Values = longestDriveValues;
                }
                
                if(greenInRegulationValues.length > 10){
                    int count = greenInRegulationValues.length - 10;
                    int arrayCount = 0;
                    
                    for(int i = count; i <= greenInRegulationValues.length - 1; i++) {
                        if(arrayCount == 0) {
                            greenLast10Values[arrayCount] = greenInRegulationValues[i];
                        }
                        arrayCount++;
                        greenLast10Values[arrayCount] = greenInRegulationValues[i];
                    }
                }else{
                    greenLast10Values = greenInRegulationValues;
                }
                
                if(puttsValues.length > 10){
                    int count = puttsValues.length - 10;
                    int arrayCount = 0;
                    
                    for(int i = count; i <= puttsValues.length - 1; i++) {
                        if(arrayCount == 0) {
                            puttsLast10Values[arrayCount] = puttsValues[i];
                        }
                        arrayCount++;
                        puttsLast10Values[arrayCount] = puttsValues[i];
                    }
                }else{
                    puttsLast10Values = puttsValues;
                }
                
                if(fairwayAccuracyValues.length > 10){
                    int count = fairwayAccuracyValues.length - 10;
                    int arrayCount = 0;
                    
                    for(int i = count; i <= fairwayAccuracyValues.length - 1; i++) {
                        if(arrayCount == 0) {
                            fairwayLast10Values[arrayCount] = fairwayAccuracyValues[i];
                        }
                        arrayCount++;
                        fairwayLast10Values[arrayCount] = fairwayAccuracyValues[i];
                    }
                }else{
                    fairwayLast10Values = fairwayAccuracyValues;
                }
                
                if(scramblingValues.length > 10){
                    int count = scramblingValues.length - 10;
                    int arrayCount = 0;
                    
                    for(int i = count; i <= scramblingValues.length - 1; i++) {
                        if(arrayCount == 0) {
                            scramblingLast10Values[arrayCount] = scramblingValues[i];
                        }
                        arrayCount++;
                        scramblingLast10Values[arrayCount] = scramblingValues[i];
                    }
                }else{
                    scramblingLast10Values = scramblingValues;
                }
                
                // Scales the over/under to an 18-hole round: score 50 against par 36 over 9 holes
                // gives 14 / 9 * 18 = 28.
                double overUnder = (((double)userStatsResult.overallStats.get(0).score - userStatsResult.overallStats.get(0).par)/userStatsResult.overallStats.get(0).total_holes) * 18;
                // Adds the scaled over/under to 72, so the example above gives an average score of
                // 100.0.
                double score = 72 + overUnder;

                averageOverUnder = String.valueOf(Math.round(overUnder));

                // Positive and zero values get a plus sign; a value of -0.4 rounds to 0, becomes
                // "+0", and is then shown as the uppercased even string.
                if(!averageOverUnder.contains("-")) {
                    averageOverUnder = "+" + averageOverUnder;
                }
                
                if(averageOverUnder.equals("+0")) {
                    // getString runs from the load task here, so the fragment must be attached
                    // when this line is reached.
                    averageOverUnder = getString(R.string.even).toUpperCase();
                }

                // Locale.US keeps a dot separator in the displayed average whatever the device
                // locale.
                averageScore = String.format(Locale.US,"%.1f", score);            
                // Percentages and distances are rounded to whole numbers for display.
                averageGreenInRegulation = "" + Math.round(userStatsResult.overallStats.get(0).green_hit_in_regulation);
                averagePutts = String.format(Locale.US, "%.1f", userStatsResult.overallStats.get(0).putts_per_hole);
                averageScrambling = "" + Math.round(userStatsResult.overallStats.get(0).scrambling);
                averageFairwayAccuracy = "" + Math.round(userStatsResult.overallStats.get(0).fairway_accuracy);
                averageLongestDrive = "" + Math.round(userStatsResult.overallStats.get(0).longest_drive_distance);

                // Same 18-hole scaling and 72 base as above, applied to recentStats for the
                // last-ten panel.
                double overUnder10 = (((double)userStatsResult.recentStats.get(0).score - userStatsResult.recentStats.get(0).par)/userStatsResult.recentStats.get(0).total_holes) * 18;
                double score10 = 72 + overUnder10;

                last10OverUnder = String.valueOf(Math.round(overUnder10));

                if(!last10OverUnder.contains("-")) {
                    last10OverUnder = "+" + last10OverUnder;
                }
                
                if(last10OverUnder.equals("+0")) {
                    last10OverUnder = getString(R.string.even).toUpperCase();
                }

                last10Score = String.format(Locale.US,"%.1f", score10);        
                // Formats to two decimals before rounding to a whole number; 231.678 becomes
                // "231.68" and then 232.
                String longestDrive = String.format(Locale.US, "%.2f", userStatsResult.recentStats.get(0).longest_drive_distance);
                last10LongestDrive = "" + Math.round(Double.valueOf(longestDrive));
                last10GreenInRegulation = "" + Math.round(userStatsResult.recentStats.get(0).green_hit_in_regulation);
                // Passes through "%.1f" and parseDouble so the text has one decimal and whole
                // values still show ".0"; 1.84 becomes "1.8".
                last10Putts = "" + Double.parseDouble((String.format(Locale.US,"%.1f", userStatsResult.recentStats.get(0).putts_per_hole)));
                last10Scrambling = "" + Math.round(userStatsResult.recentStats.get(0).scrambling);
                last10FairwayAccuracy = "" + Math.round(userStatsResult.recentStats.get(0).fairway_accuracy);

                // When items is non-empty its first entry supplies the best values and replaces
                // those found in the round loop; when it is empty the loop results stay.
                String longestDriveDis = userStatsResult.items.size() > 0 ? String.format(Locale.US, "%.2f", userStatsResult.items.get(0).longest_drive_distance) : null;        
                bestLongestDrive = longestDriveDis != null ? "" + Math.round(Double.valueOf(longestDriveDis)) : bestLongestDrive;

                bestPutts = userStatsResult.items.size() > 0 ? "" + Double.parseDouble((String.format(Locale.US,"%.1f", userStatsResult.items.get(0).putts_per_hole))) : bestPutts;
                // Reset to "0" so that with no items the prefix checks below turn it into the even
                // text.
                bestOverUnder = "0";
                bestOverUnder = userStatsResult.items.size() > 0 ? "" + Math.round(userStatsResult.items.get(0).normalized_under_over) : bestOverUnder;
                
                if(!bestOverUnder.contains("-")) {
                    bestOverUnder = "+" + bestOverUnder;
                }
                
                if(bestOverUnder.equals("+0")) {
                    bestOverUnder = getString(R.string.even).toUpperCase();
                }

                // Unlike the other best values, bestScore is set unconditionally below: with no
                // items it becomes "0.0", replacing the value found in the loop.
                double bestNormalizedScore = userStatsResult.items.size() > 0 ? Double.valueOf(String.format(Locale.US, "%.2f",userStatsResult.items.get(0).normalized_score)) : 0;

                bestScore = String.format(Locale.US, "%.1f", bestNormalizedScore);
                bestGreenInRegulation = userStatsResult.items.size() > 0 ? "" + Math.round(userStatsResult.items.get(0).green_hit_in_regulation) : bestGreenInRegulation;
                bestScrambling = userStatsResult.items.size() > 0 ? "" + Math.round(userStatsResult.items.get(0).scrambling) : bestScrambling;
                bestFairwayAccuracy = userStatsResult.items.size() > 0 ? "" + Math.round(userStatsResult.items.get(0).fairway_accuracy) : bestFairwayAccuracy;

                return true;
            }
        }

        /**
         * Calls the superclass onPostExecute, not the override below, so there is no recursion. On
         * success it shows the chart and controls before populateCategory, which may hide the
         * buttons again when there are fewer than ten rounds.
         */
        public void onStatsLoaded(Boolean result) {
            super.onPostExecute(result);

            if(StatsChartFragment.this.getActivity() == null || !StatsChartFragment.this.isAdded()) {
                return;
            }

            if (result) {
                last10Button.setVisibility(View.VISIBLE);
                lastAllButton.setVisibility(View.VISIBLE);
                chartView.setVisibility(View.VISIBLE);
                bottomStatsLayout.setVisibility(View.VISIBLE);

                populateCategory(option);
            } else {
                last10Button.setVisibility(View.GONE);
                lastAllButton.setVisibility(View.GONE);
                chartView.setVisibility(View.GONE);
                bottomStatsLayout.setVisibility(View.GONE);
            }
        }

        /**
         * params is the array passed to execute in onViewCreated; the cast fails for any other
         * array type.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return calculateStats((UserStatsLoadAsync.UserStatsResult[]) params);
        }

        /**
         * The result is the Boolean returned by calculateStats through doInBackground.
         */
        @Override
        public void onPostExecute(Object result) {
            onStatsLoaded((Boolean) result);
        }
    }
}
