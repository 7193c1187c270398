/*
 * Shows a hole-by-hole leaderboard for a challenge and polls the server for its data. start() runs
 * LoadLeaderboardTask, which fetches and parses the challenge, games, teams, Nassau stats and
 * users on a background thread. Each successful pass posts notifyResults to the UI thread. That
 * reports users, the latest unprocessed press by another player and who may press, then hands the
 * games to the base adapter. getHoleView then reads the shared challengeGames, holeOrder and
 * challenge fields to draw each hole column, highlighting the lowest net score. Fields such as
 * challenge and nassauStats are written by the task and read by the UI code, so rows are only
 * complete after a load.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ChallengeGame;
import org.melriria.game.data.model.ChallengeUser;
import org.melriria.game.data.model.NassauPress;
import org.melriria.game.data.model.NassauStats;
import org.melriria.game.data.model.Team;
import org.melriria.game.data.model.TeamUser;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.ui.nassau.NassauLandscapeLeaderboardActivity;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;

public class HoleLeaderboardAdapter extends LeaderboardAdapter implements Refreshable {
    public static final String TAG = AppUtils.getClassName(HoleLeaderboardAdapter.class);
    public final long challengeId;
    public Challenge challenge;
    /**
     * Rebuilt by setUsers on each successful load and null before the first one; both the
     * landscape leaderboard launch and the press-owner lookup read it.
     */
    public ArrayList activeUsers;
    public ArrayList pendingUsers;
    /**
     * Holds the running poller; stop() clears it so the next start() builds a fresh task.
     */
    public LoadLeaderboardTask loadTask;
    /**
     * Team list parsed on the background thread and read by notifyWhoCanPress to find the current
     * user's team.
     */
    public List whoCanPressList;
    /**
     * Last press already announced, so that repeated polls returning the same unprocessed press do
     * not fire onPressChanged again.
     */
    public NassauPress latestPress;
    /**
     * Picks the flipper child shown for a dash cell: child 0 when true, child 1 otherwise.
     */
    public boolean showDash = false;
    public final View.OnClickListener onClickListener;
    public final Callbacks callbacks;

    public HoleLeaderboardAdapter(Activity activity, long challengeId, int[] columnWidths,
                                  RoundSessionManager roundSessionManager,
                                  UsersCallback usersCallback,
                                  WhoCanPressListener whoCanPressListener,
                                  PressChangeListener pressChangeListener,
                                  FailureListener failureListener) {
        super(activity, columnWidths, roundSessionManager);
        this.challengeId = challengeId;
        // The lambda reads the adapter's fields only when clicked, so the new screen gets whatever
        // the most recent load stored.
        onClickListener = view -> openLeaderboard(activity, view);
        // Each forwarded call checks its listener for null, so callers may pass null for any
        // listener they do not need.
        callbacks = new Callbacks() {
            @Override
            public void onUsersLoaded(User[] active, User[] pending) {
                if (usersCallback != null) {
                    usersCallback.onUsersChanged(active, pending);
                }
            }

            @Override
            public void onWhoCanPress(List<String> list, TeamUser teamUser, boolean noPress) {
                if (whoCanPressListener != null) {
                    whoCanPressListener.onWhoCanPress(list, teamUser, noPress);
                }
            }

            @Override
            public void onPressChanged(NassauPress press, User user) {
                if (pressChangeListener != null) {
                    pressChangeListener.onPressChanged(press, user);
                }
            }

            @Override
            public void onLoadFailed() {
                if (failureListener != null) {
                    failureListener.onFailure();
                }
            }
        };
    }

    /**
     * Linear scan that returns the first user with a matching id, or null when the list is empty
     * or has no match.
     */
    public static User findUserById(List<User> list, long id) {
        for (User user : list) {
            if (user.getId() == id) {
                return user;
            }
        }
        return null;
    }

    private void openLeaderboard(Activity activity, View view) {
        activity.startActivity(NassauLandscapeLeaderboardActivity.createIntent(activity, challenge, activeUsers, pendingUsers, challengeGames, holeOrder, nassauStats));
    }

    /**
     * Reports press options only for the team of the signed-in user; the listener is not called
     * when that user is on no team or the team has no entry or an empty list in the map.
     */
    public final void notifyWhoCanPress(List<Team> list, Map<Long, List<String>> map, boolean noPress, WhoCanPressListener whoCanPressListener) {
        List names = new ArrayList<>();
        TeamUser teamUser = null;
        long currentUserId = UserSession.getUserId();
        // The label lets the inner match break out of both loops at the first team entry for the
        // current user.
        search:
        for (Team team : list) {
            Iterator it = team.teamUsers.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                TeamUser candidate = (TeamUser) it.next();
                if (currentUserId == candidate.user_id) {
                    teamUser = candidate;
                    break search;
                }
            }
        }
        if (teamUser == null) {
            Logger4.log(TAG, "User's id not found in team list");
            return;
        }
        // The map is keyed by team id, so only the presser names for the user's own team are
        // converted to PressSide values.
        List<String> pressers = map.get(teamUser.team_id);
        if (pressers != null && !pressers.isEmpty()) {
            for (String name : pressers) {
                names.add(PressSide.fromString(name));
            }
            whoCanPressListener.onWhoCanPress(names, teamUser, noPress);
        }
    }

    /**
     * Keeps the press with the highest hole number; because the test is strictly greater, ties
     * keep the earlier entry, e.g. holes 3, 7, 7 yield the first 7. An empty list gives null.
     */
    public final NassauPress findLatestPress(List<NassauPress> list) {
        NassauPress latest = null;
        for (int i = 0; i < list.size(); i++) {
            NassauPress candidate = list.get(i);
            if (latest == null || candidate.holeno > latest.holeno) {
                latest = candidate;
            }
        }
        return latest;
    }

    /**
     * Wrapping the Arrays.asList views in new ArrayLists gives lists that are independent of the
     * passed arrays and can be resized.
     */
    public final void setUsers(User[] active, User[] pending) {
        activeUsers = new ArrayList(Arrays.asList(active));
        pendingUsers = new ArrayList(Arrays.asList(pending));
    }

    public final void bindHoleCell(LeaderboardAdapter.ViewHolder.PlayerCell playerCell, int score, int hcp, boolean playerHasScore, boolean isLowest) {
        CharSequence text;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setHoleView() called with: score = [");
        stringBuilder.append(score);
        stringBuilder.append("], hcp = [");
        stringBuilder.append(hcp);
        stringBuilder.append("], playerHasScore = [");
        stringBuilder.append(playerHasScore);
        stringBuilder.append("]");
        // Three cases: no score while no player has one shows the empty placeholder; a missing
        // score while others have scored shows a dash; a positive score is shown, tinted when it
        // ties for the lowest net.
        if (score <= 0 && !playerHasScore) {
            playerCell.nameView.setText(getString(R.string.live_leaderboard_empty));
            playerCell.flipper.setDisplayedChild(0);
            playerCell.flipper.setBackgroundColor(ContextCompat.getColor(activity, R.color.leaderboard_holes_player));
        } else if (score <= 0 && playerHasScore) {
            playerCell.nameView.setText("-");
            playerCell.flipper.setDisplayedChild(showDash ? 0 : 1);
            playerCell.flipper.setBackgroundColor(ContextCompat.getColor(activity, R.color.leaderboard_holes_player));
        } else {
            playerCell.nameView.setText(String.valueOf(score));
            playerCell.flipper.setDisplayedChild(0);
            if (isLowest) {
                playerCell.flipper.setBackgroundColor(ContextCompat.getColor(activity, R.color.leaderboard_holes_player_lowest));
            } else {
                playerCell.flipper.setBackgroundColor(ContextCompat.getColor(activity, R.color.leaderboard_holes_player));
            }
        }
        // Handicap text uses a signed format, e.g. 1 becomes "+1" and -2 stays "-2", while 0 gives
        // an empty string. Type 1 shows it only when use_handicap is nonzero; type 2 always does;
        // other types leave scoreView unchanged.
        int challengeType = challenge.challenge_type_id;
        if (challengeType == 1) {
            if (challenge.attribute_value.use_handicap == 0) {
                playerCell.scoreView.setText("");
            } else {
                text = hcp != 0 ? String.format(Locale.US, "%+d", new Object[]{Integer.valueOf(hcp)}) : "";
                playerCell.scoreView.setText(text);
            }
        } else if (challengeType != 2) {
        } else {
            if (hcp != 0) {
                text = String.format(Locale.US, "%+d", new Object[]{Integer.valueOf(hcp)});
            } else {
                text = "";
            }
            playerCell.scoreView.setText(text);
        }
    }

    @Override
    public void applyHoleOrder(ArrayList<Integer> holes) {
        // An empty order is filled in place with holes 1, 2 and 99; getHoleView titles 99 as "-".
        // A non-empty order is left as given.
        if (holes.isEmpty()) {
            holes.add(1);
            holes.add(2);
            holes.add(99);
        }
    }

    @Override
    public View getHoleView(int position, View view, ViewGroup viewGroup) {
        HoleLeaderboardAdapter holeLeaderboardAdapter = this;
        View row = view;
        ViewHolder viewHolder;
        if (row == null) {
            // The holder has four player cells, each with a flipper, a name text and a handicap
            // text; stored as the tag, it lets recycled rows skip the lookups.
            viewHolder = new ViewHolder(4);
            View inflated = holeLeaderboardAdapter.inflater.inflate(R.layout.view_leaderboard_hole, viewGroup, false);
            android.view.ViewGroup.LayoutParams layoutParams = inflated.getLayoutParams();
            // Every hole column takes the first configured column width.
            layoutParams.width = holeLeaderboardAdapter.columnWidths[0];
            inflated.setLayoutParams(layoutParams);
            viewHolder.title = (TextView) inflated.findViewById(R.id.txt_leaderboard_hole_title);
            viewHolder.players[0].flipper = (ViewFlipper) inflated.findViewById(R.id.vf_leaderboard_hole_player_one);
            viewHolder.players[0].nameView = (TextView) inflated.findViewById(R.id.txt_leaderboard_hole_player_one);
            viewHolder.players[0].scoreView = (TextView) inflated.findViewById(R.id.ll_leaderboard_hole_dots_one);
            adjustRowHeight(viewHolder.players[0].flipper);
            viewHolder.players[1].flipper = (ViewFlipper) inflated.findViewById(R.id.vf_leaderboard_hole_player_two);
            viewHolder.players[1].nameView = (TextView) inflated.findViewById(R.id.txt_leaderboard_hole_player_two);
            viewHolder.players[1].scoreView = (TextView) inflated.findViewById(R.id.ll_leaderboard_hole_dots_two);
            adjustRowHeight(viewHolder.players[1].flipper);
            viewHolder.players[2].flipper = (ViewFlipper) inflated.findViewById(R.id.vf_leaderboard_hole_player_three);
            viewHolder.players[2].nameView = (TextView) inflated.findViewById(R.id.txt_leaderboard_hole_player_three);
            viewHolder.players[2].scoreView = (TextView) inflated.findViewById(R.id.ll_leaderboard_hole_dots_three);
            adjustRowHeight(viewHolder.players[2].flipper);
            viewHolder.players[3].flipper = (ViewFlipper) inflated.findViewById(R.id.vf_leaderboard_hole_player_four);
            viewHolder.players[3].nameView = (TextView) inflated.findViewById(R.id.txt_leaderboard_hole_player_four);
            viewHolder.players[3].scoreView = (TextView) inflated.findViewById(R.id.ll_leaderboard_hole_dots_four);
            adjustRowHeight(viewHolder.players[3].flipper);
            inflated.setTag(viewHolder);
            row = inflated;
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Before games load, or past the end of the hole order, only a placeholder title is set:
        // "TOTAL" at position 2, otherwise position + 1 with the first player's flipper on child
        // 1.
        if (challengeGames == null || holeOrder.size() <= position) {
            if (position == 2) {
                viewHolder.title.setText("TOTAL");
            } else {
                viewHolder.title.setText(String.valueOf(position + 1));
                viewHolder.players[0].flipper.setDisplayedChild(1);
            }
            return row;
        }
        // Indexes of the players sharing the lowest net score on this hole; the set is replaced
        // whenever a strictly lower score appears.
        HashSet lowest = new HashSet(4);
        int hole = ((Integer) holeOrder.get(position)).intValue();
        viewHolder.title.setText(hole == 99 ? "-" : String.valueOf(hole));
        int score = Integer.MAX_VALUE;
        Iterator it = challengeGames.iterator();
        // Counts users across all games in order, so cell index n is the nth user over every game.
        // This matches the flattened order of allGameUsers.
        int player = 0;
        boolean anyScore = false;
        while (it.hasNext()) {
            ChallengeGame challengeGame = (ChallengeGame) it.next();
            for (int userIndex = 0; userIndex < challengeGame.user_id.length; userIndex++) {
                int holeScore;
                int holeHcp;
                int playerIndex;
                if (hole == 99) {
                    playerIndex = player;
                    // For hole 99 every cell gets score -1 and hcp -1; anyScore stays false, so
                    // each cell shows the empty placeholder.
                    viewHolder.cellHeights[playerIndex] = -1;
                    viewHolder.cellWidths[playerIndex] = -1;
                } else {
                    ChallengeGame.GameStats.HoleStats holeStats;
                    if (challengeGame.game_stats == null || challengeGame.game_stats.holeno_stats == null) {
                        holeStats = null;
                    } else {
                        holeStats = challengeGame.game_stats.holeno_stats.get(hole, null);
                    }
                    if (holeStats != null) {
                        // cellWidths is reused to hold this hole's gross score, with -1 when there
                        // are no stats or no entry for the user.
                        holeScore = (Integer) holeStats.score.get(challengeGame.user_id[userIndex], Integer.valueOf(-1));
                    } else {
                        holeScore = -1;
                    }
                    viewHolder.cellWidths[player] = holeScore;
                    if (holeStats != null) {
                        // cellHeights holds the handicap adjustment negated, so gross plus this
                        // value is the net score. Adjustment 1 on a 5 gives net 4.
                        holeHcp = ((Integer) holeStats.hcp_adjustment.get(challengeGame.user_id[userIndex], Integer.valueOf(0))).intValue() * -1;
                    } else {
                        holeHcp = 0;
                    }
                    viewHolder.cellHeights[player] = holeHcp;
                    // Only positive scores compete for lowest and mark that someone has scored.
                    // Gross 5 with adjustment 1 and gross 4 with adjustment 0 both net 4, so both
                    // indexes land in the set.
                    if (viewHolder.cellWidths[player] > 0) {
                        playerIndex = player;
                        if (viewHolder.cellWidths[playerIndex] + viewHolder.cellHeights[playerIndex] < score) {
                            lowest = new HashSet(4);
                            lowest.add(Integer.valueOf(playerIndex));
                            score = viewHolder.cellWidths[playerIndex] + viewHolder.cellHeights[playerIndex];
                        } else if (viewHolder.cellWidths[playerIndex] + viewHolder.cellHeights[playerIndex] == score) {
                            lowest.add(Integer.valueOf(playerIndex));
                        }
                        anyScore = true;
                    }
                }
                player++;
            }
        }
        // Only cells for users actually found are bound; any other cells keep their current
        // contents.
        for (int index = 0; index < player; index++) {
            holeLeaderboardAdapter.bindHoleCell(viewHolder.players[index], viewHolder.cellWidths[index], viewHolder.cellHeights[index], anyScore, lowest.contains(Integer.valueOf(index)));
        }
        return row;
    }

    @Override
    public void start() {
        (this.loadTask = new LoadLeaderboardTask()).execute(new Long[]{Long.valueOf(this.challengeId)});
    }

    @Override
    public void stop() {
        // Cancelling the task makes its polling loop return at its next isCancelled check.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = null;
    }

    @Override
    public boolean isHoleExcluded(ChallengeGame.GameStats.HoleStats holeStats, ChallengeGame challengeGame) {
        // The loop keeps the last nonzero score it sees, so the hole is excluded only when every
        // user's score is missing or zero. Scores {0, missing} exclude it; {0, 4} do not.
        int score = 0;
        for (long userId : challengeGame.user_id) {
            Integer num = (Integer) holeStats.score.get(userId);
            if (num != null && num.intValue() != 0) {
                score = num;
            }
        }
        return score == 0;
    }

    @Override
    public float getScoreScale() {
        // Fixed scale factor this leaderboard gives the base adapter for score cells.
        return 0.6f;
    }

    @Override
    public float getTotalScale() {
        // Fixed scale factor for the total cells, equal to the score scale.
        return 0.6f;
    }

    @Override
    public int getMatchLayoutId() {
        return R.layout.view_leaderboard_press;
    }

    @Override
    public int getTotalLayoutId() {
        return R.layout.view_leaderboard_total_matchplay;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this.onClickListener;
    }

    /**
     * Merges the loading, who-can-press and press-change interfaces so that one object can serve
     * all three, as notifyWhoCanPress expects.
     */
    public interface Callbacks extends LoadingCallbacks, WhoCanPressListener, PressChangeListener {
    }

    public class LoadLeaderboardTask extends BackgroundTask<Long, Void, Void> {
        /**
         * Results of the latest fetch, written on the background thread and read by notifyResults
         * on the UI thread.
         */
        public ChallengeGame[] games;
        public User[] activeUserArray;
        public User[] pendingUserArray;
        public ArrayList<ChallengeUser> challengeUsers;
        public MyLongSparseArray<User> userMap;

        public LoadLeaderboardTask() {
            super(TAG);
        }

        // Reloads the leaderboard up to five times, pausing five seconds between attempts.
        public Void fetchLeaderboard(Long... params) {
            // A challenge id of 0 ends the task at once without any request.
            if (params[0].longValue() == 0) {
                return null;
            }
            int loops = 0;
            // The loop runs all five passes even after a success, so each good pass posts
            // refreshed data. It ends early when the task is cancelled or the activity reference
            // is gone.
            while (!isCancelled() && activity != null && loops < 5) {
                loops = loops + 1;
                try {
                    JSONObject data = ServerApi.fetchChallengeInvites(params[0], TAG);
                    games = ChallengeGame.parse(data);
                    // The challenge, users and challenge users must be parsed before the resolve
                    // calls, which switch on the challenge game type and look up userMap.
                    challenge = Challenge.parse(data);
                    whoCanPressList = Team.parseAsList(data);
                    nassauStats = NassauStats.parse(data);
                    userMap = SparseUserParser.parseUserMap(data);
                    challengeUsers = ChallengeUser.parseListResponse(data);
                    activeUserArray = resolveActiveUsers();
                    pendingUserArray = resolvePendingUsers();
                    updateLeaderboard();
                } catch (NetworkErrorException e) {
                    Logger4.logError(TAG, new StringBuilder().append("Handled - GetLeaderboardData.doInBackground:").append(e).toString(), e);
                    Activity current = activity;
                    if (current != null) {
                        current.runOnUiThread(this::notifyFailure);
                    }
                } catch (Exception e) {
                    Logger4.logError(TAG, new StringBuilder().append("Handled - GetLeaderboardData.doInBackground:").append(e).toString(), e);
                }
                // A cancel seen after an attempt returns before the five-second sleep.
                if (isCancelled()) {
                    return null;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger4.logError(TAG, new StringBuilder().append("Handled - GetLeaderboardData.doInBackground:").append(e).toString(), e);
                }
            }
            return null;
        }

        /**
         * Called straight from the background loop, so the UI work is posted with runOnUiThread
         * instead of running here.
         */
        public void updateLeaderboard(Void... update) {
            super.onProgressUpdate(update);
            Activity current = activity;
            if (current != null) {
                current.runOnUiThread(this::notifyResults);
            }
        }

        private void notifyResults() {
            // setUsers must run before the press lookup below, because findUserById searches
            // activeUsers.
            callbacks.onUsersLoaded(activeUserArray, pendingUserArray);
            setUsers(activeUserArray, pendingUserArray);
            NassauStats stats = nassauStats;
            if (stats != null) {
                boolean noPress;
                // Removing processed presses leaves only open ones; noPress is true when none
                // remain. A press is announced only when it belongs to another user and differs
                // from the last one announced.
                NassauPress press = findLatestPress(CollectionsKt.minus(stats.presses, stats.presses_processed));
                if (press != null) {
                    if (press.user_id != UserSession.getUserId() && !press.equals(latestPress)) {
                        latestPress = press;
                        callbacks.onPressChanged(latestPress, findUserById(activeUsers, latestPress.user_id));
                    }
                    noPress = false;
                } else {
                    noPress = true;
                }
                Map map = nassauStats.who_can_press;
                if (map != null && !map.isEmpty()) {
                    notifyWhoCanPress(whoCanPressList, nassauStats.who_can_press, noPress, callbacks);
                }
            }
            // Games are handed over last, after the users and press state they depend on are set.
            setChallengeGames(new ArrayList(Arrays.asList(games)));
        }

        private void notifyFailure() {
            callbacks.onLoadFailed();
        }

        public final User[] resolveActiveUsers() {
            // Nassau and match games use every user of every game; stroke games drop games whose
            // status is 3; any other type gives no users.
            switch (GameType.fromId(challenge.attribute_value.game_type)) {
                case NASSAU:
                    return allGameUsers();
                case STROKE:
                    return strokeActiveUsers();
                case MATCH:
                    return allGameUsers();
                default:
                    return new User[0];
            }
        }

        public final User[] resolvePendingUsers() {
            // Nassau and match take challenge users with status 3; stroke takes the first user of
            // each game with status 3, zero game points and at most two hole entries.
            switch (GameType.fromId(challenge.attribute_value.game_type)) {
                case NASSAU:
                    return collectChallengeUsers();
                case STROKE:
                    return collectPendingGameUsers();
                case MATCH:
                    return collectChallengeUsers();
                default:
                    return new User[0];
            }
        }

        /**
         * First pass sizes the array and second fills it in game order, the same order getHoleView
         * uses for cell indexes.
         */
        public final User[] allGameUsers() {
            if (games == null) {
                return new User[0];
            }
            int count = 0;
            for (ChallengeGame challengeGame : games) {
                count += challengeGame.user_id.length;
            }
            User[] users = new User[count];
            ChallengeGame[] allGames = games;
            int length = allGames.length;
            int position = 0;
            for (int gameIndex = 0; gameIndex < length; gameIndex++) {
                ChallengeGame game = allGames[gameIndex];
                for (int userIndex = 0; userIndex < game.user_id.length; userIndex++) {
                    users[position] = userMap.get(game.user_id[userIndex]);
                    position++;
                }
            }
            return users;
        }

        public final User[] strokeActiveUsers() {
            if (games == null) {
                return new User[0];
            }
            ArrayList users = new ArrayList();
            for (ChallengeGame challengeGame : games) {
                // Games with status 3 are skipped here, so their users never appear as active in
                // stroke play.
                if (challengeGame.status != 3) {
                    for (int i = 0; i < challengeGame.user_id.length; i++) {
                        User user = userMap.get(challengeGame.user_id[i]);
                        users.add(user);
                    }
                }
            }
            return (User[]) users.toArray(new User[users.size()]);
        }

        public final User[] collectChallengeUsers() {
            ArrayList users = new ArrayList();
            Iterator it = challengeUsers.iterator();
            while (it.hasNext()) {
                ChallengeUser challengeUser = (ChallengeUser) it.next();
                if (challengeUser.status == 3) {
                    users.add(userMap.get(challengeUser.user_id));
                }
            }
            return (User[]) users.toArray(new User[users.size()]);
        }

        public final User[] collectPendingGameUsers() {
            ArrayList users = new ArrayList();
            for (ChallengeGame challengeGame : games) {
                // Each condition is checked in turn, so a null game or missing stats is skipped
                // before any field is read.
                if (challengeGame != null && challengeGame.game_stats != null && challengeGame.game_stats.holeno_stats != null && challengeGame.game_stats.game_points == 0 && challengeGame.game_stats.holeno_stats.size() <= 2 && challengeGame.status == 3) {
                    users.add(userMap.get(challengeGame.user_id[0], null));
                }
            }
            return (User[]) users.toArray(new User[users.size()]);
        }

        @Override
        public Void doInBackground(Long... params) {
            return fetchLeaderboard(params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Void[] values) {
            // Progress updates are routed through the same path the background loop uses, which
            // posts results to the UI thread.
            updateLeaderboard(values);
        }
    }
}
