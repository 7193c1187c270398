/*
 * Feeds a hole-by-hole challenge leaderboard to a list view: each row is one hole showing up to
 * four players' scores, and the last row holds a stroke-play or match-play total chosen by the
 * challenge type. start() launches LeaderboardLoadTask, which fetches the challenge up to five
 * times at five-second gaps and parses games, the challenge, users and two user lists. Each result
 * is posted to the UI thread, where the users callback fires and setGames rebuilds the hole order
 * and refreshes the list. The games, challenge and holes fields are shared between the task and
 * the view methods, and challenge must be loaded before a total row or any handicap text is bound.
 * stop() cancels the running task.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ChallengeGame;
import org.melriria.game.data.model.ChallengeUser;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

public class ChallengeLeaderboardAdapter extends BaseAdapter implements Refreshable {
  /**
   * Passed to the background task's constructor, to ServerApi.fetchChallengeInvites and to every
   * log line.
   */
  public static final String TAG = AppUtils.getClassName(ChallengeLeaderboardAdapter.class);

  public final Activity activity;
  public final LayoutInflater inflater;
  public final long challengeId;
  /**
   * Index 0 is the width of every row view and index 1 the height of one player's row;
   * setRowHeight and the match-play total blocks both build on index 1.
   */
  public final int[] cellSizes;
  /**
   * Wraps the nullable callbacks from the constructor, so the load task can call it without null
   * checks.
   */
  public final LoadingCallbacks listener;
  /**
   * When true, hole columns go through AppUtils.sortIntegers and a player with no score on a
   * scored hole keeps flipper child 0; when false, the order comes from scoreRanker and such a
   * player shows child 1.
   */
  public final boolean sortHoles;
  public final RoundSessionManager scoreRanker;

  /**
   * Written by setGames on the UI thread; null until the first load result, which keeps every row
   * in its placeholder state.
   */
  public ChallengeGame[] games;
  /**
   * Assigned from the load task's background thread before the result is posted; getItemViewType
   * falls back to hole rows while it is null.
   */
  public Challenge challenge;
  /**
   * Hole numbers in column order, rebuilt together with games; 99 is kept as a column and titled
   * with a dash.
   */
  public Integer[] holes;
  /**
   * The running task, kept so stop() can cancel it.
   */
  public LeaderboardLoadTask loadTask;

  /**
   * Only derives the inflater and the callback wrapper; nothing is loaded until start() is called.
   */
  public ChallengeLeaderboardAdapter(Activity activity, long challengeId, int[] cellSizes, boolean sortHoles,
                             RoundSessionManager scoreRanker,
                             UsersCallback usersCallback, FailureListener failureListener) {
    this.activity = activity;
    this.challengeId = challengeId;
    this.cellSizes = cellSizes;
    this.sortHoles = sortHoles;
    this.scoreRanker = scoreRanker;
    inflater = LayoutInflater.from(activity);
    // Each method forwards only when the matching callback was given, so either callback may be
    // null.
    listener = new LoadingCallbacks() {
      @Override public void onLoadFailed() {
        if (failureListener != null) {
          failureListener.onFailure();
        }
      }

      @Override public void onUsersLoaded(User[] acceptedUsers, User[] tiedUsers) {
        if (usersCallback != null) {
          usersCallback.onUsersChanged(acceptedUsers, tiedUsers);
        }
      }
    };
  }

  /**
   * Orders entries by their Integer value, ascending, so hole 99 with its Integer.MAX_VALUE key
   * goes last; ties return 0 and keep their list order because Collections.sort is stable. Both
   * values must be Integers or the casts throw.
   */
  public static int compareEntries(final Map.Entry o1, final Map.Entry o2) {
    if ((Integer)o1.getValue() < (Integer)o2.getValue()) {
      return -1;

    } else if ((Integer)o1.getValue() > (Integer)o2.getValue()) {
      return 1;

    } else {
      return 0;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Dispatches on getItemViewType: 0 is a hole row, 1 a stroke-play total, 2 a match-play total;
    // any other challenge type gets a blank View, or the recycled one as is.
    int viewType = getItemViewType(position);
    switch (viewType) {
      case 0:
        return getHoleView(position, convertView, parent);

      case 1:
        return getStrokePlayTotalView(convertView, parent);

      case 2:
        return getMatchPlayTotalView(convertView, parent);

      default:
        if (convertView == null) {
          return new View(activity);

        } else {
          return convertView;
        }
    }
  }

  /**
   * Builds one hole column. A fresh view gets a four-slot holder with each player's flipper sized
   * to one row; a recycled view reuses the holder stored in its tag.
   */
  public final View getHoleView(int position, View convertView, ViewGroup parent) {
    View view;
    ScoreRowHolder holesHolder;

    if (convertView == null) {
      holesHolder = new ScoreRowHolder(4);
      view = inflater.inflate(R.layout.view_leaderboard_hole, parent, false);

      ViewGroup.LayoutParams holesParams = view.getLayoutParams();
      holesParams.width = cellSizes[0];
      view.setLayoutParams(holesParams);

      holesHolder.title = (TextView)view.findViewById(R.id.txt_leaderboard_hole_title);
      holesHolder.players[0].flipper = (ViewFlipper)view.findViewById(R.id.vf_leaderboard_hole_player_one);
      holesHolder.players[0].nameView = (TextView)view.findViewById(R.id.txt_leaderboard_hole_player_one);
      holesHolder.players[0].handicapView = (TextView)view.findViewById(R.id.ll_leaderboard_hole_dots_one);
      setRowHeight(holesHolder.players[0].flipper);
      holesHolder.players[1].flipper = (ViewFlipper)view.findViewById(R.id.vf_leaderboard_hole_player_two);
      holesHolder.players[1].nameView = (TextView)view.findViewById(R.id.txt_leaderboard_hole_player_two);
      holesHolder.players[1].handicapView = (TextView)view.findViewById(R.id.ll_leaderboard_hole_dots_two);
      setRowHeight(holesHolder.players[1].flipper);
      holesHolder.players[2].flipper = (ViewFlipper)view.findViewById(R.id.vf_leaderboard_hole_player_three);
      holesHolder.players[2].nameView = (TextView)view.findViewById(R.id.txt_leaderboard_hole_player_three);
      holesHolder.players[2].handicapView = (TextView)view.findViewById(R.id.ll_leaderboard_hole_dots_three);
      setRowHeight(holesHolder.players[2].flipper);
      holesHolder.players[3].flipper = (ViewFlipper)view.findViewById(R.id.vf_leaderboard_hole_player_four);
      holesHolder.players[3].nameView = (TextView)view.findViewById(R.id.txt_leaderboard_hole_player_four);
      holesHolder.players[3].handicapView = (TextView)view.findViewById(R.id.ll_leaderboard_hole_dots_four);
      setRowHeight(holesHolder.players[3].flipper);

      view.setTag(holesHolder);

    } else {
      view = convertView;
      holesHolder = (ScoreRowHolder)view.getTag();
    }

    // Real data is shown only when games exist and this position is within holes; otherwise the
    // row is a placeholder where position 2 reads TOTAL and the others show their 1-based number.
    if (games != null && holes.length > position) {
      // playerIndex runs across all games' users in order, so slot n is the n-th user counting
      // through each game's user_id array.
      int playerIndex = 0;
      int playerSlots = 4;
      boolean hasAnyScore = false;
      // Lowest handicap-adjusted score seen so far on this hole
      int lowestScore = Integer.MAX_VALUE;
      // Slots tied for the lowest score plus handicap; these get the lowest-score colour.
      Set<Integer> highIndices = new HashSet<>(playerSlots);
      int holeNumber = holes[position];
      // Hole 99 is not shown as a number and gets a dash as its title.
      holesHolder.title.setText(holeNumber == 99
              ? "-"
              : String.valueOf(holeNumber));
      for (ChallengeGame game : games) {
        for (int i = 0; i < game.user_id.length; i++) {
          // For hole 99 every slot is marked unscored, so no highlight is computed for it.
          if (holeNumber == 99) {
            holesHolder.scores[playerIndex] = -1;
            holesHolder.handicaps[playerIndex] = -1;

          } else {
            ChallengeGame.GameStats.HoleStats holeStats =
                    (game.game_stats != null && game.game_stats.holeno_stats != null)
                            ? game.game_stats.holeno_stats.get(holeNumber, null)
                            : null;
            // A missing hole entry or user entry gives -1, which bindPlayerView treats as no
            // score.
            holesHolder.scores[playerIndex] = (holeStats != null)
                    ? holeStats.score.get(game.user_id[i], -1)
                    : -1;
            // hcp_adjustment is negated to get the displayed handicap, which is 0 when absent.
            holesHolder.handicaps[playerIndex] = (holeStats != null)
                    ? holeStats.hcp_adjustment.get(game.user_id[i], 0) * -1
                    : 0;

            // Only positive scores take part. Example: scores 5 and 4 with adjustments 1 and 0
            // give handicaps -1 and 0, both totals are 4, so both slots land in highIndices; a
            // later 3 would replace the set with just its own slot.
            if (holesHolder.scores[playerIndex] > 0) {
              hasAnyScore = true;
              if ((holesHolder.scores[playerIndex] +
                      holesHolder.handicaps[playerIndex]) < lowestScore) {
                highIndices = new HashSet<>(playerSlots);
                highIndices.add(playerIndex);
                lowestScore = holesHolder.scores[playerIndex] +
                        holesHolder.handicaps[playerIndex];
              } else if ((holesHolder.scores[playerIndex] +
                      holesHolder.handicaps[playerIndex]) == lowestScore) {
                highIndices.add(playerIndex);
              }
            }
          }

          playerIndex++;
        }
      }

      // Only slots filled for this hole are bound; slots beyond playerIndex keep whatever they
      // showed before.
      for (int i = 0; i < playerIndex; i++) {
        bindPlayerView(holesHolder.players[i],
                holesHolder.scores[i],
                holesHolder.handicaps[i],
                hasAnyScore,
                highIndices.contains(i));
      }

    } else {
      if (position == 2) {
        holesHolder.title.setText(getString(R.string.total).toUpperCase(Locale.US));

      } else {
        holesHolder.title.setText(String.valueOf(position + 1));
        // Only the first slot's flipper is reset in a placeholder row.
        holesHolder.players[0].flipper.setDisplayedChild(0);
      }
    }

    return view;
  }

  /**
   * Builds the match-play total with one coloured block per side. Example: game points 3 and 1
   * give dn 2, so side one shows the up text with 2 in the up colour and side two the dn text with
   * 2 in the dn colour.
   */
  public final View getMatchPlayTotalView(View convertView, ViewGroup parent) {
    View view;
    ScoreRowHolder totalHolder;

    if (convertView == null) {
      totalHolder = new ScoreRowHolder(2);
      view = inflater.inflate(R.layout.view_leaderboard_total_matchplay, parent, false);

      ViewGroup.LayoutParams totalParams = view.getLayoutParams();
      totalParams.width = cellSizes[0];
      view.setLayoutParams(totalParams);

      totalHolder.players[0].nameView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_one);
      setRowHeight((View)(totalHolder.players[0].nameView).getParent());
      totalHolder.players[1].nameView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_two);
      setRowHeight((View)(totalHolder.players[1].nameView).getParent());

      view.setTag(totalHolder);

    } else {
      view = convertView;
      totalHolder = (ScoreRowHolder)view.getTag();
    }

    if (games != null) {
      int playerNumber = 1;
      int dn = 0;
      // dn is computed only for exactly two games that both have stats; otherwise it stays 0 and
      // both sides get the live_leaderboard_as text and colour.
      if (games.length == 2 &&
              games[0].game_stats != null &&
              games[1].game_stats != null) {
        dn = games[0].game_stats.game_points -
                games[1].game_stats.game_points;
      }

      for (ChallengeGame game : games) {
        int colourId = R.color.leaderboard_matchplay_dn;
        LinearLayout linearLayout;
        TextView nameTextView;

        switch (playerNumber) {
          case 1:
            nameTextView = totalHolder.players[0].nameView;
            if (dn > 0) {
              nameTextView.setText(getString(R.string.live_leaderboard_up, dn));
              colourId = R.color.leaderboard_matchplay_up;

            } else if (dn < 0) {
              nameTextView.setText(getString(R.string.live_leaderboard_dn, -dn));

            } else {
              nameTextView.setText(getString(R.string.live_leaderboard_as));
              colourId = R.color.leaderboard_matchplay_as;
            }
            break;

          case 2:
            nameTextView = totalHolder.players[1].nameView;
            if (dn > 0) {
              nameTextView.setText(getString(R.string.live_leaderboard_dn, dn));

            } else if (dn < 0) {
              nameTextView.setText(getString(R.string.live_leaderboard_up, -dn));
              colourId = R.color.leaderboard_matchplay_up;
            } else {
              nameTextView.setText(getString(R.string.live_leaderboard_as));
              colourId = R.color.leaderboard_matchplay_as;
            }
            break;

          // A third or later game has no block and is skipped.
          default:
            continue;
        }

        // A block's height is cellSizes[1] times the game's user count less 1dp, so it spans that
        // game's player rows; with cellSizes[1] of 100 px and two users it is 200 px less 1dp. A
        // game with no users leaves its block as it was.
        if (game.user_id.length > 0) {
          linearLayout = (LinearLayout)nameTextView.getParent();
          linearLayout.setBackgroundColor(
              ContextCompat.getColor(activity, colourId));

              ViewGroup.LayoutParams matchPlayParams = linearLayout.getLayoutParams();
          matchPlayParams.height = (int)((cellSizes[1] * game.user_id.length) -
                  UnitUtils.dipToPx(getResources(), 1));
          linearLayout.setLayoutParams(matchPlayParams);
        }

        playerNumber++;
      }
    }

    return view;
  }

  /**
   * Builds the stroke-play total. The gross or net header is set only when the view is first
   * inflated, so challenge must already be loaded; getItemViewType returns 1 only in that case.
   */
  public final View getStrokePlayTotalView(View convertView, ViewGroup parent) {
    View view;
    ScoreRowHolder totalHolder;

    if (convertView == null) {
      totalHolder = new ScoreRowHolder(4);
      view = inflater.inflate(R.layout.view_leaderboard_total_stroke, parent, false);

      ViewGroup.LayoutParams totalParams = view.getLayoutParams();
      totalParams.width = cellSizes[0];
      view.setLayoutParams(totalParams);

      ((TextView)view.findViewById(R.id.txt_leaderboard_total))
              .setText(getString(challenge.getAttributeValue().use_handicap == 0
                      ? R.string.live_leaderboard_gross
                      : R.string.live_leaderboard_net));

      totalHolder.players[0].nameView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_one);
      totalHolder.players[0].summaryView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_one_summary);
      setRowHeight((View)(totalHolder.players[0].nameView).getParent());
      totalHolder.players[1].nameView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_two);
      totalHolder.players[1].summaryView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_two_summary);
      setRowHeight((View)(totalHolder.players[1].nameView).getParent());
      totalHolder.players[2].nameView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_three);
      totalHolder.players[2].summaryView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_three_summary);
      setRowHeight((View)(totalHolder.players[2].nameView).getParent());
      totalHolder.players[3].nameView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_four);
      totalHolder.players[3].summaryView =
              (TextView)view.findViewById(R.id.txt_leaderboard_total_player_four_summary);
      setRowHeight((View)(totalHolder.players[3].nameView).getParent());

      view.setTag(totalHolder);

    } else {
      view = convertView;
      totalHolder = (ScoreRowHolder)view.getTag();
    }

    if (games != null) {
      int playerNumber = 1;
      for (ChallengeGame game : games) {
        for (int i = 0; i < game.user_id.length; i++) {
          // Each user of a game gets that game's game_points, or E when it is 0 or the game has no
          // hole stats, so players in the same game show the same figure.
          String overUnder = "E";
          if (game.game_stats != null &&
                  game.game_stats.holeno_stats != null) {
            overUnder = game.game_stats.game_points == 0
                    ? "E"
                    : String.valueOf(game.game_stats.game_points);
            new StringBuilder().append("overUnder:").append("E");
          }

          // Players past the fourth are dropped by the default case.
          switch (playerNumber) {
            case 1:
              totalHolder.players[0].nameView.setText(overUnder);
              break;

            case 2:
              totalHolder.players[1].nameView.setText(overUnder);
              break;

            case 3:
              totalHolder.players[2].nameView.setText(overUnder);
              break;

            case 4:
              totalHolder.players[3].nameView.setText(overUnder);
              break;

            default:
          }

          playerNumber++;
        }
      }
    }

    return view;
  }

  /**
   * Makes a row one dip shorter than cellSizes[1]; every player row in the hole and total views is
   * first sized here.
   */
  public final void setRowHeight(View view) {
    ViewGroup.LayoutParams vLayoutParams = view.getLayoutParams();
    vLayoutParams.height = cellSizes[1] - (int)(UnitUtils.dipToPx(getResources(), 1));
    view.setLayoutParams(vLayoutParams);
  }

  /**
   * Sets one player's cell from its hole score and displayed handicap. Nobody on the hole scored,
   * so the empty text shows; others scored but this player did not, so a dash shows; or the score
   * shows, in the lowest-score colour when isHigh.
   */
  public final void bindPlayerView(ScoreRowHolder.PlayerHolder holder, int score, int hcp, boolean hasAnyScore, boolean isHigh) {
    new StringBuilder().append("setPlayerView() called with: score = [").append(score).append("], hcp = [").append(hcp)
            .append("], playerHasScore = [").append(hasAnyScore).append("]");
    if (score <= 0 &&
            !hasAnyScore) {
      holder.nameView.setText(getString(R.string.live_leaderboard_empty));
      holder.flipper.setDisplayedChild(0);
      holder.flipper.setBackgroundColor(
          ContextCompat.getColor(activity, R.color.leaderboard_holes_player));

    } else if (score <= 0) {
      holder.nameView.setText("-");
      // The flipper child follows sortHoles here, unlike the other two cases which show child 0.
      holder.flipper.setDisplayedChild(sortHoles ? 0 : 1);
      holder.flipper.setBackgroundColor(
          ContextCompat.getColor(activity, R.color.leaderboard_holes_player));

    } else {
      holder.nameView.setText(String.valueOf(score));
      holder.flipper.setDisplayedChild(0);
      if (isHigh) {
        holder.flipper.setBackgroundColor(
            ContextCompat.getColor(activity, R.color.leaderboard_holes_player_lowest));

      } else {
        holder.flipper.setBackgroundColor(
            ContextCompat.getColor(activity, R.color.leaderboard_holes_player));
      }
    }

    // Type 1 shows the handicap only when the challenge uses handicaps, type 2 shows it whatever
    // the setting; nonzero values get a sign, so -1 reads "-1" and 2 reads "+2", and other types
    // leave the text unchanged.
    switch (challenge.challenge_type_id) {
      case 1:
        if (challenge.getAttributeValue().use_handicap == 0) {
          holder.handicapView.setText("");
        } else {
          holder.handicapView.setText(hcp == 0
                  ? ""
                  : String.format(Locale.US, "%+d", hcp));
        }
        break;

      case 2:
        holder.handicapView.setText(hcp == 0
                ? ""
                : String.format(Locale.US, "%+d", hcp));
        break;

      default:
    }
  }

  /**
   * Stores the games and rebuilds holes: a hole becomes a column only when at least one of a
   * game's users has a nonzero score on it. The columns are then ordered and the list is
   * refreshed.
   */
  public final void setGames(ChallengeGame[] games) {
    this.games = games;
    Set<Integer> holeSet = new HashSet<>();
    int firstHole = 0;
    for (ChallengeGame game : games) {
      if (game.game_stats == null ||
              game.game_stats.holeno_stats == null) {
        continue;
      }

      for (int i = 0; i < game.game_stats.holeno_stats.size(); i++) {
        int holeno = game.game_stats.holeno_stats.keyAt(i);
        ChallengeGame.GameStats.HoleStats holestats = game.game_stats.holeno_stats.get(holeno);

        // holePoints keeps the last nonzero score among the game's users and is only tested
        // against 0; a null or zero entry counts as no score.
        int holePoints = 0;
        for (long user_id: game.user_id) {
          Integer value = (Integer)holestats.score.get(user_id);
          if (value != null && value != 0) {
            holePoints = value;
          }
        }

        // firstHole ends up as the highest hole number other than 99 among all stats entries,
        // scored or not, and is the wrap point used below.
        if (holeno != 99 &&
                firstHole < holeno) {
          firstHole = holeno;
        }

        if (holePoints != 0) {
          holeSet.add(holeno);
        }
      }
    }
    holes = holeSet.toArray(new Integer[0]);

    if (sortHoles) {
      // Ordering is left to AppUtils.sortIntegers.
      holes = AppUtils.sortIntegers(holes);

    } else {
      List<Map.Entry<Integer, Integer>> holeScoreMap =
              new ArrayList<>(holes.length);
      for (int holeno : holes) {
        // Each hole is keyed by scoreRanker's rank for the pair (hole, 0); 99 gets
        // Integer.MAX_VALUE so it sorts last.
        int sortKey = holeno == 99
                ? Integer.MAX_VALUE
                : scoreRanker.getHoleFirstOrderingRank(ShotListMap.packPair(holeno, 0));
        holeScoreMap.add(new AbstractMap.SimpleEntry<>(holeno, sortKey));
      }
      Collections.sort(holeScoreMap, (o1, o2) -> compareEntries(o1, o2));

      int missingHole = -1;
      // With at least two entries, a hole is sought to follow the second-to-last entry: start just
      // after it, wrap to 1 after firstHole, and step on while that hole is already a column, at
      // most firstHole times.
      if (holeScoreMap.size() > 1) {
        int lowHole = holeScoreMap.get(holeScoreMap.size() - 2).getKey();
        int currentHole = (firstHole == lowHole ? 1 : lowHole + 1);
        for (int i = 1; i <= firstHole && holeSet.contains(currentHole); i++) {
          currentHole = currentHole == firstHole ? 1 : currentHole + 1;
        }
        missingHole = currentHole;
      }

      // An unplayed hole is inserted just before the last entry. Example: stats keys 1 to 18 and
      // 99, scores on 1, 2, 3 and 99 ranked in that order give lowHole 3; hole 4 is not a column,
      // so holes becomes [1, 2, 3, 4, 99]. If every hole is already a column nothing is added.
      if (missingHole != -1 && !holeSet.contains(missingHole)) {
        Integer[] fixed = new Integer[holes.length + 1];
        for (int i = 0; i < holes.length - 1; i++) {
          fixed[i] = holeScoreMap.get(i).getKey();
        }
        fixed[fixed.length - 2] = missingHole;
        fixed[fixed.length - 1] = holeScoreMap.get(holeScoreMap.size() - 1).getKey();
        holes = fixed;

      } else {
        // Otherwise the ranked order is used as is; with no holes this gives an empty array.
        Integer[] sorted = new Integer[holes.length];
        for (int i = 0; i < holes.length; i++) {
          sorted[i] = holeScoreMap.get(i).getKey();
        }
        holes = sorted;
      }
    }

    // Tells the list to redraw with the new games and holes.
    notifyDataSetChanged();
  }

  @Override
  public void start() {
    // Starts a new load for challengeId; results arrive through applyResult on the UI thread.
    loadTask = new LeaderboardLoadTask(this);
    loadTask.execute(challengeId);
  }

  @Override
  public void stop() {
    if (loadTask != null) {
      // cancel(true) asks the task to stop; clearing the field lets the next start() create a
      // fresh one.
      loadTask.cancel(true);
    }
    loadTask = null;
  }

  @Override
  public int getCount() {
    // At least three rows are reported so that, before any data or with few holes, getHoleView's
    // placeholders of two numbered rows and a total fill the list.
    return holes != null && holes.length > 3
            ? holes.length
            : 3;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Only the last row is a total, and only once challenge is loaded; its type id picks the view.
    // Example: with six holes, positions 0 to 4 are hole rows and position 5 gets
    // challenge_type_id.
    return position < getCount() - 1 || challenge == null
            ? 0
            : challenge.challenge_type_id;
  }

  @Override
  public int getViewTypeCount() {
    // Three types, for the ids 0 to 2 that getView handles.
    return 3;
  }

  public final String getString(int id, Object... args) {
    // Formats through the activity, so args fill the string resource's format placeholders.
    return activity.getString(id, args);
  }

  public final Resources getResources() {
    return activity.getResources();
  }

  /**
   * Polls the challenge on a background thread and hands each parsed result to the adapter. The
   * adapter is held weakly so the pending task does not keep it, and the activity it holds,
   * reachable.
   */
  public static class LeaderboardLoadTask extends BackgroundTask<Long, Void, Void> {
    public final WeakReference adapterRef;
    public ChallengeGame[] games;
    /**
     * User objects keyed by user id, used to turn ids from games and users into User entries.
     */
    public MyLongSparseArray<User> scoreMap;
    /**
     * Raw list of ChallengeUser entries from the response.
     */
    public ArrayList users;
    /**
     * Holds getUsersFor's result, passed to the listener as the first list.
     */
    public User[] acceptedUsers;
    /**
     * Holds getTiedUsersFor's result: tied users for stroke play, accepted users for match play.
     */
    public User[] tiedUsers;

    public LeaderboardLoadTask(ChallengeLeaderboardAdapter adapter) {
      super(TAG);
      adapterRef = new WeakReference<>(adapter);
    }

    /**
     * Runs on the UI thread: the users callback fires first, then setGames rebuilds holes and
     * refreshes the list.
     */
    private void applyResult(ChallengeLeaderboardAdapter adapter) {
      adapter.listener.onUsersLoaded(acceptedUsers, tiedUsers);
      adapter.setGames(games);
    }

    /**
     * Users of every game whose status is not 3, in game order.
     */
    public final User[] getStrokePlayUsers() {
      if (games == null) {
        return new User[0];
      }

      ArrayList<User> users = new ArrayList<>();
      for (ChallengeGame game : games) {
        if (game.status != 3) {
          for (int i = 0; i < game.user_id.length; i++) {
            users.add(scoreMap.get(game.user_id[i]));
          }
        }
      }
      return users.toArray(new User[0]);
    }

    /**
     * Every user of every game, with the array sized from a first pass over the user counts.
     */
    public final User[] getMatchPlayUsers() {
      if (games == null) {
        return new User[0];
      }

      int length = 0;
      for (ChallengeGame game : games) {
        length += game.user_id.length;
      }

      User[] matchUsers = new User[length];
      int index = 0;
      for (ChallengeGame game : games) {
        for (int i = 0; i < game.user_id.length; i++) {
          matchUsers[index] = scoreMap.get(game.user_id[i]);
          index++;
        }
      }
      return matchUsers;
    }

    /**
     * Only ChallengeUser entries with status 3 are kept, mapped to User objects through scoreMap.
     */
    public final User[] getAcceptedUsers() {
      ArrayList<User> acceptedUsers = new ArrayList<>();
      for (Object obj : users) {
        ChallengeUser user_rel = (ChallengeUser)obj;
        if (user_rel.status != 3) {
          continue;
        }
        acceptedUsers.add(scoreMap.get(user_rel.user_id));
      }
      return acceptedUsers.toArray(new User[0]);
    }

    /**
     * A game counts when its points are 0, it has no hole stats or at most two entries, and its
     * status is 3; only the first user of each such game is added.
     */
    public final User[] getTiedUsers() {
      ArrayList<User> tiedUsers = new ArrayList<>();
      for (ChallengeGame game : games) {
        if (game != null &&
                game.game_stats != null &&
                game.game_stats.game_points == 0 &&
                (game.game_stats.holeno_stats == null ||
                        game.game_stats.holeno_stats.size() <= 2)) {
          if (game.status == 3) {
            tiedUsers.add(scoreMap.get(game.user_id[0], null));
          }
        }
      }
      return tiedUsers.toArray(new User[0]);
    }

    /**
     * Unknown game types yield no users; a challenge with none (one made on the create form) is
     * stroke play, as GameType.fromName and its page's leaderboard tab take it. For match play the
     * second list holds accepted users.
     */
    public final User[] getUsersFor(ChallengeLeaderboardAdapter adapter) {
      switch (Objects.toString(adapter.challenge.getAttributeValue().game_type, GameType.STROKE.value)) {
        case "stroke_play":
          return getStrokePlayUsers();

        case "match_play":
          return getMatchPlayUsers();

        default:
          return new User[0];
      }
    }

    /**
     * Picks the listener's second list with the same game-type switch as getUsersFor.
     */
    public final User[] getTiedUsersFor(ChallengeLeaderboardAdapter adapter) {
      switch (Objects.toString(adapter.challenge.getAttributeValue().game_type, GameType.STROKE.value)) {
        case "stroke_play":
          return getTiedUsers();

        case "match_play":
          return getAcceptedUsers();

        default:
          return new User[0];
      }
    }

    /**
     * Called directly from doInBackground, so it runs on the background thread and posts
     * applyResult to the UI thread itself; it does nothing once the adapter is gone.
     */
    @Override
    public void onProgressUpdate(Void... progress) {
      super.onProgressUpdate(progress);
      ChallengeLeaderboardAdapter adapter = (ChallengeLeaderboardAdapter)adapterRef.get();
      if (adapter == null) {
        return;
      }

      adapter.activity.runOnUiThread(() -> applyResult(adapter));
    }

    @Override
    public Void doInBackground(Long... params) {
      // A missing or zero id means there is nothing to load.
      if (params == null ||
              params[0] == 0) {
        return null;
      }

      ChallengeLeaderboardAdapter adapter = (ChallengeLeaderboardAdapter)adapterRef.get();
      if (adapter == null) {
        return null;
      }

      int numAttempts = 0;
      while (!isCancelled() && numAttempts < 5) {
        numAttempts = numAttempts + 1;

        try {
          JSONObject challengeDetails =
                  ServerApi.fetchChallengeInvites(params[0], TAG);
          games = ChallengeGame.parse(challengeDetails);
          // The challenge goes straight onto the adapter from this thread; getUsersFor reads its
          // game type just after.
          adapter.challenge = Challenge.parse(challengeDetails);
          scoreMap = SparseUserParser.parseUserMap(challengeDetails);
          users = ChallengeUser.parseListResponse(challengeDetails);
          // The two lists handed to the listener, whose content depends on the game type.
          acceptedUsers = getUsersFor(adapter);
          tiedUsers = getTiedUsersFor(adapter);
          onProgressUpdate();

        } catch (NetworkErrorException e) {
          Logger4.error(TAG, "Handled - GetLeaderboardData.doInBackground:" + e, e);
          adapter.activity.runOnUiThread(adapter.listener::onLoadFailed);
        } catch (Exception e) {
          Logger4.error(TAG, "Handled - GetLeaderboardData.doInBackground:" + e, e);
        }

        if (isCancelled()) {
          return null;
        }

        try {
          Thread.sleep(5000);
        } catch (InterruptedException e) {
          Logger4.error(TAG, "Handled - GetLeaderboardData.doInBackground:" + e, e);
        }
      }
      return null;
    }
  }

  /**
   * Cached in each row view's tag so a recycled row reuses its looked-up views; size is the number
   * of player slots, four for hole and stroke rows and two for match play.
   */
  public static class ScoreRowHolder {
    public PlayerHolder[] players;
    /**
     * Per-slot scratch for the hole being bound, overwritten on each getHoleView call.
     */
    public int[] scores;
    public int[] handicaps;
    public TextView title;

    public ScoreRowHolder(int size) {
      players = new PlayerHolder[size];
      scores = new int[size];
      handicaps = new int[size];
      for (int i = 0; i < size; i++) {
        players[i] = new PlayerHolder();
        scores[i] = handicaps[i] = 0;
      }
    }

    /**
     * nameView carries the score or total text; flipper and handicapView are set only in hole
     * rows, summaryView only in stroke-play totals.
     */
    public static class PlayerHolder {
      public TextView nameView;
      public TextView handicapView;
      public TextView summaryView;
      public ViewFlipper flipper;
    }
  }
}
