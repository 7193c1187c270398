/*
 * Shows a user's hole-score breakdown inside the SCORE tab of a parent TabHostFragment, as a pie
 * graph plus a row of percentage items. A response arrives through onResult, and
 * handleStatsResponse picks the histogram array for the current category. updateSlices then
 * reshapes the graph's slices to that array, stores it in statsData and calls refreshStats to
 * rebuild the rows. Category 0 reads putt attempts and positive categories read under/over counts.
 * Any missing key falls back to a single placeholder slice with key 99.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.PieSlice;
import org.melriria.game.ui.InsightsActivity;
import org.melriria.game.views.PieGraph;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoringFragment extends TrackedScreenFragment implements StatsRefresher.RefreshListener, TabHostFragment.TabContentListener {
    public static final String TAG = AppUtils.getClassName(ScoringFragment.class);
    public long userId;
    public PieGraph pieGraph = null;
    public LayoutInflater inflater = null;
    /**
     * Category selected in the parent's SCORE tab: 0 means putts and any value above 0 means score
     * against par. It is re-read on every response.
     */
    public int scoreType = 1;
    /**
     * Last array given to updateSlices. Null means there is no usable data, and refreshStats then
     * shows a single placeholder row.
     */
    public JSONArray statsData = null;

    /**
     * The id is stored in the fragment arguments under "user_id" so onCreate can read it back,
     * including after the fragment is recreated.
     */
    public static ScoringFragment newInstance(long userId) {
        ScoringFragment fragment = new ScoringFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for refreshStats, which inflates rows outside onCreateView. The onCreateView
        // parameter of the same name shadows this field.
        inflater = LayoutInflater.from(getActivity());
        userId = getArguments().getLong("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scoring, container, false);
        pieGraph = v.findViewById(R.id.scoring_piegraph);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial value with one slice; key 99 marks the placeholder slice
        PieSlice slice = new PieSlice();
        slice.setIsScore((scoreType > 0) ? true : false);
        slice.setKey(99);
        slice.setValue(1f);
        pieGraph.setCatSelected(scoreType);
        pieGraph.addSlice(slice);
        ((TabHostFragment) getParentFragment()).setTabListener(TabHostFragment.TabType.SCORE, this);
    }

    /**
     * Reuses existing slices by index, appends new ones when the array is longer, trims any
     * surplus, then starts the graph's value animation. For example, with 3 slices and a 2-element
     * array, slices 0 and 1 are updated and slice 2 is removed. With 3 slices and 5 elements, two
     * slices are appended and nothing is trimmed. Exceptions are logged and shown to the user, and
     * refreshStats still runs afterwards.
     */
    public final void updateSlices(JSONArray parJsonArray) {
        FragmentActivity activity = getActivity();
        // Once the fragment has no activity, nothing is stored or redrawn.
        if (activity == null) {
            return;
        }
        statsData = parJsonArray;
        try {
            ArrayList<PieSlice> slices = pieGraph.getSlices();
            int slicesCount = slices.size();
            // A null array counts as one element, so the trim loop below keeps exactly the first
            // (placeholder) slice.
            int arraySize = (parJsonArray == null) ? 1 : parJsonArray.length();
            if (parJsonArray == null) {
                PieSlice slice = slices.get(0);
                slice.setIsScore((scoreType > 0) ? true : false);
                slice.setKey(99);
                slice.setGoalValue(1f);
            } else {
                JSONObject json;
                for (int i = 0; i < parJsonArray.length(); i++) {
                    json = parJsonArray.getJSONObject(i);
                    PieSlice slice = null;
                    if (i < slicesCount) {
                        slice = slices.get(i);
                    } else {
                        slice = new PieSlice();
                        slices.add(slice);
                    }
                    slice.setIsScore((scoreType > 0) ? true : false);
                    slice.setKey(json.getInt("key"));
                    slice.setGoalValue(json.getInt("count"));
                }
            }
            slicesCount = slices.size();
            // Walks backwards so each removal leaves the lower indices still to be visited
            // unchanged. An empty array removes every slice.
            for (int i = slicesCount - 1; i >= arraySize; i--) {
                slices.remove(i);
            }
            pieGraph.setCatSelected(scoreType);
            pieGraph.startValueAnimation();
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - inflateViews:" + e, e);
            MessageType.show(getActivity(), R.string.scoring_error_parsing, MessageType.ERROR);
        }
        refreshStats();
    }

    /**
     * Reads response.stats_histogram[id].hole, taking total_putt_attempt when scoreType is 0 or
     * under_over when it is positive. A missing key, or a negative scoreType, throws an empty
     * JSONException so that one catch block falls back to updateSlices(null). Nothing happens
     * unless both the parent fragment and the activity exist.
     */
    public void handleStatsResponse(JSONObject response) {
        boolean statParsed = false;
        FragmentActivity activity = getActivity();
        if ((getParentFragment() != null) && (activity != null)) {
            try {
                // Category is read from the parent before parsing so the chosen array and the
                // labels match the current tab selection.
                scoreType = ((TabHostFragment) getParentFragment()).getSelectedCategory(TabHostFragment.TabType.SCORE);
                if (!response.has("stats_histogram")) {
                    throw new JSONException("");
                }
                JSONObject histogramArr = response.getJSONObject("stats_histogram");
                // With no signed rounds in the cached stats, the histogram of user 80 is used
                String myId = String.valueOf((ObjectCache.loadUserStats().total_signed_rounds <= 0L) ? 80L : userId);
                if (!histogramArr.has(myId)) {
                    throw new JSONException("");
                }
                JSONObject histogramObj = histogramArr.getJSONObject(myId);
                if (!histogramObj.has("hole")) {
                    throw new JSONException("");
                }
                JSONObject holeStats = histogramObj.getJSONObject("hole");
                if (scoreType == 0 && holeStats.has("total_putt_attempt")) {
                    updateSlices(holeStats.getJSONArray("total_putt_attempt"));
                    statParsed = true;
                } else if (scoreType > 0 && holeStats.has("under_over")) {
                    updateSlices(holeStats.getJSONArray("under_over"));
                    statParsed = true;
                }
                if (!statParsed) {
                    throw new JSONException("");
                }
            } catch (JSONException e) {
                Logger4.error(TAG, "Handled - onResponse:" + e, e);
                updateSlices(null);
            }
            ((InsightsActivity) activity).showProgress(false);
        }
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public void onResult(Object data) {
        handleStatsResponse((JSONObject) data);
    }

    @Override
    public StatsRefresher.RefreshListener getListener() {
        // Hands this fragment out as the StatsRefresher.RefreshListener, so a response delivered
        // to that listener reaches handleStatsResponse through onResult.
        return this;
    }

    /**
     * Rebuilds the parent's item container, clearing old rows first, and only while the SCORE tab
     * is visible. Without data it adds one row labelled formatScoreLabel(99) and showing 0%. With
     * data it first sums every count, then adds one row per entry with its rounded percentage and
     * a click listener.
     */
    @Override
    public void refreshStats() {
        int i;
        if ((getParentFragment() != null) && (((TabHostFragment) getParentFragment()).isTabVisible(TabHostFragment.TabType.SCORE))) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((TabHostFragment) getParentFragment()).getItemsContainer().removeAllViews();
                if (statsData == null) {
                    View vItem = inflater.inflate(R.layout.horizontalview_stats_item, null);
                    TextView titleText = vItem.findViewById(R.id.scoring_rb_title);
                    TextView dataText = vItem.findViewById(R.id.scoring_txt_data);
                    TextView measureText = vItem.findViewById(R.id.scoring_txt_measure);
                    titleText.setText(formatScoreLabel(99));
                    i = 0;
                    dataText.setText(String.format(Locale.getDefault(), "%d", i));
                    measureText.setText("%");
                    ((TabHostFragment) getParentFragment()).getItemsContainer().addView(vItem);
                } else {
                    try {
                        JSONObject json;
                        int total = 0;
                        for (i = 0; i < statsData.length(); i++) {
                            json = statsData.getJSONObject(i);
                            total = total + json.getInt("count");
                        }
                        for (i = 0; i < statsData.length(); i++) {
                            json = statsData.getJSONObject(i);
                            View vItem = inflater.inflate(R.layout.horizontalview_stats_item, null);
                            TextView titleText = vItem.findViewById(R.id.scoring_rb_title);
                            TextView dataText = vItem.findViewById(R.id.scoring_txt_data);
                            TextView measureText = vItem.findViewById(R.id.scoring_txt_measure);
                            titleText.setText(formatScoreLabel(json.getInt("key")));
                            // The float division comes before rounding: counts 1 and 3 give a
                            // total of 4, so the rows show 25 and 75.
                            int percent = Math.round((float) json.getInt("count") / total * 100f);
                            dataText.setText(String.format(Locale.getDefault(), "%d", percent));
                            measureText.setText("%");
                            // Row index i matches the slice index, because updateSlices fills
                            // slice i from array element i.
                            vItem.setOnClickListener(new SliceClickListener(i));
                            ((TabHostFragment) getParentFragment()).getItemsContainer().addView(vItem);
                        }
                    } catch (Exception e) {
                        Logger4.error(TAG, "Handled - inflateParentView:" + e, e);
                    }
                }
            }
        }
    }

    /**
     * Static accessor that SliceClickListener uses to reach the outer fragment's graph.
     */
    public static PieGraph getPieGraph(ScoringFragment f) {
        return f.pieGraph;
    }

    public class SliceClickListener implements View.OnClickListener {

        public final int position;

        public SliceClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            getPieGraph(ScoringFragment.this).setSeleted(position);
        }
    }

    /**
     * In the putt category, key k becomes "k PUTTS", singular only for 1, so 2 gives "2 PUTTS" and
     * the placeholder 99 gives "0 PUTTS". Other categories map keys -4 to 2 to fixed names and 99
     * to ROUNDS. Any other key gets a plus sign in front, so 3 gives "+3".
     */
    public final String formatScoreLabel(int scoreKey) {
        if (scoreType == 0) {
            if (scoreKey == 99) {
                scoreKey = 0;  // the placeholder key is shown as zero putts
            }
            String label = scoreKey + " PUTT";
            if (scoreKey != 1) {
                label += "S";
            }
            return label;
        }
        switch (scoreKey) {
            case -4:
                return "CONDORS";
            case -3:
                return "ALBATROSS";
            case -2:
                return "EAGLES";
            case -1:
                return "BIRDIES";
            case 0:
                return "PARS";
            case 1:
                return "BOGEYS";
            case 2:
                return "DBL BOGEYS";
            case 99:
                return "ROUNDS";
            default:
                return "+" + scoreKey;
        }
    }

    /**
     * Maps 2, 3 and 4 to a par query suffix one higher, so 3 gives "&par=4". Any other value
     * yields an empty string.
     */
    public static String getParQuery(int par) {
        switch (par) {
            case 2:
                return "&par=3";
            case 3:
                return "&par=4";
            case 4:
                return "&par=5";
        }
        return "";
    }

}
