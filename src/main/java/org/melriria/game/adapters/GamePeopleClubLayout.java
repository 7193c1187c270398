/*
 * Turns one club's usage and performance record into a swipe-to-delete row. The row shows a tag
 * icon, the club name, a model line and, for some rows, a density chart. An activity type code
 * passed to bind decides what a tap does: open club info, pick the club for a shot, or save an
 * edit. Each of these hands off to the hosting context, which is cast to ClubUsage. The click
 * handlers and openClubInfo read the performance, tagType and typeName fields that bind sets, so
 * bind must run before any tap.
 */
package org.melriria.game.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.SelectedClubShotEdit;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.ui.ClubInfo;
import org.melriria.game.ui.ClubUsage;
import org.melriria.game.views.DeleteLayout;
import org.melriria.game.views.KdeView;

import unnamed.AppUtils;
import unnamed.UserSession;

public class GamePeopleClubLayout extends DeleteLayout {
    public static final String TAG2 = AppUtils.makeLogTag(GamePeopleClubLayout.class);
    public TextView typeName;
    public KdeView kdeView;
    public ClubUsageDataAndPerformance performance = null;
    /**
     * Set by onRowClick and cleared one second later, so repeated taps in that time open ClubInfo
     * only once.
     */
    public boolean clickLocked = false;
    public UserTag.TagType tagType = null;

    public GamePeopleClubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GamePeopleClubLayout(Context context) {

        super(context, null);
    }

    public GamePeopleClubLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * activityType 1 adds delete and info handlers, 3 picks the club for a shot, and 4 saves an
     * edit; any other value sets no listener, so one from an earlier bind stays. needspace adds a
     * bottom margin.
     */
    public void bind(final ClubUsageDataAndPerformance performance, Boolean needspace, int activityType, UserTag.TagType tagType) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int specs = ViewGroup.LayoutParams.MATCH_PARENT;
        this.performance = performance;
        this.tagType = tagType;
        // Inflates only on the first bind, so a reused row keeps its child views and the lookups
        // below find the same views again.
        if (!hasContent()) {
            setContentView(layoutInflater.inflate(R.layout.gamepeople_club_row, this, false));
        }

        if (activityType == 1) {
            setOnDeleteListener((DeleteLayout layout) ->
                    onDeleteClicked(performance, layout));
            setOnClickListener(x -> onRowClick(x));
        } else if (activityType == 3) {
            setOnClickListener(x -> onPerformanceClick(x));
        } else if (activityType == 4) {
            setOnClickListener(clickedView -> openClubDetails(performance, clickedView));
        }
        // this is to setup the kde view
        final LinearLayout p = findViewById(R.id.clubperformanceChart);

        final TextView clubNameShotCount = findViewById(R.id.clubNameShotCount);
        typeName = findViewById(R.id.clubTypeName);

        // The tag icon follows the record's tag type only when it equals the requested tagType;
        // otherwise ANY selects the default branch. For example, a requested PRO with a LIVE1
        // record gives ANY, so the status view shows and the no-tag image is used.
        UserTag.TagType tt = UserTag.TagType.ANY;

        if (performance.getTag_type() == tagType) {
            tt = tagType;
        }

        final View status = this.findViewById(R.id.clubStatus);
        final ImageView tagImg = findViewById(R.id.clubTagImg);

        switch (tt) {
            case LIVE1:
            case LIVE2:
                status.setVisibility(View.GONE);
                tagImg.setImageResource(R.drawable.club_with_tag);
                break;
            case PRO:
            case KZN:
                status.setVisibility(View.GONE);
                tagImg.setImageResource(R.drawable.club_with_remy_tag);
                break;
            default:
                status.setVisibility(View.VISIBLE);
                tagImg.setImageResource(R.drawable.club_no_tag);
                break;
        }

        clubNameShotCount.setText(performance.getEquipment_subtype_display_name());
        clubNameShotCount.setTypeface(Typeface.DEFAULT_BOLD);

        // Builds "maker, range": for example "Acme" and "X1" give "Acme, X1", while "Acme" with an
        // empty range gets no comma, and trim drops the trailing space, giving "Acme".
        String model = performance.getManfName();

        model += TextUtils.isEmpty(performance.getModelRangeName()) ? "" : ",";

        model = (model + " " + performance.getModelRangeName()).trim();

        // An empty result, or one that is only a generic club type word, shows the customize
        // prompt instead.
        if (model.length() == 0
                || "Wood".equals(model)
                || "Driver".equals(model)
                || "Hybrid".equals(model)
                || "Wedge".equals(model)
                || "Iron".equals(model)
                || "Putter".equals(model)
        ) {
            typeName.setText(R.string.customize_club);
        } else {
            typeName.setText(model);
        }

        typeName.setSingleLine(true);
        typeName.setEllipsize(TextUtils.TruncateAt.END);

        // The chart shows only when there are data points, the equipment type id is not 6, and
        // activityType is below 3.
        if (performance.getData().length > 0 && ((performance.getEquipment_type_id() != 6) && activityType < 3)) {
            // Creates the chart once per row and adds it to the container through the Activity's
            // UI thread. Later binds reuse it and only replace its points.
            if (kdeView == null) {
                kdeView = new KdeView(getContext());
                ((Activity) getContext()).runOnUiThread(() -> addKdeView(p));

            }

            // Points are set on the UI thread, and postInvalidate schedules the redraw.
            updateKdePoints();

            p.setVisibility(LinearLayout.VISIBLE);
        } else {
            p.setVisibility(LinearLayout.GONE);
        }

        if (needspace) {
            // Converts 20dp to pixels; at density 2.0 this gives a 40px bottom margin. The new
            // params replace the row's existing ones, and without needspace the params from an
            // earlier bind stay.
            int v = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(specs, specs);
            params.setMargins(0, 0, 0, v);

            this.setLayoutParams(params);
        }


    }

    /**
     * Copies data points, the density curve and the typical value from the current performance.
     * postInvalidate asks for a redraw and can be called from any thread.
     */
    private void updateKdePoints() {
        kdeView.setDataPoints(performance.getData());
        kdeView.setKdePoints(performance.getKde());
        kdeView.setTypical(performance.getTypical());
        kdeView.postInvalidate();
    }

    /**
     * Deletion goes through the ClubUsage activity, keyed by the record's user equipment id.
     */
    private void onDeleteClicked(ClubUsageDataAndPerformance cpp,
                                 DeleteLayout deleteLayout) {

        ((ClubUsage) this.getContext()).deleteUserEquipment(cpp.getUser_equipment_id());

    }

    private void resetClickLock() {
        clickLocked = false;
    }

    /**
     * Needs bind first, because clubName is the text currently shown in typeName. The result comes
     * back to ClubUsage with request code 0.
     */
    public final void openClubInfo(ClubUsageData cd) {
        Intent intent = new Intent(getContext(), ClubInfo.class);
        intent.putExtra("clubType", cd.getEquipment_subtype_display_name());
        intent.putExtra("clubTagType", tagType);
        intent.putExtra("clubName", typeName.getText());
        intent.putExtra("tagLabel", cd.getTag_label());
        intent.putExtra("equipment_subtype_id", cd.getEquipment_subtype_id());
        intent.putExtra("userEqId", cd.getUser_equipment_id());
        // Sends the user tag id only when the club's tag type matches this row's tagType, else 0.
        intent.putExtra("userTagId", cd.getTag_type() == tagType ?
                cd.getUser_tag_id() : 0L);
        intent.putExtra("is_user_disabled", cd.isUserDisabled());

        ((ClubUsage) getContext()).startActivityForResult(intent, 0);
    }

    private void onRowClick(View view) {
        if (!clickLocked) {
            clickLocked = true;
            openClubInfo(performance);
            // Releases the lock after 1000 ms through the view's message queue.
            postDelayed(() -> resetClickLock(), 1000);
        }
    }

    private void onPerformanceClick(View view) {
        selectClub(performance);
    }

    private void openClubDetails(ClubUsageDataAndPerformance ClubUsagePerformance, View view) {
        ((ClubUsage) getContext()).saveClubEdit(ClubUsagePerformance);
    }

    /**
     * Reads hole, shot and position from the intent that launched the activity, each defaulting to
     * 0. It stores the choice in UserSession with the flag false, then finishes the activity.
     */
    public final void selectClub(ClubUsageDataAndPerformance CUP) {
        Activity activity = (ClubUsage) getContext();
        Intent intent = activity.getIntent();

        long holeId = intent.getLongExtra("hole_id", 0);
        long shotId = intent.getLongExtra("shot_id", 0);
        final int position = intent.getIntExtra("selectedposition", 0);

        UserSession.selectedClubShotEdit = new SelectedClubShotEdit(CUP, holeId, shotId, position, false);

        ((ClubUsage) this.getContext()).finish();
    }

    /**
     * Runs once, when the chart is first created in bind.
     */
    private void addKdeView(LinearLayout p) {
        p.addView(kdeView);
    }

}
