/*
 * Shows a user's golf clubs in two lists, one for clubs in use and one for clubs the user has
 * disabled, and lets the owner add, delete and pick clubs. onCreate draws the signed-in user's
 * cached maps at once, then loadBag fetches the bag from the cloud, splits it by isUserDisabled,
 * re-caches it for the owner and redraws both layouts. In type 4, saveClubEdit sends an optional
 * pin-position PUT and then a round-shot PUT; the shot PUT's success starts LoadRoundDataTask,
 * which reloads the round, records the edited shot in UserSession and closes the screen. All
 * Volley failures go through onRequestFailure, and onStart/onStop open and release the medallion
 * link in pairs.
 */
package org.melriria.game.ui;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.R;
import org.melriria.game.adapters.GamePeopleClubLayout;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.SelectedClubShotEdit;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionRepository;
import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.BaseDevice;
import unnamed.Clock;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.DeviceTags;
import unnamed.DialogHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger4;
import unnamed.BluetoothController;
import unnamed.MedallionConnectionKeeper;
import unnamed.MessageType;
import unnamed.ObjectCache;
import unnamed.ProductFactory;
import com.android.volley.Response;
import unnamed.RequestQueue2;
import unnamed.ServerApi;
import unnamed.Streams;
import unnamed.TagRecord;
import unnamed.TagUtils;
import unnamed.UserSession;

public class ClubUsage extends DataDroidActivity {

    private static final String logTag = AppUtils.getClassName(ClubUsage.class);

    /**
     * Read from the "type" intent extra; only 1 to 4 are accepted, 4 turns on the shot-edit save
     * in saveClubEdit, and every row receives it in bind.
     */
    private int type;
    /**
     * Owner of the bag shown; compared with the signed-in user to choose the title and to decide
     * whether the maps are read from and written to the cache.
     */
    private long userId = 0;

    /**
     * Derived in onCreate from userInfo; decides whether onStart links the medallion and is passed
     * to every row.
     */
    private UserTag.TagType tagType;

    /**
     * First BaseDevice in the repository, or null when there is none.
     */
    private BaseDevice userInfo;

    /**
     * Shared by showLoadingState, saveClubEdit, onRequestFailure and LoadRoundDataTask; each shows
     * or dismisses the same field, so the last dialog created is the one dismissed.
     */
    private Dialog loadingDialog;

    /**
     * Both keyed by user equipment id cast to int; the first holds clubs not disabled by the user,
     * the second the disabled ones, and each loadBag clears and refills both.
     */
    private MySparseArray clubUsageMap, noTagClubUsageMap;
    private Enums.GolfUnits distanceUnits = Enums.GolfUnits.YARD;

    /**
     * Each row added here carries its user equipment id as its view tag, which removeViewByTag
     * relies on.
     */
    LinearLayout clubListLayout, noTagClubListLayout;

    private ProgressBar progressBar;

    /**
     * onActivityResult does not compare the request code, so any RESULT_OK result reloads the bag.
     */
    private static final int CHANGE_BAG_REQUEST = 0;

    /**
     * Holds the loadBag subscription so onDestroy can cut it off before callbacks reach a
     * destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamepeople_club);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progress_spinner);
        // Shown until loadBag's doFinally hides it through setLoading(false).
        progressBar.setVisibility(View.VISIBLE);

        setToolbarTitleColor(toolbar);
        setupToolbar();

        userInfo = (BaseDevice) Streams.of(ActionRepository.getAll(BaseDevice.class)).findFirst().orElse(null);
        tagType = TagUtils.tagTypeOf(userInfo);

        userId = getIntent().getLongExtra("userId", 0);
        type = getIntent().getIntExtra("type", 0);

        Logger4.verbose(logTag, "onCreate - type:" + type);

        distanceUnits = ObjectCache.loadSettings().getDistance_uom();

        // finish() does not end onCreate, so an unknown type still runs the rest of this method
        // before the screen closes.
        if (type != 1 && type != 2 && type != 3 && type != 4) {
            finish();
        }
        if (userId == UserSession.getUserId()) {
            setTitle(getString(R.string.golf_bag));
        } else {
            setTitle(getString(R.string.title_activity_club_usage_friends));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        clubListLayout = findViewById(R.id.list_club);
        noTagClubListLayout = findViewById(R.id.list_no_tag_club);

        // Only the signed-in user's own bag is read from the cache; another user's bag starts
        // empty and waits for loadBag.
        if (userId == UserSession.getUserId()) {
            clubUsageMap = ObjectCache.loadSparseArray();
            noTagClubUsageMap = ObjectCache.loadSparseArrayCopy();
        }

        // If either cached map is missing, both are replaced with empty maps, so loadBag can
        // always clear and fill them without a null check.
        if (clubUsageMap != null && noTagClubUsageMap != null) {
            populateLayout(clubUsageMap, clubListLayout);
            populateLayout(noTagClubUsageMap, noTagClubListLayout);
        } else {
            clubUsageMap = new MySparseArray<>();
            noTagClubUsageMap = new MySparseArray<>();
        }

        final Button btnTBAddClub = findViewById(R.id.btnTBAddClub);
        btnTBAddClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ClubUsage.this.openEquipmentTypePicker();
            }
        });

        // Runs even when cached maps were drawn, so the cached lists are shown first and then
        // replaced by fresh data.
        loadBag();
    }

    @Override
    public void onDestroy() {
        // Disposing first stops the reactive stream from calling setLoading or redrawing after the
        // activity is gone.
        disposables.dispose();
        super.onDestroy();
        if (loadRoundTask != null) {
            loadRoundTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The link is made only for that tag type and only when a device was found in onCreate.
        if (tagType.isRemyType() && userInfo != null) {
            // The medallion is stored by its address; the keeper links to the device itself. No
            // Bluetooth, or an address that is not one, leaves the screen without the link.
            try {
                MedallionConnectionKeeper.getInstance().connect(BluetoothController.getInstance().getRemoteDevice(userInfo.getAddress()), false, this);
            } catch (RuntimeException e) {
                Logger4.warn(logTag, "onStart - no link to the medallion", e);
            }
        }
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart, so the keeper drops this screen's connection whenever
        // it is no longer visible.
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(this);
        super.onStop();
    }

    /**
     * At most one reload runs; onRoundDataLoaded cancels the previous one before starting another.
     */
    private LoadRoundDataTask loadRoundTask;

    private void loadBag() {

        // doFinally resets the loading state after both completion and error, so the spinner never
        // stays on after a load ends.
        setLoading(true);

        // Filled by each emitted club; only the completion handler reads it, so an error only logs
        // and leaves the maps and layouts as they were.
        final List<Clock> bag = new ArrayList<>();

        final ClubUsage self = this;

        disposables.add(ProductFactory.create()
                .loadUserClubs(userId, UserTag.TagType.ANY, true)
                .doFinally(() -> {
                    self.setLoading(false);
                })
                .subscribe(clock -> {
                    bag.add(clock);
                }, err -> {
                    Logger4.error(logTag, "Cannot load user bag from cloud user id = " + userId, err);
                }, () -> {
                    // The raw list is cached before the maps are rebuilt on the UI thread.
                    ObjectCache.saveList(bag);
                    runOnUiThread(() -> {
                    clubUsageMap.clear();
                    noTagClubUsageMap.clear();

                    // Example: clubs with ids 12 (enabled) and 15 (user-disabled) give
                    // clubUsageMap {12} and noTagClubUsageMap {15}; a duplicate id overwrites the
                    // earlier entry.
                    for (Clock clock : bag) {
                        if (!clock.clubUserEquipment.isUserDisabled()) {
                            clubUsageMap.put((int)clock.clubUserEquipment.getId(), clock.toPerformanceData());
                        } else {
                            noTagClubUsageMap.put((int)clock.clubUserEquipment.getId(), clock.toPerformanceData());
                        }
                    }
                    // Another user's bag is never written over the signed-in user's cached maps.
                    if (userId == UserSession.getUserId()) {
                        ObjectCache.saveSparseArray(clubUsageMap);
                        ObjectCache.saveSparseArrayCopy(noTagClubUsageMap);
                    }



                    populateLayout(clubUsageMap, clubListLayout);
                    populateLayout(noTagClubUsageMap, noTagClubListLayout);
                    });

                    Logger4.info(logTag, " user bag loaded successfully user id =" + userId);
                })
        );

    }

    private Response.ErrorListener failureListener(final String url) {
        // Binds the request URL into the listener so the failure log names which request failed.
        return error -> onRequestFailure(url, error);
    }

    private void onRequestFailure(final String url, final VolleyError error) {

        Logger4.debug(logTag, "createRequestFailure url: " + url + ", error: " + error.toString());

        // The dialog is dismissed in every branch; only the last branch also hides the spinner
        // through setLoading.
        AppUtils.dismissDialog(loadingDialog);

        // Checked in order: 503 opens the maintenance screen and closes this one, 401 starts a
        // logout, a timeout just closes, anything else shows a server-error message anchored on
        // the club list.
        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
            Logger4.info(logTag, "Calling Maintenance");
            final Intent intent = Maintenance.createMaintenanceIntent(this, false);
            startActivity(intent);
            finish();
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            new LogoutAsync(this, logTag).execute();
        } else if ("com.android.volley.TimeoutError".equals(error.toString())) {
            finish();
        } else {
            setLoading(false);
            MessageType.show(this, R.string.error_data_server, MessageType.DEFAULT, clubListLayout);
        }

    }

    @Override
    public void onBackPressed() {
        // Only a screen started for a result returns data; otherwise back simply closes it.
        if (getCallingActivity() != null) {
            final Intent intent = new Intent();
            final ArrayList<ClubUsageData> bagClubs = new ArrayList<>();
            // Collects enabled clubs from the first map and disabled clubs from the second,
            // repeating the split that loadBag made.
            for (int i = 0; i < clubUsageMap.size(); i++) {
                final ClubUsageData data = (ClubUsageData) clubUsageMap.valueAt(i);
                if (!data.isUserDisabled()) {
                    bagClubs.add(data);
                }
            }
            for (int i = 0; i < noTagClubUsageMap.size(); i++) {
                final ClubUsageData data = (ClubUsageData) noTagClubUsageMap.valueAt(i);
                if (data.isUserDisabled()) {
                    bagClubs.add(data);
                }
            }
            // Ascending by rank through compareByRank; Collections.sort is stable, so equal ranks
            // keep the collection order.
            Collections.sort(bagClubs, (lhs, rhs) -> ClubUsage.this.compareByRank(lhs, rhs));

            // Listeners are told the bag was edited, with the time of the call attached, before
            // the result is set.
            final Intent broadcast = new Intent("org.melriria.broadcast.GOLF_BAG_EDIT");
            broadcast.putExtra("CALLING_TIMESTAMP", System.currentTimeMillis());
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            intent.putExtra("userEquipmentClubUsageData", (Parcelable) new UserEquipmentClubTagAPI(bagClubs));
            setResult(RESULT_OK, intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // Runs in every case, after the result and transition have been set.
        finish();

    }

    private void populateLayout(final SparseArray map, final LinearLayout layout) {
        // Posting to the UI thread lets callers on background threads redraw; on the UI thread the
        // block runs at once.
        runOnUiThread(() -> {
            addPerformanceViews(map, layout);
        });
    }

    private void addPerformanceViews(final SparseArray map, final LinearLayout layout) {
        try {
            // Clearing first makes a redraw replace the rows instead of adding a second copy.
            layout.removeAllViews();
            final List<ClubUsageDataAndPerformance> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                list.add((ClubUsageDataAndPerformance) map.get(map.keyAt(i)));
            }
            // Uses the element type's natural order, so ClubUsageDataAndPerformance must be
            // Comparable or this throws and is caught below.
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++) {
                final GamePeopleClubLayout clubLayout = new GamePeopleClubLayout(this);
                // Only the final row is bound with isLast true.
                final boolean isLast = i == list.size() - 1;
                final ClubUsageDataAndPerformance clubUsageData = list.get(i);
                clubLayout.bind(clubUsageData, isLast, type, tagType);
                clubLayout.setTag(clubUsageData.getUser_equipment_id());
                layout.addView(clubLayout);
            }
        } catch (Exception e) {
            Logger4.warn(logTag, "Handled - addVies:" + e, e);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A club added through the picker returns RESULT_OK, which triggers a full reload from the
        // cloud.
        if (resultCode == RESULT_OK) {
            loadBag();
        }
    }

    public static int compareByRank(ClubUsageData r1, ClubUsageData r2) {
        // Each rank is cast to int before subtracting, so ranks that truncate to the same int
        // compare equal; ranks 5 and 3 give 2, placing the second one first.
        return (int)r1.getRank() - (int)r2.getRank();
    }

    public static Intent createIntent(final Context context) {
        // Opens the signed-in user's own bag in type 1 with the units from settings.
        return createIntentWithUnits(context, UserSession.getUserId(), 1, ObjectCache.loadSettings().getDistance_uom());
    }

    public static Intent createIntentWithUnits(final Context context, final long userId,
                                        final int type, final Enums.GolfUnits distanceUnits) {
        final Intent intent = new Intent(context, ClubUsage.class);

        final Bundle bundle = new Bundle();

        bundle.putLong("userId", userId);
        bundle.putInt("type", type);
        // The units travel as the enum ordinal; onCreate takes its units from settings instead of
        // this extra.
        bundle.putInt("unit", distanceUnits.ordinal());
        intent.putExtras(bundle);

        return intent;
    }

    private void openEquipmentTypePicker() {
        final Intent intent = EquipmentTypeListActivity.createIntent(this, true);
        // The flag is set before launching so the picker sees it on start.
        UserSession.isNewEquipment = true;
        startActivityForResult(intent, CHANGE_BAG_REQUEST);
    }

    private Response.Listener saveSuccessListener() {
        return response -> {
            // Fires after the round-shot PUT succeeds and starts the round reload, which then
            // closes the screen.
            onRoundDataLoaded((JSONObject) response);
        };
    }

    private Response.Listener deleteSuccessListener(final long userEquipmentId) {
        return response -> {
            onDeleteSuccess(userEquipmentId, (JSONObject) response);
        };
    }

    private void onDeleteSuccess(final long id, final JSONObject response) {
        Logger4.info(logTag, "createDeleteSuccessListener: " + (response == null ? "null" : response.toString()));
        // The tag record linked to the deleted equipment, if the device has one, is saved before
        // the lists change.
        final TagRecord tag = DeviceTags.findTagFor(userInfo, id);
        if (tag != null) {
            tag.save();
        }
        setLoading(false);
        // The id sits in only one map, so removing from both is harmless and needs no lookup of
        // which list holds it.
        clubUsageMap.remove((int) id);
        noTagClubUsageMap.remove((int) id);
        if (userId == UserSession.getUserId()) {
            ObjectCache.saveSparseArray(clubUsageMap);
            ObjectCache.saveSparseArrayCopy(noTagClubUsageMap);
        }
        // The second layout is searched only when the first had no row with this id.
        if (!removeViewByTag(clubListLayout, id)) {
            removeViewByTag(noTagClubListLayout, id);
        }
    }

    private boolean removeViewByTag(final LinearLayout layout, final long userEquipmentId) {
        final int n = layout.getChildCount();
        for (int i = 0; i < n; ++i) {
            final Object tag = layout.getChildAt(i).getTag();
            // The tag is turned into a string and parsed as a long, since rows were tagged with
            // the equipment id; the first match is removed.
            if (tag != null && userEquipmentId == Long.parseLong(String.valueOf(tag))) {
                layout.removeViewAt(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getScreenName() {
        return "GolfBag";
    }

    public void saveClubEdit(final ClubUsageDataAndPerformance clubUsageDataAndPerformance) {
        // The previous dialog is dismissed before a new one replaces the field, so only one saving
        // dialog is shown.
        AppUtils.dismissDialog(loadingDialog);
        loadingDialog = DialogHelper.createDialogWithMessage(this, getString(R.string.dialog_layout_saving));
        // The dialog is created for any type, but requests go out only for type 4.
        if (type == 4) {
            final String roundteditrequest = getIntent().getStringExtra("pinposition_request");
            final String clubusageandperformanceroundequest = getIntent().getStringExtra("roundedit_request");
            // roundteditrequest holds the "pinposition_request" extra; when present, the pin PUT
            // runs first and its success starts the round edit, otherwise the round edit runs
            // directly.
            if (!TextUtils.isEmpty(roundteditrequest)) {
                savePinPosition(roundteditrequest, clubusageandperformanceroundequest, clubUsageDataAndPerformance);
            } else {
                saveRoundEdit(clubusageandperformanceroundequest, clubUsageDataAndPerformance);
            }
        }
    }

    public void deleteUserEquipment(final long userEquipmentId) {

        setLoading(true);

        String url = ApiUrls.userEquipmentItemUrl();
        // The equipment id is substituted into the URL template's placeholder; success goes to
        // onDeleteSuccess with the same id.
        url = url.replace("$USEREQUIPID$", "" + userEquipmentId);
        final ApiJsonRequest jsonRequest = new ApiJsonRequest(Request.Method.DELETE, url, deleteSuccessListener(userEquipmentId), failureListener(url), getScreenName());
        RequestQueue2.getInstance().add(jsonRequest);
    }

    private void savePinPosition(final String roundteditrequest, final String clubusageandperformanceroundrequest, final ClubUsageDataAndPerformance clubUsageDataAndPerformance) {
        try {
            final JSONObject pinPositionRequestJson = new JSONObject(roundteditrequest);
            // The round id comes from "passedRoundId", with 0 when the extra is absent.
            String url = ApiUrls.pinPositionUrl(getIntent().getLongExtra("passedRoundId", 0));
            ApiJsonRequest jsonRequest = new ApiJsonRequest(Request.Method.PUT, url, pinPositionRequestJson, saveListener(clubusageandperformanceroundrequest, clubUsageDataAndPerformance), failureListener(url), getScreenName());
            RequestQueue2.getInstance().add(jsonRequest);
        } catch (JSONException e) {
            Logger4.error(logTag, "Handled - savePinPosition:" + e, e);
        }
    }

    private Response.Listener saveListener(final String clubusageandperformanceroundrequest, final ClubUsageDataAndPerformance clubUsageDataAndPerformance) {
        return response -> {
            saveFromCallback(clubusageandperformanceroundrequest, clubUsageDataAndPerformance, (JSONObject) response);
        };
    }

    private void saveFromCallback(final String clubusageandperformanceroundrequest, final ClubUsageDataAndPerformance clubUsageDataAndPerformance, final JSONObject pinPositionResponseJson) {
        // The pin response is not read; its arrival only starts the round edit.
        saveRoundEdit(clubusageandperformanceroundrequest, clubUsageDataAndPerformance);
    }

    private void saveRoundEdit(String clubusageandperformanceroundequest, final ClubUsageDataAndPerformance clubUsageDataAndPerformance) {
        // Double.MIN_VALUE, the smallest positive double, marks a missing double extra; an int
        // extra of 3 then gives rank 3.0.
        double rank = getIntent().getDoubleExtra("shot_ordering_rank", Double.MIN_VALUE);
        if (rank == Double.MIN_VALUE) {
            rank = getIntent().getIntExtra("shot_ordering_rank", 0);
        }
        // For adding the new club
        if (!TextUtils.isEmpty(clubusageandperformanceroundequest)) {
            // Three cases: an empty insert list is replaced with one entry, a non-empty one gets
            // the entry appended before "],'update'", and no request at all builds a new object
            // with empty update and delete lists.
            if (clubusageandperformanceroundequest.contains("'insert':[]")) {
                // Example: hole 77, rank 3.0, equipment 12, subtype 4 gives
                // 'insert':[{'hole_id':77,'shot_round_sequence_number':3.0,'shot_ordering_rank':3.0,'user_equipment_id':12,'equipment_subtype_id':4}].
                clubusageandperformanceroundequest = clubusageandperformanceroundequest.replace("'insert':[]", "'insert':[{'hole_id':" + getIntent().getLongExtra("hole_id", 0) + ',' +
                        "'shot_round_sequence_number':" + rank + ',' +
                        "'shot_ordering_rank':" + rank + ',' +
                        "'user_equipment_id':" + clubUsageDataAndPerformance.getUser_equipment_id() + ',' +
                        "'equipment_subtype_id':" + clubUsageDataAndPerformance.getEquipment_subtype_id() + '}' +
                        ']');
            } else {
                // If neither "'insert':[]" nor "],'update'" appears, replace changes nothing and
                // the request is sent as received.
                clubusageandperformanceroundequest = clubusageandperformanceroundequest.replace("],'update'", "," + '{' + "'hole_id':" + getIntent().getLongExtra("hole_id", 0) + ',' +
                        "'shot_round_sequence_number':" + rank + ',' +
                        "'shot_ordering_rank':" + rank + ',' +
                        "'user_equipment_id':" + clubUsageDataAndPerformance.getUser_equipment_id() + ',' +
                        "'equipment_subtype_id':" + clubUsageDataAndPerformance.getEquipment_subtype_id() + '}' +
                        "],'update'");
            }
        } else {
            clubusageandperformanceroundequest = "{" +
                    " 'update':[],'delete':[]," +
                    "'insert':[{" + "'hole_id':" + getIntent().getLongExtra("hole_id", 0) + ',' +
                    "'shot_round_sequence_number':" + rank + ',' +
                    "'shot_ordering_rank':" + rank + ',' +
                    "'user_equipment_id':" + clubUsageDataAndPerformance.getUser_equipment_id() + ',' +
                    "'equipment_subtype_id':" + clubUsageDataAndPerformance.getEquipment_subtype_id() + '}' +
                    "]" +
                    '}';
        }
        try {
            // org.json's parser accepts the single-quoted keys built above.
            final JSONObject roundEditJson = new JSONObject(clubusageandperformanceroundequest);
            String url = ApiUrls.roundShotUrl(getIntent().getLongExtra("passedRoundId", 0));
            ApiJsonRequest jsonRequest = new ApiJsonRequest(Request.Method.PUT, url, roundEditJson, saveSuccessListener(), failureListener(url), getScreenName());
            RequestQueue2.getInstance().add(jsonRequest);
        } catch (JSONException e) {
            Logger4.error(logTag, "Handled - saveRoundEdit:" + e, e);
        }
    }

    public void setLoading(final boolean b) {
        // Wrapped in runOnUiThread so reactive and Volley callbacks can call it from any thread.
        runOnUiThread(() -> showLoadingState(b));
    }

    private void showLoadingState(boolean loading) {
        // The spinner is always toggled; the dialog below is used only when the screen was started
        // for a result.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (getCallingActivity() != null) {
            if (loading) {
                // When clubs are already on screen, the blocking dialog is skipped and only the
                // spinner shows.
                if(clubUsageMap.size() > 0 ){
                    return;
                }
                loadingDialog = DialogHelper.createDialogWithMessage(this, getString(R.string.loading));
            } else {
                AppUtils.dismissDialog(loadingDialog);
            }
        }
    }

    private void onRoundDataLoaded(final JSONObject thisroundresponse) {
        if (loadRoundTask != null) {
            // Cancelling keeps only the latest reload able to record the shot and close the
            // screen.
            loadRoundTask.cancel(true);
        }
        loadRoundTask = new LoadRoundDataTask(this, getScreenName());
        final ArrayList<Long> params = new ArrayList<>();
        // Round id first, then user id, matching params[0] and params[1] in doInBackground.
        params.add(getIntent().getLongExtra("passedRoundId", 0));
        params.add(userId);
        loadRoundTask.execute(params.toArray(new Long[params.size()]));
    }

    /**
     * Reloads the round (round id, user id) after a shot edit, then records the edited shot and closes the screen.
     */
    private static class LoadRoundDataTask extends BackgroundTask<Long, Void, Void> {

        /**
         * A weak reference keeps the task from holding the screen in memory; onPostExecute returns
         * when it has been cleared.
         */
        private final WeakReference activityRef;
        private final String source;

        public LoadRoundDataTask(final ClubUsage activity, final String source) {
            super(logTag);
            this.activityRef = new WeakReference<>(activity);
            this.source = source;
        }

        @Override
        protected Void doInBackground(final Long... params) {
            try {
                ServerApi.loadFriendsRound(params[0], params[1], source);
            } catch (InterruptedException | ExecutionException | NetworkErrorException | JSONException | TimeoutException e) {
                // Errors are only logged, so onPostExecute still records the shot and closes the
                // screen after a failed reload.
                Logger4.error(logTag, "Handled - LoadRoundDataAsync.doInBackground:" + e, e);
            }
            return null;
        }

        @Override
        public void onPostExecute(final Void v) {
            super.onPostExecute(v);

            final ClubUsage activity = (ClubUsage) activityRef.get();

            if (activity == null) {
                return;
            }

            AppUtils.dismissDialog(activity.loadingDialog);

            final Intent intent = activity.getIntent();

            // Records an empty ClubUsageDataAndPerformance with the hole, shot and position taken
            // from this screen's intent, each 0 when missing.
            UserSession.selectedClubShotEdit = new SelectedClubShotEdit(new ClubUsageDataAndPerformance(),
                    intent.getLongExtra("hole_id", 0),
                    intent.getLongExtra("shot_id", 0),
                    intent.getIntExtra("selectedposition", 0),
                    true);

            activity.finish();
        }

    }

}
