/*
 * Lets the user pick how an overview is filtered: a preset count of recent rounds, a handicap
 * benchmark, a calendar date range, or rounds ticked one by one in a paged list. The working
 * choice lives in `filter`, is rebuilt from the arguments that newInstance packs, and is compared
 * against `savedFilter`, the last accepted copy; resolveFilter either accepts `filter` or rolls it
 * back. Each change restyles the option labels and asks the parent OverviewFragment to refresh its
 * pages. Individual rounds arrive page by page through RoundsLoadAsync, RoundsLoadListener and
 * RoundsAdapter, whose trailing loading row requests the next page when it is bound.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.async.RoundsLoadAsync;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.OverviewFilter;
import org.melriria.game.data.model.OverviewFilter.Filter;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.views.FontTextView;

public class OverviewFilterFragment extends TrackedScreenFragment implements View.OnClickListener, OnRangeSelectedListener, OnDateSelectedListener {

    /**
     * One expandable section per filter group, each with its arrow; an arrow is rotated to -90
     * when its section is collapsed and to 0 when it is open.
     */
    public View roundsContainer, rangeContainer, benchmarkContainer;
    public ImageView roundsArrow, rangeArrow, benchmarkArrow;
    public FontTextView rangeValueText;
    public MaterialCalendarView calendarView;
    public RoundsAdapter roundsAdapter;

    public static final String TAG = AppUtils.getClassName(OverviewFilterFragment.class);

    /**
     * filter is the working choice that clicks and calendar picks replace or mutate; savedFilter
     * is only replaced in resolveFilter and is what it returns.
     */
    public OverviewFilter filter, savedFilter;

    public long userId;

    /**
     * filterFlipper shows the option list as child 0 and the individual-rounds screen as child 1;
     * individualFlipper is switched to child 1 when no rounds loaded and to child 2 when there are
     * some.
     */
    public ViewFlipper filterFlipper, individualFlipper;

    /**
     * Packs a filter into arguments so onCreate can rebuild it: the type as its enum ordinal,
     * range dates only for RANGE, and round ids as a primitive array only for INDIVIDUAL with a
     * non-null set; other filter types store nothing beyond the type and user id.
     */
    public static OverviewFilterFragment newInstance(OverviewFilter filter, long userId) {
        OverviewFilterFragment f = new OverviewFilterFragment();
        Bundle args = new Bundle();
        // The ordinal is turned back into a Filter with Filter.values() in onCreate, so both sides
        // depend on the enum keeping the same order.
        args.putInt("filter", filter.getFilter().ordinal());
        args.putLong("user_id", userId);
        if (filter.getFilter() == Filter.RANGE) {
            args.putParcelable("start_date", filter.getStartDate());
            args.putParcelable("end_date", filter.getEndDate());
        } else if (filter.getFilter() == Filter.INDIVIDUAL && filter.getRoundIds() != null) {
            long[] roundIds = new long[filter.getRoundIds().size()];
            int pos = 0;
            for (Long id : filter.getRoundIds()) {
                if (id == null) continue;
                roundIds[pos] = id;
                pos++;
            }
            args.putLongArray("round_id", roundIds);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Arguments must be present, as set by newInstance; a missing Bundle here would throw.
        filter = new OverviewFilter(Filter.values()[b.getInt("filter")]);
        userId = b.getLong("user_id");
        if (filter.getFilter() == Filter.RANGE) {
            CalendarDay start = b.getParcelable("start_date");
            CalendarDay end = b.getParcelable("end_date");
            filter.setRangeDates(start, end);
        } else if (filter.getFilter() == Filter.INDIVIDUAL) {
            long[] roundIds = b.getLongArray("round_id");
            if (roundIds != null) {
                // A HashSet collapses any repeated id in the array, so each round id appears once
                // in the rebuilt filter.
                HashSet<Long> roundIdSet = new HashSet<>(roundIds.length);
                for (long id : roundIds) {
                    roundIdSet.add(id);
                }
                filter.setRoundIds(roundIdSet);
            }
        }
        // savedFilter is a separate copy of filter, so round ids added or removed later change
        // only filter.
        savedFilter = copyFilter(filter);

        // The parent is refreshed as soon as the filter is rebuilt; the cast means any parent
        // other than an OverviewFragment throws ClassCastException.
        OverviewFragment parent = (OverviewFragment) getParentFragment();
        if (parent != null) parent.refreshPages();

        trackEvent("COACH PORTAL", "OVERVIEW FILTER", "Click");
    }

    /**
     * Copies only the type plus range dates for RANGE or round ids for INDIVIDUAL; the range dates
     * are passed on as the same objects, while the id set gets a new HashSet.
     */
    private static OverviewFilter copyFilter(OverviewFilter source) {
        OverviewFilter copy = new OverviewFilter(source.getFilter());
        if (source.getFilter() == Filter.RANGE) {
            copy.setRangeDates(source.getStartDate(), source.getEndDate());
        } else if (source.getFilter() == Filter.INDIVIDUAL && source.getRoundIds() != null) {
            copy.setRoundIds(new HashSet<>(source.getRoundIds()));
        }
        return copy;
    }

    /**
     * Set while a page request is in flight so repeated binds of the loading row start only one
     * request; RoundsLoadListener.onPostExecute clears it.
     */
    private boolean roundsLoading;

    @Override
    public String getScreenName() {
        return TAG;
    }

    public String describeFilter() {
        return filter != null ? filter.toString() : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the full layout fails to inflate, a layout without the calendar is used instead,
        // which is why every calendarView use is guarded against null.
        try {
            return inflater.inflate(R.layout.fragment_overview_filter, container, false);
        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - onCreateView:" + ex, ex);
            return inflater.inflate(R.layout.fragment_overview_filter_no_calendar, container, false);
        }
    }

    /**
     * The label's tag holds the filter that a click on it will make current; getView() must
     * already be set, so this is only called from onViewCreated.
     */
    public final void setupFilterOption(int id, OverviewFilter filter) {
        FontTextView textView = (FontTextView) getView().findViewById(id);
        textView.setTag(filter);
        textView.setOnClickListener(this);
        updateFilterOptionStyle(id);
    }

    /**
     * An option is highlighted when its tagged filter has the same type as the current one,
     * whatever dates or ids either holds; it returns quietly when the view or label is missing.
     */
    public final void updateFilterOptionStyle(int id) {
        View view = getView();
        if (view == null) return;
        FontTextView textView = (FontTextView) view.findViewById(id);
        if (textView == null) return;
        OverviewFilter filter = (OverviewFilter) textView.getTag();
        if (this.filter.getFilter() == filter.getFilter()) {
            textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.american_red, null));
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.cgWhite, null));
        } else {
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white_75, null));
            Context context = getContext();
            if (context != null) {
                TypedValue outValue = new TypedValue();
                // Unselected labels get the theme's selectableItemBackground resource back;
                // without a Context the old background is kept.
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView.setBackgroundResource(outValue.resourceId);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        individualFlipper = (ViewFlipper) view.findViewById(R.id.flipper_filter_individual);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_filter_individual);
        roundsAdapter = new RoundsAdapter();
        recyclerView.setAdapter(roundsAdapter);
        // The sticky header decoration reads header ids and header holders from the same adapter.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(roundsAdapter));

        view.findViewById(R.id.rl_filter_rounds).setOnClickListener(this);
        view.findViewById(R.id.rl_filter_range).setOnClickListener(this);
        view.findViewById(R.id.rl_filter_benchmark).setOnClickListener(this);
        setupFilterOption(R.id.txt_filter_all_rounds, new OverviewFilter(Filter.ALL_ROUNDS));
        setupFilterOption(R.id.txt_filter_15_rounds, new OverviewFilter(Filter.LAST_15_ROUNDS));
        setupFilterOption(R.id.txt_filter_10_rounds, new OverviewFilter(Filter.LAST_10_ROUNDS));
        setupFilterOption(R.id.txt_filter_5_rounds, new OverviewFilter(Filter.LAST_5_ROUNDS));
        setupFilterOption(R.id.txt_filter_3_rounds, new OverviewFilter(Filter.LAST_3_ROUNDS));
        setupFilterOption(R.id.txt_filter_last_round, new OverviewFilter(Filter.LAST_ROUND));
        // When the restored filter is INDIVIDUAL, its own object becomes the tag, so the restored
        // round ids are kept when this option is clicked; otherwise an empty INDIVIDUAL filter is
        // used.
        setupFilterOption(R.id.txt_filter_individual, filter.getFilter() == Filter.INDIVIDUAL ? filter : new OverviewFilter(Filter.INDIVIDUAL));
        setupFilterOption(R.id.txt_filter_scratch, new OverviewFilter(Filter.SCRATCH));
        setupFilterOption(R.id.txt_filter_5_handicap, new OverviewFilter(Filter.HANDICAP_5));
        setupFilterOption(R.id.txt_filter_10_handicap, new OverviewFilter(Filter.HANDICAP_10));
        setupFilterOption(R.id.txt_filter_15_handicap, new OverviewFilter(Filter.HANDICAP_15));
        setupFilterOption(R.id.txt_filter_20_handicap, new OverviewFilter(Filter.HANDICAP_20));
        setupFilterOption(R.id.txt_filter_25_handicap, new OverviewFilter(Filter.HANDICAP_25));

        roundsContainer = view.findViewById(R.id.ll_filter_rounds);
        rangeContainer = view.findViewById(R.id.ll_filter_range);
        benchmarkContainer = view.findViewById(R.id.ll_filter_benchmark);
        roundsArrow = (ImageView) view.findViewById(R.id.img_filter_rounds);
        rangeArrow = (ImageView) view.findViewById(R.id.img_filter_range);
        benchmarkArrow = (ImageView) view.findViewById(R.id.img_filter_benchmark);

        calendarView = (MaterialCalendarView) view.findViewById(R.id.mcv_filter_range);
        if (calendarView != null) {
            calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
            // Days after today cannot be picked.
            calendarView.state().edit().setMaximumDate(Calendar.getInstance()).commit();
            calendarView.setOnRangeSelectedListener(this);
            calendarView.setOnDateChangedListener(this);
        }

        rangeValueText = (FontTextView) view.findViewById(R.id.txt_filter_range_value);
        updateSections();
    }

    /**
     * Hides the section at once, while the arrow rotation is posted to the view's queue and runs
     * later on the UI thread.
     */
    public static void collapseSection(View section, View arrow) {
        section.setVisibility(View.GONE);
        postRotation(arrow, -90);
    }

    /**
     * Animates to an absolute angle over 300 ms, so asking again for the angle already shown has
     * no visible effect.
     */
    public static void rotateView(View view, int toDegrees) {
        view.animate().rotation(toDegrees).setDuration(300).setInterpolator(new LinearInterpolator()).start();
    }

    public static void postRotation(final View view, final int toDegrees) {
        view.post(new Runnable() {
            @Override
            public void run() {
                rotateView(view, toDegrees);
            }
        });
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.txt_filter_scratch:
            case R.id.txt_filter_5_handicap:
            case R.id.txt_filter_10_handicap:
            case R.id.txt_filter_15_handicap:
            case R.id.txt_filter_20_handicap:
            case R.id.txt_filter_25_handicap:
            case R.id.txt_filter_all_rounds:
            case R.id.txt_filter_15_rounds:
            case R.id.txt_filter_10_rounds:
            case R.id.txt_filter_5_rounds:
            case R.id.txt_filter_3_rounds:
            case R.id.txt_filter_last_round:
            case R.id.txt_filter_individual:
                // The tag object itself becomes the current filter, not a copy, so later round
                // selections for INDIVIDUAL are written into the object stored on that label.
                filter = (OverviewFilter) view.getTag();
                if (calendarView != null) {
                    calendarView.clearSelection();
                }
                trackEvent("COACH PORTAL", "OVERVIEW FILTER", filter.getFilter().name()  + "");
                // Non-range filters show the range label with empty start and end values.
                rangeValueText.setText(getString(R.string.date_range_value, "", ""));
                updateAllOptions();
                OverviewFragment parent = (OverviewFragment) getParentFragment();
                if (parent != null) parent.refreshPages();
                // Choosing INDIVIDUAL also opens the rounds screen and requests a page; if a
                // request is already running, loadIndividualRounds returns without starting
                // another.
                if (view.getId() == R.id.txt_filter_individual) {
                    filterFlipper.setDisplayedChild(1);
                    loadIndividualRounds();
                }
                break;
            case R.id.rl_filter_rounds:
                // collapse/exapnd
                int currentVisibilityRound = roundsContainer.getVisibility();
                roundsContainer.setVisibility(currentVisibilityRound == View.VISIBLE ? View.GONE : View.VISIBLE);
                postRotation(roundsArrow, currentVisibilityRound == View.VISIBLE ? -90 : 0);
                // collapse the other ones.
                collapseSection(rangeContainer, rangeArrow);
                collapseSection(benchmarkContainer, benchmarkArrow);
                break;
            case R.id.rl_filter_range:
                // collapse/expand
                int currentVisibilityRange = rangeContainer.getVisibility();
                rangeContainer.setVisibility(currentVisibilityRange == View.VISIBLE ? View.GONE : View.VISIBLE);
                postRotation(rangeArrow, currentVisibilityRange == View.VISIBLE ? -90 : 0);
                // collapse the other ones
                collapseSection(roundsContainer, roundsArrow);
                collapseSection(benchmarkContainer, benchmarkArrow);
                break;
            case R.id.rl_filter_benchmark:
                // collapse/expand
                int currentVisibilityBenchmark = benchmarkContainer.getVisibility();
                // The benchmark event is tracked on every toggle, expanding or collapsing.
                trackEvent("COACH PORTAL", "OVERVIEW FILTER", "Benchmark");
                benchmarkContainer.setVisibility(currentVisibilityBenchmark == View.VISIBLE ? View.GONE : View.VISIBLE);
                postRotation(benchmarkArrow, currentVisibilityBenchmark == View.VISIBLE ? -90 : 0);
                // collapse the other ones
                collapseSection(roundsContainer, roundsArrow);
                collapseSection(rangeContainer, rangeArrow);
                break;
        }
    }

    /**
     * Updates the range label, then collapses the two sections that do not hold the current
     * filter's group; the matching section is left in whatever state it already has.
     */
    public final void updateSections() {
        rangeValueText.setText(getString(R.string.date_range_value, filter.getStartDisplayDate(), filter.getEndDisplayDate()));
        switch (filter.getFilter()) {
            case ALL_ROUNDS:
            case LAST_15_ROUNDS:
            case LAST_10_ROUNDS:
            case LAST_5_ROUNDS:
            case LAST_3_ROUNDS:
            case LAST_ROUND:
            case INDIVIDUAL:
                collapseSection(rangeContainer, rangeArrow);
                collapseSection(benchmarkContainer, benchmarkArrow);
                break;
            case RANGE:

                // show range
                if (calendarView != null && filter.getStartDate() != null && filter.getEndDate() != null) {
                    calendarView.selectRange(filter.getStartDate(), filter.getEndDate());
                }
                collapseSection(roundsContainer, roundsArrow);
                collapseSection(benchmarkContainer, benchmarkArrow);
                break;
            case SCRATCH:
            case HANDICAP_5:
            case HANDICAP_10:
            case HANDICAP_15:
            case HANDICAP_20:
            case HANDICAP_25:
                collapseSection(roundsContainer, roundsArrow);
                collapseSection(rangeContainer, rangeArrow);
                break;
            default:
                break;
        }
    }

    /**
     * Common refresh after the filter object has been replaced: range label, option styles, then
     * the parent's pages.
     */
    public void applyFilter() {
        rangeValueText.setText(getString(R.string.date_range_value, filter.getStartDisplayDate(), filter.getEndDisplayDate()));
        updateAllOptions();
        OverviewFragment parent = (OverviewFragment) getParentFragment();
        if (parent != null) parent.refreshPages();
    }

    public final void updateAllOptions() {
        updateFilterOptionStyle(R.id.txt_filter_all_rounds);
        updateFilterOptionStyle(R.id.txt_filter_15_rounds);
        updateFilterOptionStyle(R.id.txt_filter_10_rounds);
        updateFilterOptionStyle(R.id.txt_filter_5_rounds);
        updateFilterOptionStyle(R.id.txt_filter_3_rounds);
        updateFilterOptionStyle(R.id.txt_filter_last_round);
        updateFilterOptionStyle(R.id.txt_filter_individual);
        updateFilterOptionStyle(R.id.txt_filter_scratch);
        updateFilterOptionStyle(R.id.txt_filter_5_handicap);
        updateFilterOptionStyle(R.id.txt_filter_10_handicap);
        updateFilterOptionStyle(R.id.txt_filter_15_handicap);
        updateFilterOptionStyle(R.id.txt_filter_20_handicap);
        updateFilterOptionStyle(R.id.txt_filter_25_handicap);
    }

    /**
     * A single tapped day becomes a one-day range, with start and end both set to that day;
     * deselecting a day clears the calendar and leaves a RANGE filter with both dates null.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Single date, select as range.
        filter = new OverviewFilter(Filter.RANGE);

        if (selected) {
            filter.setRangeDates(date, date);
        } else {
            if (calendarView != null) {
                calendarView.clearSelection();
            }
            filter.setRangeDates(null, null);
        }
        applyFilter();
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget,
                                List<CalendarDay> dates) {
        // The first and last entries of dates become start and end; an empty list would throw
        // IndexOutOfBoundsException.
        filter = new OverviewFilter(Filter.RANGE);
        filter.setRangeDates(dates.get(0), dates.get(dates.size() - 1));
        applyFilter();
    }

    /**
     * Accepts the working filter if it is valid by storing a copy as savedFilter; otherwise
     * restores a copy of savedFilter and redraws the screen for it, using applyFilter for a range
     * and clearing the calendar for other types.
     */
    public OverviewFilter resolveFilter() {
        if (filter.isValidFilter()) {
            savedFilter = copyFilter(filter);
        } else {
            filter = copyFilter(savedFilter);
            if (filter.getFilter() != Filter.RANGE) {
                if (calendarView != null) {
                    calendarView.clearSelection();
                }
                updateAllOptions();
                OverviewFragment parent = (OverviewFragment) getParentFragment();
                if (parent != null) parent.refreshPages();
            } else {
                applyFilter();
            }
            // Collapses the sections that do not match the restored filter and, for a range with
            // both dates, reselects it in the calendar.
            updateSections();
        }
        // The option list is shown again in both cases.
        if (filterFlipper != null && filterFlipper.getDisplayedChild() == 1) {
            filterFlipper.setDisplayedChild(0);
        }
        // The stored savedFilter object itself is returned, not a copy.
        return savedFilter;
    }

    /**
     * Returns true only when it actually left the rounds screen, and false when the option list
     * was already showing.
     */
    public boolean hideIndividualRounds() {
        if (filterFlipper != null && filterFlipper.getDisplayedChild() == 1) {
            filterFlipper.setDisplayedChild(0);
            return true;
        }
        return false;
    }

    public void loadIndividualRounds() {
        if (roundsLoading) return;
        roundsLoading = true;
        // The first element is the count of rounds already in the adapter, 0 before the first
        // page, so each request follows the rounds already held; 50L, 1L and the user id are
        // passed after it in one array.
        Long[] longs = {roundsAdapter.getRoundsSize(), 50L, 1L, userId};

        new RoundsLoadAsync(new RoundsLoadListener()).execute(longs);
    }


    /**
     * Holder for the trailing loading row, view type 1.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Timestamps are parsed and formatted in UTC with a fixed US locale, so a header shows the
         * same month that getHeaderId groups by.
         */
        public final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
                headerFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        public final TextView titleText;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            headerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            titleText = (TextView) itemView.findViewById(R.id.mainTitleTV);
        }

        /**
         * A timestamp that fails to parse is logged and the header keeps its previous text.
         */
        public void bindRound(CustomRound round) {
            try {
                Date d = isoFormat.parse(round.validtime_start_utc_timestamp);
                titleText.setText(headerFormat.format(d));
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onBindHeaderViewHolder:" + e, e);
            }
        }
    }

    /**
     * A ticked round is marked on the CustomRound and added to the current filter's id set;
     * unticking removes it.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public final TextView titleText, contentText, scoreText, holesText;
        public final CheckBox selectedBox;
        public CustomRound round;
        public final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
                dateFormat = new SimpleDateFormat("EEEE d", Locale.US),
                dayFormat = new SimpleDateFormat("d", Locale.US);

        public GameViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.detailRL).setOnClickListener(this);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            titleText = (TextView) itemView.findViewById(R.id.gameTitleTV);
            contentText = (TextView) itemView.findViewById(R.id.gameContentTV);
            scoreText = (TextView) itemView.findViewById(R.id.txt_sign_round_score);
            holesText = (TextView) itemView.findViewById(R.id.txt_sign_round_holes);
            selectedBox = ((CheckBox) itemView.findViewById(R.id.cb_game_selected));
            selectedBox.setOnCheckedChangeListener(this);
        }

        /**
         * The title is the "EEEE d" date plus the ordinal suffix for that day number. The score is
         * shown relative to par: score 74 on par 72 gives "+2", 70 gives "-2" with the number's
         * own sign, and an equal score gives "E".
         */
        public void bindRound(CustomRound round) {
            this.round = round;
            try {
                Date d = isoFormat.parse(round.validtime_start_utc_timestamp);
                int v = (int) UnitUtils.parseCgToLong(dayFormat.format(d));
                String suffix = UnitUtils.ordinalSuffix(v);

                String dateStr = dateFormat.format(d);
                titleText.setText(dateStr + suffix);
                contentText.setText(round.golfcourse_name);
                long my_score = round.score - round.par;
                String my_score_str = (my_score > 0 ? "+" + my_score : (my_score < 0 ? my_score + "" : "E"));
                holesText.setText(itemView.getResources().getQuantityString(R.plurals.holes, round.total_holes, round.total_holes));
                scoreText.setText(my_score_str);
                // Binding also writes the round's selection into the filter and refreshes the
                // parent, so every bind of a row does that work.
                updateSelection();
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onBindViewHolder:" + e, e);
            }
        }

        public final void updateSelection() {
            // setChecked fires onCheckedChanged only when the box state changes; that re-enters
            // this method once with the same value and then stops, because the box already
            // matches.
            selectedBox.setChecked(round.selected);
            ViewGroup.LayoutParams params = selectedBox.getLayoutParams();
            // An unselected round's checkbox is given zero width, so it stays in the layout but
            // takes no space.
            params.width = round.selected ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            selectedBox.setLayoutParams(params);
            if (round.selected) {
                getCurrentFilter(OverviewFilterFragment.this).addRoundId(round.round_id);
            } else {
                getCurrentFilter(OverviewFilterFragment.this).removeRoundId(round.round_id);
            }
            OverviewFragment parent = (OverviewFragment) OverviewFilterFragment.this.getParentFragment();
            if (parent != null) parent.refreshPages();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            round.selected = isChecked;
            updateSelection();
        }

        @Override
        public void onClick(View v) {
            // A row click flips the selection by calling the check handler directly;
            // updateSelection then sets the box to match.
            onCheckedChanged(selectedBox, !round.selected);
        }
    }

    /**
     * Holds CustomRound objects in a raw list that stays null until the first page arrives;
     * resultSetInfo, once set, tells getItemCount whether more rounds remain.
     */
    public class RoundsAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter {
        public final LayoutInflater inflater;
        public ArrayList rounds;
        public ResultSetInfo resultSetInfo;

        public RoundsAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        /**
         * A null list clears the rounds, the first page is adopted as the caller's own list, and
         * later pages are appended. Each held round is then marked selected exactly when its id is
         * in the current filter's set; with no set, the selected flags are left unchanged.
         */
        public void setRounds(ArrayList rs) {
            if (rs == null) {
                rounds = null;
            } else if (rounds == null) {
                rounds = rs;
            } else rounds.addAll(rs);
            HashSet<Long> roundIds = getCurrentFilter(OverviewFilterFragment.this).getRoundIds();
            if (rounds != null && roundIds != null) {
                for (Object object : rounds) {
                    CustomRound round = (CustomRound) object;
                    round.selected = roundIds.contains(round.round_id);
                }
            }
            notifyDataSetChanged();
        }

        public void setResultSet(ResultSetInfo resultSetInfo) {
            this.resultSetInfo = resultSetInfo;
        }

        public long getRoundsSize() {
            return rounds == null ? 0 : rounds.size();
        }

        // Rounds are grouped under one header per year and month (yyyyMM).
        @Override
        public long getHeaderId(int position) {
            // Positions past the last round, such as the loading row, get -1. Otherwise the first
            // two dash-separated parts of a "yyyy-MM-dd HH:mm:ss" timestamp are joined and read as
            // one int in yyyyMM form, so rounds from the same month share an id and one header.
            if (position >= rounds.size()) return -1;
            CustomRound round = (CustomRound) rounds.get(position);
            String[] date = round.validtime_start_utc_timestamp.trim().split("-");
            return Integer.valueOf(date[0] + date[1]);
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.gamehistory_game_title, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeaderHolder((HeaderViewHolder) holder, position);
        }

        public void bindHeaderHolder(HeaderViewHolder holder, int position) {
            // The loading row has no round, so no header is bound for it.
            if (position >= rounds.size()) return;
            holder.bindRound((CustomRound) rounds.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Only the extra position equal to rounds.size() is the loading row; every real round
            // is type 0.
            return position >= rounds.size() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == 1) {
                View view = inflater.inflate(R.layout.view_feed_loading, viewGroup, false);
                view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.cgWhite, null));
                return new LoadingViewHolder(view);
            }
            View view = inflater.inflate(R.layout.gamehistory_game_item, viewGroup, false);
            return new GameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // Binding the loading row is what asks for the next page.
            if (holder instanceof GameViewHolder && pos < rounds.size()) {
                ((GameViewHolder) holder).bindRound((CustomRound) rounds.get(pos));
            }
            if (pos >= rounds.size()) {
                loadIndividualRounds();
            }
        }

        @Override
        public int getItemCount() {
            // Without result info no loading row is added. With it, one extra row is shown while
            // rounds are missing: for example 50 held of 120 gives 51 items, and binding position
            // 50 requests more.
            if (rounds == null) {
                return 0;
            }
            if (resultSetInfo == null) {
                return rounds.size();
            }
            if (rounds.size() < resultSetInfo.total_size) {
                // results still loading
                return rounds.size() + 1;
            }
            // show them all
            return rounds.size();
        }
    }


    /**
     * onProgressUpdate stores the ResultSetInfo from the first parameter, and onPostExecute adds a
     * page and chooses which individualFlipper child to show.
     */
    public class RoundsLoadListener implements DataCallback {
        @Override
        public void onPostExecute(Object success) {
            roundsLoading = false;
            if (success != null) {
                //noinspection unchecked
                LinkedHashMap<Long, CustomRound> roundsHash = (LinkedHashMap<Long, CustomRound>) success;
                // The map's values are taken in insertion order and reversed within this page
                // only, before being appended after earlier pages.
                ArrayList rounds = new ArrayList(roundsHash.values());
                Collections.reverse(rounds);
                getRoundsAdapter(OverviewFilterFragment.this).setRounds(rounds);
            }
            // This runs even when the result is null, so a failed first load leaves zero items and
            // shows child 1.
            getIndividualFlipper(OverviewFilterFragment.this).setDisplayedChild(getRoundsAdapter(OverviewFilterFragment.this).getItemCount() == 0 ? 1 : 2);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Object... params) {
            if (params == null) {
                return;
            }
            getRoundsAdapter(OverviewFilterFragment.this).setResultSet((ResultSetInfo) params[0]);
        }
    }

    public static RoundsAdapter getRoundsAdapter(OverviewFilterFragment fragment) {
        return fragment.roundsAdapter;
    }

    /**
     * Returns the live working filter, so adding or removing ids through it changes the fragment's
     * current choice directly.
     */
    public static OverviewFilter getCurrentFilter(OverviewFilterFragment fragment) {
        return fragment.filter;
    }

    public static ViewFlipper getIndividualFlipper(OverviewFilterFragment fragment) {
        return fragment.individualFlipper;
    }

    public static String getLogTag() {
        return TAG;
    }
}
