/*
 * Holds one round filter choice plus its extra criteria: a set of round ids for INDIVIDUAL, and
 * start and end dates for RANGE. It turns them into request query parameters, a display label and
 * a completeness check. storeCachedFilters saves the choice as its enum ordinal under a
 * caller-given name. For RANGE it also saves the dates as dd/MM/yyyy strings, and for INDIVIDUAL
 * the id set, each under a suffixed key. loadCachedFilter reads these back and parses the dates
 * with the same pattern. Because ordinals are stored, saved values depend on the declaration order
 * of Filter.
 */
package org.melriria.game.data.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

import unnamed.AppUtils;
import unnamed.BaseProperties;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import unnamed.Logger4;
import unnamed.PreferenceStore;

/**
 * Class used to define criterias to filter rounds on.
 */
public class OverviewFilter {

    /**
     * Used as the log tag when a cached date fails to parse.
     */
    private static final String TAG = AppUtils.getClassName(OverviewFilter.class);

    // -----------------------------------------------------------------------------------------
    //	Variables
    // -----------------------------------------------------------------------------------------

    private final Filter filter;

    /**
     * Stays null until addRoundId or setRoundIds, and clearRoundIds sets it back to null, so every
     * reader checks for null.
     */
    private HashSet<Long> roundIds;
    /**
     * The start and end dates only matter for RANGE; either may be null, in which case
     * isValidFilter reports the filter incomplete.
     */
    private CalendarDay startDate;
    private CalendarDay endDate;

    // -----------------------------------------------------------------------------------------
    //	Initialisation
    // -----------------------------------------------------------------------------------------

    public OverviewFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * These suffixes are appended directly to the caller's name; for example, the name "overview"
     * gives the key "overviewstart_date".
     */
    private static final String ROUND_ID = "round_id";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";

    public static void storeCachedFilters(String name, OverviewFilter filter) {
        BaseProperties.Editor edit = PreferenceStore.getProperties().edit();
        // The ordinal is stored, so reordering the Filter constants changes what an existing
        // stored value loads as.
        edit.putInt(name, filter.getFilter().ordinal());
        if (filter.getFilter() == Filter.RANGE) {
            // A null date goes through getDisplayDate and is stored as an empty string.
            edit.putString(name + START_DATE, filter.getStartDisplayDate());
            edit.putString(name + END_DATE, filter.getEndDisplayDate());
        } else if (filter.getFilter() == Filter.INDIVIDUAL) {
            edit.putLongSet(name + ROUND_ID, filter.getRoundIds());
        }
        edit.commit();
    }

    public static OverviewFilter loadCachedFilter(String name, Filter defaultFilter) {
        BaseProperties prefs = PreferenceStore.getProperties();
        // Falls back to the default filter's ordinal when nothing is stored under this name.
        int i = prefs.getInt(name, defaultFilter.ordinal());
        // The stored int is used directly as an index into Filter.values(), so it must be a valid
        // ordinal.
        OverviewFilter filter = new OverviewFilter(Filter.values()[i]);
        if (filter.getFilter() == Filter.RANGE) {
            String startDateString = prefs.getString(name + START_DATE);
            String endDateString = prefs.getString(name + END_DATE);
            // A stored string that fails to parse as dd/MM/yyyy comes back as today, not null.
            filter.setRangeDates(parseDate(startDateString), parseDate(endDateString));
        } else if (filter.getFilter() == Filter.INDIVIDUAL) {
            // An empty set is supplied as the default when no ids were stored under this key.
            filter.setRoundIds((HashSet<Long>) prefs.getLongSet(name + ROUND_ID, new HashSet<>(0)));
        }
        return filter;
    }

    private static CalendarDay parseDate(String dateString) {
        // Uses the same pattern as getDisplayDate, so strings written by storeCachedFilters parse
        // back to the same day.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            return CalendarDay.from(formatter.parse(dateString));
        } catch (ParseException e) {
            // A ParseException is only logged; control falls through to return today's date.
            Logger4.error(TAG, "Handled - parseDate:" + e, e);
        }
        return CalendarDay.today();
    }

    // -----------------------------------------------------------------------------------------
    //	Methods
    // -----------------------------------------------------------------------------------------

    public void addRoundId(long roundId) {
        // The set is created lazily on the first add.
        if (roundIds == null) {
            roundIds = new HashSet<Long>();
        }
        // Adding an id that is already present leaves the set unchanged.
        roundIds.add(roundId);
    }

    /**
     * @return url parameters to add to the URL to request the remote resource.
     */
    public String getUrlParams() {
        // Each parameter string begins with "&" so it can be appended to an existing query.
        // ALL_ROUNDS has no case and returns the empty string.
        String urlParam = "";
        switch (filter) {
            case LAST_3_ROUNDS:
                urlParam = "&rounds_offset=0&rounds_limit=3";
                break;
            case LAST_5_ROUNDS:
                urlParam = "&rounds_offset=0&rounds_limit=5";
                break;
            case LAST_10_ROUNDS:
                urlParam = "&rounds_offset=0&rounds_limit=10";
                break;
            case LAST_15_ROUNDS:
                urlParam = "&rounds_offset=0&rounds_limit=15";
                break;
            case LAST_ROUND:
                urlParam = "&rounds_offset=0&rounds_limit=1";
                break;
            case RANGE:
                // In this pattern only yyyy, MM and dd are fields; the "+00:00:00" part is emitted
                // unchanged, giving values shaped like the start default below.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd+00:00:00", Locale.US);
                // A missing start date falls back to this fixed early date.
                String start = "2010-01-01+00:00:00";
                if (getStartDate() != null) {
                    start = formatter.format(getStartDate().getDate());
                }
                // The end defaults to the current time and is replaced only when an end date is
                // set.
                String end = formatter.format(Calendar.getInstance().getTime());
                if (getEndDate() != null) {
                    end = formatter.format(getEndDate().getDate());
                }
                urlParam = "&rounds_offset=0&from_date=" + start + "&to_date=" + end;
                break;
            case SCRATCH:
                // SCRATCH sends the handicap parameter with an empty value.
                urlParam = "&rounds_offset=0&handicap=";
                break;
            case HANDICAP_5:
                urlParam = "&rounds_offset=0&handicap=5";
                break;
            case HANDICAP_10:
                urlParam = "&rounds_offset=0&handicap=10";
                break;
            case HANDICAP_15:
                urlParam = "&rounds_offset=0&handicap=15";
                break;
            case HANDICAP_20:
                urlParam = "&rounds_offset=0&handicap=20";
                break;
            case HANDICAP_25:
                urlParam = "&rounds_offset=0&handicap=25";
                break;
            case INDIVIDUAL:
                StringBuilder param = new StringBuilder("&rounds_offset=0&round_id=");
                HashSet<Long> roundIds = getRoundIds();
                if (roundIds != null) {
                    for (Long roundId : roundIds) {
                        // The comma is skipped only while the builder still ends with '=', that
                        // is, for the first id. For ids {12, 34} the result is
                        // "&rounds_offset=0&round_id=12,34", in HashSet iteration order. A null or
                        // empty set leaves "round_id=" with no value.
                        param.append(param.charAt(param.length() - 1) == '=' ? "" : ",").append(roundId);
                    }
                }
                urlParam = param.toString();
                break;
        }
        return urlParam;
    }

    /**
     * Returns an empty string for a null date, otherwise the date as dd/MM/yyyy.
     */
    private static String getDisplayDate(CalendarDay date) {
        if (date == null) {
            return "";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            return formatter.format(date.getDate());
        }
    }

    /**
     * @return true if the filter is completed, otherwise false.
     */
    public boolean isValidFilter() {
        // RANGE needs both dates and INDIVIDUAL needs at least one id; every other filter counts
        // as complete.
        boolean valid = false;
        switch (filter) {
            case RANGE:
                if (startDate != null && endDate != null) {
                    valid = true;
                }
                break;
            case INDIVIDUAL:
                if (roundIds != null && !roundIds.isEmpty()) {
                    valid = true;
                }
                break;
            default:
                valid = true;
                break;
        }
        return valid;
    }

    public void setRangeDates(CalendarDay start, CalendarDay end) {
        startDate = start;
        endDate = end;
    }

    @Override
    public String toString() {
        if (filter == Filter.INDIVIDUAL) {
            int size = roundIds == null ? 0 : roundIds.size();
            // INDIVIDUAL uses a plurals resource, and the id count is passed both as the quantity
            // that selects the form and as the format argument. A null set counts as 0.
            return MelriRiaApplication.getInstance().getResources().getQuantityString(filter.getResourceId(), size, size);
        } else {
            return MelriRiaApplication.getInstance().getString(filter.getResourceId());
        }
    }

    // -----------------------------------------------------------------------------------------
    //	Getters and setters
    // -----------------------------------------------------------------------------------------


    public void clearRoundIds() {
        // Resets to null rather than an empty set; a later addRoundId creates a new set.
        roundIds = null;
    }

    public CalendarDay getEndDate() {
        return endDate;
    }

    /**
     * Date to display in the filter page.
     */
    public String getEndDisplayDate() {
        return getDisplayDate(endDate);
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * Returns the field itself, which may be null.
     */
    public HashSet<Long> getRoundIds() {
        return roundIds;
    }

    public CalendarDay getStartDate() {
        return startDate;
    }

    /**
     * Date to display in the filter page.
     */
    public String getStartDisplayDate() {
        return getDisplayDate(startDate);
    }

    /**
     * Does nothing when no set exists yet.
     */
    public void removeRoundId(long roundId) {
        if (roundIds != null) {
            roundIds.remove(roundId);
        }
    }

    public void setRoundIds(HashSet<Long> listAllRoundId) {
        roundIds = listAllRoundId;
    }

    // -----------------------------------------------------------------------------------------
    //	Inner classes
    // -----------------------------------------------------------------------------------------
    public enum Filter {
        /**
         * Declaration order fixes the ordinals persisted by storeCachedFilters and read by
         * loadCachedFilter.
         */
        ALL_ROUNDS(R.string.all_rounds), LAST_15_ROUNDS(R.string.last_15_rounds), LAST_10_ROUNDS(R.string.last_10_rounds),
        LAST_5_ROUNDS(R.string.last_5_rounds), LAST_3_ROUNDS(R.string.last_3_rounds), LAST_ROUND(R.string.last_round),
        /**
         * INDIVIDUAL holds a plurals id, read with getQuantityString in toString; the other
         * constants hold string ids.
         */
        INDIVIDUAL(R.plurals.individual_rounds), RANGE(R.string.date_range), SCRATCH(R.string.scratch),
        HANDICAP_5(R.string.handicap_5), HANDICAP_10(R.string.handicap_10), HANDICAP_15(R.string.handicap_15),
        HANDICAP_20(R.string.handicap_20), HANDICAP_25(R.string.handicap_25);

        private int resourceId = 0;

        Filter(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    }
}
