/*
 * Shows one round's shots grouped into per-club performance rows. onCreate reads the round id,
 * user id and unit from the intent and looks the round up in the user's cached rounds. If the
 * round is there, it starts a PerformanceLoader on that round's shots; if not, the screen closes.
 * The loader groups the shots by equipment subtype, then names and ranks each group from the
 * equipment tag data and sorts the groups by rank. It hands the list back through a weak
 * reference, and showItems adds one view per model and hides the spinner. onDestroy cancels the
 * loader.
 */
package org.melriria.game.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.ClubPerformanceItemsModel;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.FriendsRoundData;
import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.views.ClubPerformanceItemLinearLayout;

import unnamed.ObjectCache;

public class ClubPerformanceActivity extends DataDroidActivity {

    /**
     * Read from the intent and read back by the loader through getRoundId to pick which shots
     * belong to the round; a missing extra gives 0.
     */
    public long roundId;
    public LinearLayout containerLayout;
    public Enums.GolfUnits golfUnits;
    public ProgressBar progressBar;
    public PerformanceLoader performanceLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_performance);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();
        setToolbarTitleColor(toolbar);

        progressBar = findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);

        roundId = getIntent().getLongExtra("passedRoundId", 0);
        long userId = getIntent().getLongExtra("passedUserId", 0);

        // A missing extra reads as 0 and picks METER; any other value, not only 1, picks YARD.
        int units = getIntent().getIntExtra("unit", 0);
        if (units == 0)
            golfUnits = Enums.GolfUnits.METER;
        else
            golfUnits = Enums.GolfUnits.YARD;

        setProgressVisible(true);
        setupToolbar();
        // Must run before the loader delivers, since showItems adds its rows to containerLayout.
        bindContainer();

        // The user's cached rounds, keyed by round id; the passed round has to be among them for
        // anything to load.
        MyLongSparseArray<FriendsRoundData> rounds = ObjectCache.loadLongSparseArrayById(userId);

        if (rounds.containsKey(roundId)) {
            FriendsRoundData roundData = rounds.get(roundId);
            performanceLoader = new PerformanceLoader(this, roundData.getUserEquipmentClubTagAPI());
            performanceLoader.execute(roundData.getShotsArray());
        } else {
            // With no cached round there is nothing to load, so the screen closes and the spinner
            // is hidden.
            finish();
            setProgressVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a run still in progress from delivering into a destroyed screen; the field is null
        // when onCreate closed early.
        BackgroundTask last = performanceLoader;
        if (last != null)
            last.cancel(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items and returns true.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setProgressVisible(false);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void bindContainer() {
        containerLayout = findViewById(R.id.clubPerformanceContainer);
    }

    /**
     * Static entry the loader uses to hand its finished list to the activity.
     */
    public static void deliverItems(ClubPerformanceActivity activity, ArrayList<ClubPerformanceItemsModel> items) {
        activity.showItems(items);
    }

    /**
     * Adds views in list order, so rows appear in the rank order the loader sorted them into; an
     * empty list only hides the spinner.
     */
    public final void showItems(ArrayList<ClubPerformanceItemsModel> models) {
        for (int i = 0; i < models.size(); i++) {
            ClubPerformanceItemLinearLayout view = new ClubPerformanceItemLinearLayout(this, models.get(i).getClubName(), models.get(i), containerLayout);
            containerLayout.addView(view);
        }
        setProgressVisible(false);
    }

    public static class PerformanceLoader extends BackgroundTask {

        /**
         * Weak so background work does not keep a closed screen alive; buildItems and
         * deliverResult both check it for null.
         */
        public final WeakReference activityRef;

        /**
         * Supplies the display name, rank and club name for each subtype group.
         */
        public final UserEquipmentClubTagAPI equipmentTag;

        public PerformanceLoader(ClubPerformanceActivity activity, UserEquipmentClubTagAPI tag) {
            super("ClubPerformance");
            this.activityRef = new WeakReference<>(activity);
            this.equipmentTag = tag;
        }

        @Override
        public ArrayList<ClubPerformanceItemsModel> doInBackground(Object[] arrays) {
            // Expects the arguments given to execute to be the round's Shot array, as onCreate
            // passes it.
            return buildItems((Shot[]) arrays);
        }

        @Override
        public void onPostExecute(Object items) {
            deliverResult((ArrayList) items);
        }

        public void deliverResult(ArrayList<ClubPerformanceItemsModel> items) {
            super.onPostExecute(items);
            // If the activity is gone by now the list is dropped.
            ClubPerformanceActivity activity = (ClubPerformanceActivity) activityRef.get();
            if (activity != null)
                ClubPerformanceActivity.deliverItems(activity, items);
        }

        public ArrayList<ClubPerformanceItemsModel> buildItems(Shot[] array) {

            final ArrayList<ClubPerformanceItemsModel> result = new ArrayList<>();
            // An activity collected before the work began yields an empty list.
            final ClubPerformanceActivity activity = (ClubPerformanceActivity) activityRef.get();
            if (activity == null)
                return result;
            ArrayList<ShotGroup> shotGroups = new ArrayList<>();

            // Group the round's shots by club subtype, skipping subtype 25
            for (Shot shot : array) {
                if (shot.round_id == ClubPerformanceActivity.getRoundId(activity) && shot.equipment_subtype_id != 25) {

                    boolean added = false;
                    // Linear search over the groups found so far; subtypes 3, 7, 3 give two groups
                    // in first-seen order, subtype 3 with two shots and subtype 7 with one.
                    for (ShotGroup group : shotGroups) {
                        if (group.equipmentSubtypeId == shot.equipment_subtype_id) {
                            group.shots.add(shot);
                            added = true;
                        }
                    }
                    if (!added) {
                        ShotGroup group = new ShotGroup();
                        group.shots.add(shot);
                        group.equipmentSubtypeId = shot.equipment_subtype_id;
                        shotGroups.add(group);
                    }
                }

            }

            // One model per group, each carrying the screen's distance unit.
            for (ShotGroup group : shotGroups) {
                ClubPerformanceItemsModel cpiModel = new ClubPerformanceItemsModel();
                cpiModel.setShotList(group.shots);
                cpiModel.setEquipmentTypeId(group.equipmentSubtypeId);
                cpiModel.setGolfUnit(ClubPerformanceActivity.getGolfUnits(activity));
                result.add(cpiModel);
            }

            for (int i = 0; i < result.size(); i++) {
                ClubPerformanceItemsModel clubModel = result.get(i);
                // Every matching usage entry overwrites name, rank and club name, so with several
                // matches the last one wins; the club name joins the manufacturer and the model
                // range with a space.
                for (ClubUsageData usage : equipmentTag.getUserEquipClubTag()) {
                    if (usage.getEquipment_subtype_id() == clubModel.getEquipmentTypeId()) {
                        clubModel.setEquipmentTypeName(usage.getEquipment_type_display_name());
                        clubModel.setRank(usage.getRank());
                        String clubNamefromAPI = usage.getManfName() + " " + usage.getModelRangeName();
                        clubModel.setClubName(clubNamefromAPI);
                    }
                }
                // A row that no usage entry matches is named after no other club.
                if (clubModel.getClubName() == null) {
                    clubModel.setClubName("");
                }
            }
            // Ascending by rank; Collections.sort is stable, so equal ranks keep first-seen group
            // order.
            Collections.sort(result, (c, c1) -> compareByRank(c, c1));
            return result;
        }

        public static int compareByRank(ClubPerformanceItemsModel item1, ClubPerformanceItemsModel item2) {
            // Rank goes through its text form and back to int, so text that is not an integer
            // makes parseInt throw; ranks 2 and 5 give -3, putting rank 2 first.
            return Integer.parseInt(String.valueOf(item1.getRank())) - Integer.parseInt(String.valueOf(item2.getRank()));
        }
    }

    /**
     * Shots of one equipment subtype; the list exists from construction, so shots can be added at
     * once.
     */
    public static class ShotGroup {
        public long equipmentSubtypeId;
        public ArrayList<Shot> shots;

        public ShotGroup() {
            shots = new ArrayList<>();
        }
    }

    /**
     * Static accessor the loader uses to read the unit chosen in onCreate.
     */
    public static Enums.GolfUnits getGolfUnits(ClubPerformanceActivity activity) {
        return activity.golfUnits;
    }

    public static long getRoundId(ClubPerformanceActivity activity) {
        return activity.roundId;
    }

    @Override
    public String getScreenName() {
        return "ClubPerformance";
    }

    /**
     * progressBar is assigned in onCreate before the first call here.
     */
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
