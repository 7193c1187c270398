/*
 * Pager adapter that shows one GameHistoryFragment per round. setRounds copies the rounds out of a
 * map in reverse order and refreshes the pager. buildArguments gives each page its round, user,
 * name, tab position and a normalised type. getItemPosition answers POSITION_NONE, so after
 * notifyDataSetChanged the pager recreates its pages, and a page with a valid index first gets
 * reloaded with fresh arguments. getPageTitle turns each round's start timestamp into a short
 * day/month title.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.User;

public class RoundsPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = AppUtils.getClassName(RoundsPagerAdapter.class);

    public ArrayList rounds;
    public String firstName;
    public long userId;
    public int type;

    /**
     * Builds the arguments of a round history page.
     */
    public static Bundle buildArguments(final CustomRound round, long userId, final String firstName, int type, final int tabPosition) {
        Bundle b = new Bundle();
        b.putLong("passedUserId", userId);
        b.putString("firstName", firstName);
        b.putInt("tab_position", tabPosition);
        b.putParcelable("custom_round", round);

        User user = ObjectCache.loadUser();
        if (user != null && userId == user.id && type == 1) {
            b.putInt("type", 1);
        }
        else if (type == 2 || type == 3) {
            b.putInt("type", 2);
        }

        return b;
    }

    public RoundsPagerAdapter(FragmentManager fm, long userId, String firstName, int type) {
        super(fm, 1);
        this.firstName = firstName;
        this.userId = userId;
        this.type = type;
    }

    public void setRounds(LinkedHashMap roundsMap) {
        Logger4.logDebug(TAG, "setRounds  size:" + roundsMap.size());
        // The map's values are copied and reversed, so the last inserted round becomes page 0. For
        // example, a map holding A, B, C gives pages C, B, A.
        rounds = new ArrayList(roundsMap.values());
        Collections.reverse(rounds);

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {

        int q = super.getItemPosition(object);
        new StringBuilder().append("getItemPosition: [object:").append(object).append(", position:").append(q).append("]");

        // Reload the existing page with current arguments; the page is still recreated
        if ((q >= 0) && (q < this.getCount())) {
            Bundle args = buildArguments(getRound(q), userId, firstName, type, q);
            ((GameHistoryFragment)object).reloadWithArguments(args);
        }

        // POSITION_NONE tells the pager that this page is gone, so it destroys and rebuilds it,
        // and removed or reordered rounds leave no stale pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        CustomRound round = getRound(position);
        Bundle args = buildArguments(round, userId, firstName, type, position);

        new StringBuilder().append("getItem:").append(position).append(", roundId:").append(round.round_id).append(", passedUserId:").append(userId);
        GameHistoryFragment fragment = GameHistoryFragment.newInstance(args);
        new StringBuilder().append("getItem:").append(fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CustomRound round = getRound(position);
        long validTimeMillis = UnitUtils.parseUtcToMillis(round.validtime_start_local_timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM", Locale.US);
        // result starts as the dd/MM text and stays that way if anything below throws.
        String result = formatter.format(new Date(validTimeMillis));

        try {
            Calendar calendar = Calendar.getInstance();
            // Parsing the dd/MM text keeps only the day and month, so the year part of the
            // device-formatted date means nothing and is cut off below.
            Date date = formatter.parse(result);
            calendar.setTime(date);

            // Get a date formatter using the device's date format
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(MelriRiaApplication.getInstance());
            String sDateFormat = dateFormat.format(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            if (!TextUtils.isEmpty(sDateFormat)) {
                // Drop the part after the last slash (the year)
                int slashIndex = sDateFormat.lastIndexOf("/");
                if (slashIndex > 0) {
                    sDateFormat = sDateFormat.substring(0, slashIndex);
                }

                // For day 5 of month 3, a dd/MM/yyyy device format becomes 05/03 after the cut and
                // is used. A format with no slash stays longer than 5 characters and falls back to
                // 5/3, which has no zero padding.
                if (sDateFormat.length() > 5) {
                    // Too long for a title, fall back to day/month
                    StringBuilder sb = new StringBuilder();
                    sb.append(day).append("/").append(calendar.get(Calendar.MONTH) + 1);
                    result = sb.toString();
                }
                else {
                    result = sDateFormat;
                }
            }
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - getPageTitle:" + e, e);
        }

        return result;
    }

    public void removeRound(int index) {
        // An out-of-range index removes nothing, but the pager is still refreshed.
        if (rounds != null && index >= 0 && index < rounds.size()) {
            CustomRound cr = (CustomRound) rounds.remove(index);
            new StringBuilder().append("deleteRound roundId:").append(cr != null ? cr.round_id : 0L);
        }

        notifyDataSetChanged();
    }

    public int indexOfRound(long roundId) {
        int index = 0;
        for (index = 0; index < getCount(); index++) {
            if (getRound(index).round_id == roundId) {
                break;
            }
        }

        // A round that is not found gives 0, which cannot be told apart from a match on the first
        // page.
        return (index < getCount())? index : 0;
    }

    @Override
    public int getCount() {
        // The count is zero until setRounds has been called.
        return (rounds != null)? rounds.size() : 0;
    }

    public CustomRound getRound(int index) {
        CustomRound round = null;
        // This returns null when no rounds are set or the index is out of range.
        if (rounds != null && index >= 0 && index < getCount()) {
            round = (CustomRound) rounds.get(index);
        }

        return round;
    }

}
