/*
 * Renders a leaderboard as a list of columns, one for each hole, plus match and total columns for
 * two competing teams. setChallengeGames collects hole numbers from every game's stats and drops
 * those the subclass excludes. It orders them with buildHoleList, using the handicapper's ranks,
 * then inserts the codes 101, 102 and 103 with addSpecialHoles. getView dispatches on each code:
 * 101 to 103 go to getMatchView, 99 goes to getTotalView, and any other value goes to the
 * subclass's getHoleView. Match and total rows read the public nassauStats field on every bind and
 * show data only when challengeGames holds exactly two games.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.melriria.game.R;
import org.melriria.game.data.model.ChallengeGame;
import org.melriria.game.data.model.NassauStats;
import org.melriria.game.data.model.object.MyLongSparseArray;

public abstract class LeaderboardAdapter extends BaseAdapter {

    public static final String TAG = AppUtils.getClassName(LeaderboardAdapter.class);

    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Row keys in display order: hole numbers, 101/102/103 for the front, back and overall match
     * rows, and 99 for the total row. While null, the list has no rows.
     */
    public ArrayList<Integer> holeOrder;
    public ArrayList<ChallengeGame> challengeGames;
    public NassauStats nassauStats;
    public RoundSessionManager handicapper;
    /**
     * Index 0 is the width of match and total columns; index 1 is the height unit for one user's
     * row.
     */
    public int[] columnWidths;
    public DecimalFormat scoreFormat;

    public LeaderboardAdapter(Activity activity, int[] columnWidths, RoundSessionManager handicapper) {
        this.activity = activity;
        this.columnWidths = columnWidths;
        inflater = LayoutInflater.from(activity);
        this.handicapper = handicapper;

        // Set decimel format
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // Forcing '.' and ',' keeps formatted points using the same separators whatever the device
        // locale uses.
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');

        // Positive values get an explicit plus sign and at most two decimals, so 1.5 prints as
        // "+1.5" and -2.25 as "-2.25".
        scoreFormat = new DecimalFormat("+#.##;-#.##", symbols);
    }

    /**
     * Return a current match based on a scoring type
     */
    public static NassauStats.Match getCurrentMatch(NassauStats nassauStats, PressSide type) {
        // OVERALL always takes current_match_overall. Front and back take current_match only when
        // its options contain that side's key; otherwise the result is null, which callers treat
        // as no running match.
        NassauStats.Match match = null;
        if (type == PressSide.OVERALL) {
            match = nassauStats.current_match_overall;
        } else if (nassauStats.current_match != null && nassauStats.current_match.options.contains(type.getKey())) {
            match = nassauStats.current_match;
        }

        return match;
    }

    public abstract View.OnClickListener getClickListener();

    public abstract boolean isHoleExcluded(ChallengeGame.GameStats.HoleStats stats, ChallengeGame game);

    public abstract float getScoreScale();

    public abstract float getTotalScale();

    public abstract void applyHoleOrder(ArrayList<Integer> holeOrder);

    /**
     * Steps forward only below 9: 3 gives 4, while 9 or 12 come back unchanged.
     */
    public int nextHole(int holeNumber) {
        if (holeNumber < 9) {
            return (holeNumber + 1);
        }

        return holeNumber;
    }

    public String getTitle(Context context, PressSide type) {
        return type.getTitle(context);
    }

    /**
     * Uses the absolute difference, so the direction comes only from the chosen string resource:
     * -3 with the "down" resource is shown with 3.
     */
    public String formatMatchResult(int scoreDiff, int res) {
        return getString(res, Math.abs(scoreDiff));
    }

    /**
     * Maps match-row codes to sides; any other code yields null.
     */
    public PressSide toScoreType(int team) {
        switch (team) {
            case 101:
                return PressSide.FRONT;
            case 102:
                return PressSide.BACK;
            case 103:
                return PressSide.OVERALL;
        }

        return null;
    }

    /**
     * Makes the row 1.5dp shorter than the height unit in columnWidths[1], leaving a gap between
     * rows. The view must already have layout params.
     */
    public void adjustRowHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (columnWidths[1] - (int) UnitUtils.dipToPx(getResources(), 1.5f));
        view.setLayoutParams(layoutParams);
    }

    @Override
    public int getCount() {
        return holeOrder != null ? holeOrder.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are keyed by holeOrder positions, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Values must stay within 0 to 2, matching getViewTypeCount, or ListView recycling hands
        // rows to the wrong builder.
        int type;

        // 0: hole, 1: match of a nine or overall (101-103), 2: total (99)
        switch (holeOrder.get(position)) {
            case 101:
            case 102:
            case 103: {
                type = 1;
                break;
            }
            case 99: {
                type = 2;
                break;
            }
            default: {
                type = 0;
                break;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View view = null;

        // With the current three types the default branch is not reached; it would return a blank
        // view.
        switch (type) {
            case 0: {
                view = getHoleView(position, convertView, parent);
                break;
            }
            case 1: {
                view = getMatchView(position, convertView, parent);
                break;
            }
            case 2: {
                view = getTotalView(convertView, parent);
                break;
            }
            default: {
                if (convertView == null) {
                    convertView = new View(activity);
                }
                view = convertView;
            }
        }

        return view;
    }

    public abstract View getHoleView(int position, View convertView, ViewGroup parent);

    public abstract int getMatchLayoutId();

    /**
     * Builds or reuses a two-team match row for the side named by the row's code and fills it from
     * nassauStats. Only the first two games in challengeGames are bound to cells.
     */
    public View getMatchView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // New rows get the fixed match-column width, and their views are looked up once and
            // cached in the tag so recycled rows skip findViewById.
            viewHolder = new ViewHolder(2);
            convertView = inflater.inflate(getMatchLayoutId(), parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = columnWidths[0];
            convertView.setLayoutParams(layoutParams);

            // Find views
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_leaderboard_press_title);
            viewHolder.players[0].nameView = (TextView) convertView.findViewById(R.id.txt_leaderboard_press_player_one);
            viewHolder.players[0].scoreView = (TextView) convertView.findViewById(R.id.txt_leaderboard_points_player_one);
            adjustRowHeight((View) viewHolder.players[0].nameView.getParent());
            viewHolder.players[1].nameView = (TextView) convertView.findViewById(R.id.txt_leaderboard_press_player_two);
            viewHolder.players[1].scoreView = (TextView) convertView.findViewById(R.id.txt_leaderboard_points_player_two);
            adjustRowHeight((View) viewHolder.players[1].nameView.getParent());

            viewHolder.players[0].nameView.setOnClickListener(getClickListener());
            viewHolder.players[1].nameView.setOnClickListener(getClickListener());

            // Set holder
            convertView.setTag(viewHolder);
        } else {
            // The tag is always a ViewHolder here, because type-1 rows are recycled only among
            // themselves.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Without games a recycled row keeps whatever it showed before.
        if (challengeGames != null) {
            // Type-1 rows carry codes 101 to 103, so the side is never null here.
            PressSide type = toScoreType(holeOrder.get(position));

            // Map team score to challengeGame
            MyLongSparseArray<TeamStanding> teamScorePairs = new MyLongSparseArray<>();

            TeamStanding firstOpponent = new TeamStanding();
            TeamStanding secondOpponent = new TeamStanding();

            // Set title of nine
            viewHolder.title.setText(getTitle(convertView.getContext(), type));

            // Set the scores for each challengeGame
            boolean isEncounter = false;
            boolean isScoreEmpty = true;
            // The running match is scored only for exactly two teams; otherwise both standings
            // keep team id 0 and a difference of 0.
            if (nassauStats != null && challengeGames.size() == 2) {
                NassauStats.Match match = getCurrentMatch(nassauStats, type);
                int scoreDiff = 0;
                if (match != null) {
                    isEncounter = true;
                    if (match.holes_won_in_match != null && !match.holes_won_in_match.isEmpty()) {
                        int score = match.holes_won_in_match.get(challengeGames.get(0).team_id),
                                opponentScore = match.holes_won_in_match.get(challengeGames.get(1).team_id);

                        // A match where neither team has won a hole stays empty. Example: 3 holes
                        // won against 1 gives a difference of +2 for the first team and -2 for the
                        // second.
                        if (score != 0 || opponentScore != 0) {
                            isScoreEmpty = false;
                            scoreDiff = (score - opponentScore);
                        }
                    }
                }

                firstOpponent.teamId = challengeGames.get(0).team_id;
                secondOpponent.teamId = challengeGames.get(1).team_id;
                firstOpponent.scoreDiff = scoreDiff;
                secondOpponent.scoreDiff = (scoreDiff * -1);
            }

            // Points of the finished matches for each team
            firstOpponent.pointsList = new ArrayList<>();
            secondOpponent.pointsList = new ArrayList<>();

            if(nassauStats!=null) {
                if (nassauStats.finished_matches != null && !nassauStats.finished_matches.isEmpty()) {
                    for (int i = 0; i < nassauStats.finished_matches.size(); i++) {

                        NassauStats.Match match = nassauStats.finished_matches.get(i);
                        // A finished match counts only for the side in its options. The winner
                        // gets +points and the other team -points: 1.5 points won by the second
                        // team adds -1.5 and +1.5. A winner matching neither team is skipped.
                        if (match.options.contains(type.getKey())) {
                            float points = match.points;
                            if (match.winner == firstOpponent.teamId) {
                                firstOpponent.pointsList.add(points);
                                secondOpponent.pointsList.add(points * -1);
                            } else if (match.winner == secondOpponent.teamId) {
                                firstOpponent.pointsList.add(points * -1);
                                secondOpponent.pointsList.add(points);
                            }
                        }
                    }
                }
            }

            // Finished matches make the row non-empty even when the running match has no holes
            // won. Both lists always grow together, so the two checks agree.
            if(isScoreEmpty) {
                if(!firstOpponent.pointsList.isEmpty() && !secondOpponent.pointsList.isEmpty()){
                    isScoreEmpty=false;
                }
            }

            // When both team ids are still 0, the second put replaces the first under the same
            // key.
            teamScorePairs.put(firstOpponent.teamId, firstOpponent);
            teamScorePairs.put(secondOpponent.teamId, secondOpponent);

            // Place scores into cell views
            int index = 1;
            // The number of users in each game sets its cell height.
            for (ChallengeGame challengeGame : challengeGames) {

                if (index == 1) {
                    bindScoreCell(viewHolder.players[0].nameView, viewHolder.players[0].scoreView,
                            teamScorePairs.get(challengeGame.team_id), isEncounter, challengeGame.user_id.length, isScoreEmpty);
                } else if (index == 2) {
                    bindScoreCell(viewHolder.players[1].nameView, viewHolder.players[1].scoreView,
                            teamScorePairs.get(challengeGame.team_id), isEncounter, challengeGame.user_id.length, isScoreEmpty);
                }

                index++;
            }
        }

        return convertView;
    }

    /**
     * Builds or reuses the total row and shows the accrued-points difference from each team's
     * side. Example: 3.5 and 1 accrued gives "+2.5" on the up colour for the first team and "-2.5"
     * on the down colour for the second; equal totals show the all-square text.
     */
    public View getTotalView(View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder(2);
            convertView = inflater.inflate(getTotalLayoutId(), parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = columnWidths[0];
            convertView.setLayoutParams(layoutParams);

            // Find the views
            viewHolder.players[0].nameView = (TextView) convertView.findViewById(R.id.txt_leaderboard_total_player_one);
            adjustRowHeight((View) viewHolder.players[0].nameView.getParent());
            viewHolder.players[1].nameView = (TextView) convertView.findViewById(R.id.txt_leaderboard_total_player_two);
            adjustRowHeight((View) viewHolder.players[1].nameView.getParent());

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (challengeGames != null) {
            // Get the difference of challengeGame vs challengeGame points
            float pointDiff = 0;
            // The difference stays 0 (all square) unless there are exactly two games and stats
            // exist.
            if (challengeGames.size() == 2 && nassauStats != null) {
                pointDiff = nassauStats.points_accrued.get(challengeGames.get(0).team_id) - nassauStats.points_accrued.get(challengeGames.get(1).team_id);
            }

            // Add in points text view
            int index = 1;
            for (ChallengeGame challengeGame : challengeGames) {
                TextView pointsView = null;
                int color = R.color.leaderboard_matchplay_up;

                if (index == 1) {
                    pointsView = viewHolder.players[0].nameView;
                    if (pointDiff > 0) {
                        color = R.color.leaderboard_matchplay_up;
                        pointsView.setText(scoreFormat.format(pointDiff));
                    } else if (pointDiff < 0) {
                        color = R.color.leaderboard_matchplay_dn;
                        pointsView.setText(scoreFormat.format(pointDiff));
                    } else {
                        color = R.color.leaderboard_matchplay_as;
                        pointsView.setText(getString(R.string.live_leaderboard_as));
                    }
                } else if (index == 2) {
                    pointsView = viewHolder.players[1].nameView;
                    if (pointDiff > 0) {
                        color = R.color.leaderboard_matchplay_dn;
                        pointsView.setText(scoreFormat.format(-1 * pointDiff));
                    } else if (pointDiff < 0) {
                        color = R.color.leaderboard_matchplay_up;
                        pointsView.setText(scoreFormat.format(-1 * pointDiff));
                    } else {
                        color = R.color.leaderboard_matchplay_as;
                        pointsView.setText(getString(R.string.live_leaderboard_as));
                    }
                } else {
                    // Games after the second get no cell.
                    continue;
                }

                LinearLayout pointsLayout = (LinearLayout) pointsView.getParent();
                pointsLayout.setBackgroundColor(ContextCompat.getColor(activity, color));
                // Set height of the layout
                ViewGroup.LayoutParams layoutParams = pointsLayout.getLayoutParams();
                // The points block grows with the number of users in that game.
                layoutParams.height = getRowHeight(challengeGame.user_id.length);
                pointsLayout.setLayoutParams(layoutParams);

                index++;
            }
        }

        return convertView;
    }

    /**
     * One height unit per user, minus 1dp. Example: with columnWidths[1] at 100px and 1dp at 3px,
     * two users give 197. Zero or negative counts give 0.
     */
    public int getRowHeight(int numUsers) {
        int height = 0;
        if (numUsers > 0) {
            height = (int) ((columnWidths[1]) * numUsers - UnitUtils.dipToPx(getResources(), 1.0f));
        }
        return height;
    }

    public abstract int getTotalLayoutId();

    /**
     * Fills one team's match cell. With a running match, it lists each finished match's points on
     * its own line and shows the holes difference as up, down or all square. Without one, the
     * difference stays 0, so the cell always takes the all-square styling while its text is the
     * sum of the finished points.
     */
    public final void bindScoreCell(TextView nameView, TextView scoreView, TeamStanding teamStanding, boolean isEncounter, int foursomeSize, boolean isScoreEmpty) {
        int color = R.color.leaderboard_holes_player;
        int resourceId = android.R.color.transparent;
        String points= "";
        int scoreDiff = 0;
        float scoreSum = 0;

        // A missing standing or an empty score shows the grey empty marker in the smaller text
        // size.
        if (teamStanding!=null && isScoreEmpty==false) {

            if(isEncounter) {
                if(teamStanding.pointsList != null && !teamStanding.pointsList.isEmpty()) {
                    for (float point : teamStanding.pointsList) {
                        points += scoreFormat.format(point) + "\n";
                    }
                }
                // With no finished match the text is empty, clearing a recycled row's points.
                scoreView.setText(points);
                scoreDiff = teamStanding.scoreDiff;

            } else {

                if(teamStanding.pointsList != null && !teamStanding.pointsList.isEmpty()) {
                    for (float score : teamStanding.pointsList) {
                        scoreSum += score;
                    }
                }
                scoreView.setText("");
            }

            nameView.setTextColor(ContextCompat.getColor(activity, R.color.cgWhite));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.leaderboard_press_cell_score_text_size));

            if (scoreDiff > 0) {
                nameView.setText(isEncounter ? formatMatchResult(scoreDiff, R.string.live_leaderboard_up) : formatScore(scoreSum));
                resourceId = R.drawable.rounded_rectangle_green_filled;
                color = R.color.leaderboard_matchplay_up;
            } else if (scoreDiff < 0) {
                nameView.setText(isEncounter ? formatMatchResult(scoreDiff, R.string.live_leaderboard_dn) : formatScore(scoreSum));
                resourceId = R.drawable.rounded_rectangle_orange_filled;
                color = R.color.leaderboard_matchplay_dn;
            } else {
                nameView.setText(isEncounter ? getString(R.string.live_leaderboard_as) : formatScore(scoreSum));
                resourceId = R.drawable.rounded_rectangle_blue_filled;
                color = R.color.leaderboard_matchplay_as;
            }
        } else {
            scoreView.setText("");
            nameView.setTextColor(ContextCompat.getColor(activity, R.color.fuseGreyChart));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.leaderboard_cell_score_text_size));
            nameView.setText(getString(R.string.live_leaderboard_empty));
        }
        // A scored running match gets the hole style with a rounded drawable; every other case
        // gets the match style, with a plain colour background.
        if (isEncounter && !isScoreEmpty) {
            setHoleCellStyle(nameView, foursomeSize, resourceId);
        } else {
            setMatchCellStyle(nameView, foursomeSize, color);
        }
    }

    /**
     * Return the holes sorted by their ordering rank. If the hole after the second to last one
     * is missing, it is placed before the last hole.
     */
    public final ArrayList<Integer> buildHoleList(Set<Integer> positiveHoles, RoundSessionManager handicapper, int numHoles) {
        // TreeSet input iterates in ascending order and Collections.sort is stable, so holes with
        // equal rank stay in ascending hole order.
        Integer[] keys = (Integer[]) positiveHoles.toArray(new Integer[positiveHoles.size()]);

        ArrayList<Integer> result = null;
        int finalHole = -1;

        ArrayList<Map.Entry<Integer, Integer>> sortedHoles = new ArrayList<>(keys.length);

        // Pair each hole with its ordering rank; the total (99) always comes last
        for (final Integer i : keys) {
            int order = i == 99 ? Integer.MAX_VALUE : handicapper.getHoleFirstOrderingRank(ShotListMap.packPair(i, 0));
            sortedHoles.add(new AbstractMap.SimpleEntry<>(i, order));
        }

        Collections.sort(sortedHoles, (o1, o2) -> compareByValue(o1, o2));

        if (sortedHoles.size() > 1) {
            finalHole = sortedHoles.get(sortedHoles.size() - 2).getKey();
            if (finalHole == numHoles) {
                finalHole = 1;
            } else {
                finalHole++;
            }

            for (int i = 1; i <= numHoles; i++) {
                if (positiveHoles.contains(finalHole)) {
                    if (finalHole == numHoles) {
                        finalHole = 1;
                    } else {
                        finalHole++;
                    }
                } else {
                    break;
                }
            }
        }

        if (finalHole == -1 || positiveHoles.contains(finalHole)) {
            result = new ArrayList<>(keys.length);
            for (int i = 0; i < keys.length; i++) {
                result.add((int) sortedHoles.get(i).getKey());
            }
        } else {
            result = new ArrayList<>(keys.length + 1);
            for (int i = 0; i < keys.length - 1; i++) {
                result.add((int) sortedHoles.get(i).getKey());
            }

            result.add(finalHole);
            result.add((int) sortedHoles.get(sortedHoles.size() - 1).getKey());
        }

        // The subclass sees the order before the 101 to 103 codes are added.
        applyHoleOrder(result);

        return result;
    }

    /**
     * Sorts ascending by rank. Comparing instead of subtracting keeps Integer.MAX_VALUE, used for
     * 99, from overflowing.
     */
    public static int compareByValue(Map.Entry<Integer, Integer> a, Map.Entry<Integer, Integer> b) {
        if (a.getValue() < b.getValue()) {
            return -1;
        }
        if (a.getValue() > b.getValue()) {
            return 1;
        }
        return 0;
    }

    /**
     * A null list throws in the loop after the field has been assigned. Games without hole stats
     * are skipped, and numHoles becomes the largest hole key other than 99.
     */
    public void setChallengeGames(ArrayList<ChallengeGame> challengeGames) {
        this.challengeGames = challengeGames;

        Set<Integer> positiveHoles = new TreeSet<>();

        int numHoles = 0;
        for (ChallengeGame challengeGame : challengeGames) {
            if (challengeGame.game_stats == null || challengeGame.game_stats.holeno_stats == null) continue;

            for (int i = 0; i < challengeGame.game_stats.holeno_stats.size(); i++) {
                int parNo = challengeGame.game_stats.holeno_stats.keyAt(i);
                if (parNo != 99) {
                    numHoles = numHoles < parNo ? parNo : numHoles;
                }

                // A hole is kept if any game does not exclude it, since the set merges all games.
                if (!isHoleExcluded(challengeGame.game_stats.holeno_stats.get(parNo), challengeGame)) {
                    positiveHoles.add(parNo);
                }
            }
        }

        holeOrder = buildHoleList(positiveHoles, handicapper, numHoles);

        addSpecialHoles(holeOrder);

        notifyDataSetChanged();
    }

    /**
     * Puts 103 and then 102 at the same index, so 102 ends before 103, and then puts 101 at the
     * nine-hole index. Example: 18 holes plus 99 becomes [h1..h9, 101, h10..h18, 102, 103, 99]; 9
     * holes plus 99 becomes [h1..h9, 101, 102, 103, 99]. Lists of one or zero entries get no
     * codes.
     */
    public final List<Integer> addSpecialHoles(List<Integer> holeOrder) {

        int index9Front = (holeOrder.size() > 9 ? 9 : holeOrder.size() - 1);
        int indexFront = (holeOrder.size() > 18 ? 18 : holeOrder.size() - 1);

        if (indexFront > 0) {
            holeOrder.add(indexFront, 103);
        }
        if (indexFront > 0) {
            holeOrder.add(indexFront, 102);
        }
        if (index9Front > 0) {
            holeOrder.add(index9Front, 101);
        }
        return holeOrder;
    }

    public String formatScore(float points) {
        return scoreFormat.format(points);
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public String getString(int resource, Object... args) {
        return activity.getString(resource, args);
    }

    /**
     * Expects the view to sit in a LinearLayout inside a FrameLayout. The frame gets the row
     * height and colour, and the view becomes a square of columnWidths[1] times getScoreScale with
     * no background.
     */
    public final void setMatchCellStyle(TextView scoreView, int foursomeSize, int color) {
        FrameLayout frameLayout = (FrameLayout) scoreView.getParent().getParent();
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.height = getRowHeight(foursomeSize);
        frameLayout.setBackgroundResource(color);
        frameLayout.setLayoutParams(layoutParams);

        LinearLayout linearLayout = (LinearLayout) scoreView.getParent();
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        frameLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        linearLayout.setLayoutParams(frameLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) scoreView.getLayoutParams();
        linearLayoutParams.height = linearLayoutParams.width = (int) (columnWidths[1] * getScoreScale());
        scoreView.setBackgroundResource(0);
        scoreView.setLayoutParams(linearLayoutParams);
    }

    /**
     * Same layout as the match style, but the frame keeps the holes background. The view becomes a
     * square of columnWidths[0] times getTotalScale, and the drawable id passed in as color
     * becomes its background.
     */
    public final void setHoleCellStyle(TextView scoreView, int foursomeSize, int color) {
        FrameLayout frameLayout = (FrameLayout) scoreView.getParent().getParent();
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.height = getRowHeight(foursomeSize);
        frameLayout.setBackgroundResource(R.color.leaderboard_holes_player);
        frameLayout.setLayoutParams(layoutParams);

        LinearLayout linearLayout = (LinearLayout) scoreView.getParent();
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        frameLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        linearLayout.setLayoutParams(frameLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) scoreView.getLayoutParams();
        linearLayoutParams.height = linearLayoutParams.width = (int) (columnWidths[0] * getTotalScale());
        scoreView.setBackgroundResource(color);
        scoreView.setLayoutParams(linearLayoutParams);
    }

    /**
     * One team's view of a match row: signed points from finished matches and the holes difference
     * in the running match.
     */
    public static class TeamStanding {
        public long teamId;
        public List<Float> pointsList;
        public int scoreDiff;
    }

    /**
     * Arrays are sized by the constructor argument; this adapter always passes 2, one cell per
     * team.
     */
    public static class ViewHolder {
        public PlayerCell[] players;
        public int[] cellWidths;
        public int[] cellHeights;
        public TextView title;

        public class PlayerCell {
            public ViewFlipper flipper;
            public TextView scoreView;
            public TextView nameView;
        }

        public ViewHolder(int size) {
            players = new PlayerCell[size];
            cellWidths = new int[size];
            cellHeights = new int[size];
            for (int i = 0; i < size; i++) {
                players[i] = new PlayerCell();
                cellWidths[i] = cellHeights[i] = 0;
            }
        }
    }
}
