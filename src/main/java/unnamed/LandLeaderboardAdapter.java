/*
 * Renders one leaderboard column per hole for up to four players, with press markers taken from
 * the Nassau stats. The constructor indexes users by id. getHoleView inflates or reuses a
 * PressViewHolder, picks the presses for the hole and binds their headers and avatars. It then
 * collects each player's strokes and handicap adjustment and hands them to setHoleView, which sets
 * the text, the flipper child and the cell colour.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ChallengeGame;
import org.melriria.game.data.model.NassauPress;
import org.melriria.game.data.model.NassauStats;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.views.CircularImageView;

public class LandLeaderboardAdapter extends LeaderboardAdapter {
  public static final String TAG = AppUtils.getClassName(LandLeaderboardAdapter.class);
  public Challenge challenge;
  /**
   * When true, a player with no strokes on a hole that someone else scored shows flipper child 0
   * instead of 1.
   */
  public boolean handicapHidden = false;
  /**
   * Filled once in the constructor and used to turn press user ids into avatars.
   */
  public MyLongSparseArray<User> usersById;
  public static class PressViewHolder extends LeaderboardAdapter.ViewHolder {
    public PressViews pressViews = new PressViews();
    public PressViewHolder(int cellCount) {
      super(cellCount);
    }

    public static class PressViews {
      public CircularImageView user1Avatar, user2Avatar, user3Avatar;
      public TextView header9, headerA9;
      public TextView header18;

      /**
       * Uses INVISIBLE rather than GONE, so a hidden header keeps its layout space. It returns the
       * flag so calls can be combined in a condition.
       */
      public final boolean setVisible(View v, boolean visible) {
        if (visible) {
          v.setVisibility(View.VISIBLE);
        } else {
          v.setVisibility(View.INVISIBLE);
        }
        return visible;
      }

      public void bindPress(boolean isNine, boolean isOverAll, User user) {
        // The non-short-circuit | updates both headers even when the first is shown. If either
        // header is shown and the user is known, only the middle avatar stays visible. With a null
        // user, the avatars keep whatever state the recycled row had.
        if (setVisible(header9, isNine) | setVisible(header18, isOverAll)) {
          if (user != null) {
            user2Avatar.setVisibility(View.VISIBLE);
            loadAvatar(user, user2Avatar);
            headerA9.setVisibility(View.GONE);
            user1Avatar.setVisibility(View.GONE);
            user3Avatar.setVisibility(View.GONE);
          }
        } else {
          // With neither header shown, all avatars and the A9 header are hidden; callers use this
          // to reset a recycled row.
          user1Avatar.setVisibility(View.GONE);
          user2Avatar.setVisibility(View.GONE);
          user3Avatar.setVisibility(View.GONE);
          headerA9.setVisibility(View.GONE);
        }
      }

      public void bindPresses(NassauPress[] presses, MyLongSparseArray<User> usersById) {
        // Resets the row first. Both array entries are non-null here, since getHoleView calls this
        // only when a second press exists.
        bindPress(false, false, null);
        for (NassauPress press : presses) {
          // A nine press with a known user swaps the 9 header for the A9 header and shows the
          // first avatar.
          if (press.isNine()) {
            setVisible(header9, press.isNine());
            if (usersById.get(press.user_id) != null) {
              Logger4.log(getTag(), "isNine:" + usersById.get(press.user_id).getFullName());
              user1Avatar.setVisibility(View.VISIBLE);
              header9.setVisibility(View.GONE);
              headerA9.setVisibility(View.VISIBLE);
              loadAvatar(usersById.get(press.user_id), user1Avatar);
            }
          }
          // An overall press with a known user shows the third avatar and hides the middle one.
          if (press.isOverAll()) {
            setVisible(header18, press.isOverAll());
            if (usersById.get(press.user_id) != null) {
              Logger4.log(getTag(), "isOverAll:" + usersById.get(press.user_id).getFullName());
              user3Avatar.setVisibility(View.VISIBLE);
              user2Avatar.setVisibility(View.GONE);
              loadAvatar(usersById.get(press.user_id), user3Avatar);
            }
          }
        }
      }

      public static void loadAvatar(User user, CircularImageView iv) {
        if (!TextUtils.isEmpty(user.avatar)) {
          // A value not starting with http gets an http: prefix, and every %SIZE% token becomes
          // small. An empty or null avatar falls back to the default drawable.
          String url = user.avatar.startsWith("http") ? user.avatar : "http:" + user.avatar;
          url = url.replace("%SIZE%", "small");
          iv.setPlaceholderResId(R.drawable.avatar);
          iv.setImageUri(url);
        } else {
          iv.setImageResource(R.drawable.avatar);
        }
      }
    }
  }

  /**
   * Stores the games, hole order, challenge and Nassau stats before calling setChallengeGames. It
   * builds usersById from the users list, which must be non-null.
   */
  public LandLeaderboardAdapter(Activity activity, int[] columnWidths, ArrayList challengeGames, RoundSessionManager roundSessionManager, ArrayList holeOrder, Challenge challenge, NassauStats nassauStats, List<User> users) {
    super(activity, columnWidths, roundSessionManager);
    this.challengeGames = challengeGames;
    this.holeOrder = holeOrder;
    this.challenge = challenge;
    this.nassauStats = nassauStats;
    usersById = new MyLongSparseArray<>(users.size());
    for (User user : users) {
      usersById.put(user.getId(), user);
    }
    setChallengeGames(challengeGames);
  }

  @Override
  public void applyHoleOrder(ArrayList holeOrder) {
    // Only an empty list is filled, in place: holes 1 to 18, then 99, which getHoleView treats as
    // the total column with a dash title. A non-empty order is left as given.
    if (holeOrder.isEmpty()) {
      for (int i = 1; i <= 18; i++) {
        holeOrder.add(i);
      }
      holeOrder.add(99);
    }
  }

  public static String getTag() {
    return TAG;
  }

  @Override
  public float getScoreScale() {
    return 0.6F;
  }

  @Override
  public float getTotalScale() {
    return 0.95F;
  }

  @Override
  public int getMatchLayoutId() {
    return R.layout.view_land_leaderboard_press;
  }

  @Override
  public int getTotalLayoutId() {
    return R.layout.view_land_leaderboard_total_matchplay;
  }

  @Override
  public View.OnClickListener getClickListener() {
    return null;
  }

  @Override
  public boolean isHoleExcluded(ChallengeGame.GameStats.HoleStats hole, ChallengeGame game) {
    return false;
  }

  public final float getPressTextSize() {
    // Returns 45% of the second column's width, capped at the score text dimension. For example, a
    // 100 px column with a 24 px dimension gives 24 px.
    float padding = columnWidths[1] * 0.45f;
    return Math.min(padding, activity.getResources().getDimension(R.dimen.leaderboard_cell_score_text_size));
  }

  /**
   * Returns exactly two slots holding the first two presses on holeno, in list order. Later
   * matches are dropped, and unused slots stay null, including when the list is null.
   */
  public static NassauPress[] filterPressesByHole(int holeno, List<NassauPress> presses) {
    NassauPress[] ret = new NassauPress[2];
    int i = 0;
    if (presses != null) {
      for (NassauPress press : presses) {
        if (press.holeno == holeno && i < 2) {
          ret[i] = press;
          i++;
        }
      }
    }
    return ret;
  }

  public final NassauPress[] getPressesForHole(int holeno) {
    NassauPress[] ret = new NassauPress[2];
    if (nassauStats != null) {
      // Processed presses win; the raw list is used only when the processed list has no press on
      // this hole. Without Nassau stats, both slots are null.
      ret = filterPressesByHole(holeno, nassauStats.presses_processed);
      if (ret[0] == null)
        ret = filterPressesByHole(holeno, nassauStats.presses);
    }
    return ret;
  }

  @Override
  public View getHoleView(int position, View convertView, ViewGroup parent) {
    PressViewHolder holder;
    if (convertView == null) {
      // A new row gets a four-cell holder and the first column's width. Every player name uses the
      // press text size, and all child views are cached in the holder, which is stored as the view
      // tag.
      holder = new PressViewHolder(4);
      convertView = inflater.inflate(R.layout.view_land_leaderboard_hole_pressed, parent, false);
      ViewGroup.LayoutParams params;
      params = convertView.getLayoutParams();
      params.width = columnWidths[0];
      convertView.setLayoutParams(params);
      float pressTextSize = getPressTextSize();
      holder.title = convertView.findViewById(R.id.txt_leaderboard_hole_title);
      // player 1
      holder.players[0].flipper = convertView.findViewById(R.id.vf_leaderboard_hole_player_one);
      holder.players[0].nameView = convertView.findViewById(R.id.txt_leaderboard_hole_player_one);
      holder.players[0].scoreView = convertView.findViewById(R.id.ll_leaderboard_hole_dots_one);
      holder.players[0].nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pressTextSize);
      adjustRowHeight(holder.players[0].flipper);

      // player 2
      holder.players[1].flipper = convertView.findViewById(R.id.vf_leaderboard_hole_player_two);
      holder.players[1].nameView = convertView.findViewById(R.id.txt_leaderboard_hole_player_two);
      holder.players[1].scoreView = convertView.findViewById(R.id.ll_leaderboard_hole_dots_two);
      holder.players[1].nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pressTextSize);
      adjustRowHeight(holder.players[1].flipper);

      // player 3
      holder.players[2].flipper = convertView.findViewById(R.id.vf_leaderboard_hole_player_three);
      holder.players[2].nameView = convertView.findViewById(R.id.txt_leaderboard_hole_player_three);
      holder.players[2].scoreView = convertView.findViewById(R.id.ll_leaderboard_hole_dots_three);
      holder.players[2].nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pressTextSize);
      adjustRowHeight(holder.players[2].flipper);

      // player 4
      holder.players[3].flipper = convertView.findViewById(R.id.vf_leaderboard_hole_player_four);
      holder.players[3].nameView = convertView.findViewById(R.id.txt_leaderboard_hole_player_four);
      holder.players[3].scoreView = convertView.findViewById(R.id.ll_leaderboard_hole_dots_four);
      holder.players[3].nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pressTextSize);
      adjustRowHeight(holder.players[3].flipper);

      // press 1
      holder.pressViews.user1Avatar = convertView.findViewById(R.id.iv_leaderboard_press_user1);
      // press 2
      holder.pressViews.user2Avatar = convertView.findViewById(R.id.iv_leaderboard_press_user2);
      // press 3
      holder.pressViews.user3Avatar = convertView.findViewById(R.id.iv_leaderboard_press_user3);
      // 9 header
      holder.pressViews.header9 = convertView.findViewById(R.id.tv_leaderboard_press_header_9);
      // 18 header
      holder.pressViews.header18 = convertView.findViewById(R.id.tv_leaderboard_press_header_18);
      // a9 header
      holder.pressViews.headerA9 = convertView.findViewById(R.id.tv_leaderboard_press_header_a9);


      convertView.setTag(holder);
    } else {
      holder = (PressViewHolder) convertView.getTag();
    }

    if (challengeGames != null && holeOrder.size() > position) {
      HashSet<Integer> lowestCells = new HashSet<>(4);
      int storedLowestCellScore = Integer.MAX_VALUE;
      int i = 0;
      boolean hasScore = false;
      // holeNum, the entry in the hole order, drives the title and the stats lookup. holeno, from
      // nextHole, drives the press lookup and the cell colouring.
      int holeNum = (Integer) holeOrder.get(position);
      int holeno = nextHole(position);
      holder.title.setText(holeNum == 99 ? "-" : String.valueOf(holeNum));

      NassauPress[] presses = getPressesForHole(holeno);
      // One press binds the headers directly, two go through bindPresses, and none resets the
      // press views.
      if (presses[0] != null && presses[1] == null)
        holder.pressViews.bindPress(presses[0].isNine(), presses[0].isOverAll(), usersById.get(presses[0].user_id));
      else if (presses[0] != null) {
        holder.pressViews.bindPresses(presses, usersById);
      } else
        holder.pressViews.bindPress(false, false, null);


      for (ChallengeGame game : (ArrayList<ChallengeGame>) challengeGames) {
        // i counts players across all games in order, so each player of each game takes the next
        // of the holder's four cells.
        for (int j = 0; j < game.user_id.length; j++) {
          if (holeNum == 99) {
            // total
            holder.cellWidths[i] = -1;
            holder.cellHeights[i] = -1;
          } else {
            // figure out details of hole score (strokes/hcps)
            ChallengeGame.GameStats.HoleStats hole = null;
            if (game.game_stats != null && game.game_stats.holeno_stats != null) {
              hole = (ChallengeGame.GameStats.HoleStats) game.game_stats.holeno_stats.get(holeNum, null);
            }
            holder.cellWidths[i] = hole != null ? (Integer) hole.score.get(game.user_id[j], -1) : -1;
            // cellWidths holds strokes (-1 when unknown) and cellHeights the negated handicap
            // adjustment, so their sum is the net score. For example, 5 strokes with an adjustment
            // of 1 gives 4.
            holder.cellHeights[i] = hole != null ? ((Integer) hole.hcp_adjustment.get(game.user_id[j], 0)) * -1 : 0;
            if (holder.cellWidths[i] > 0) {
              hasScore = true;
              // Only positive stroke counts compete. A lower net score starts a new set of lowest
              // cells and an equal one joins it, so a tie highlights every tied player.
              if ((holder.cellWidths[i] + holder.cellHeights[i]) < storedLowestCellScore) {
                lowestCells = new HashSet<>(4);
                lowestCells.add(i);
                storedLowestCellScore = holder.cellWidths[i] + holder.cellHeights[i];
              } else if (holder.cellWidths[i] + holder.cellHeights[i] == storedLowestCellScore) {
                lowestCells.add(i);
              }
            }
          }
          i++;
        }
      }
      for (int j = 0; j < i; j++) {
        LeaderboardAdapter.ViewHolder.PlayerCell cell = holder.players[j];
        setHoleView(cell, holder.cellWidths[j], holder.cellHeights[j], hasScore, lowestCells.contains(j), holeno);
      }
    } else if (position == 2) {
      holder.title.setText("TOTAL");
    } else {
      holder.title.setText(String.valueOf(position + 1));
      holder.players[0].flipper.setDisplayedChild(1);
    }
    return convertView;
  }

  public final void setHoleView(LeaderboardAdapter.ViewHolder.PlayerCell cell, int strokesCount, int adjustments, boolean hasScore, boolean isLowest, int holeno) {
    new StringBuilder().append("setHoleView()").append(" called with: ").append("score = [").append(strokesCount).append("], ").append("hcp = [").append(adjustments).append("], ").append("playerHasScore = [").append(hasScore).append("]");
    // No strokes while nobody has scored shows the empty-leaderboard string, and no strokes while
    // someone has scored shows a dash. Otherwise the cell shows the stroke count.
    if (strokesCount <= 0 && !hasScore) {
      cell.nameView.setText(getString(R.string.live_leaderboard_empty));
      cell.flipper.setDisplayedChild(0);
    } else {
      if (strokesCount <= 0 && hasScore) {
        cell.nameView.setText("-");
        cell.flipper.setDisplayedChild(handicapHidden ? 0 : 1);
      } else {
        cell.nameView.setText(String.valueOf(strokesCount));
        cell.flipper.setDisplayedChild(0);
      }
    }
    int cellColorId;
    // Holes before the current match's start hole take the disabled colour, overriding the
    // lowest-score highlight.
    if (nassauStats != null && nassauStats.current_match != null && holeno < nassauStats.current_match.start_holeno) {
      cellColorId = R.color.leaderboard_holes_player_disabled;
    } else {
      cellColorId = isLowest ? R.color.leaderboard_holes_player_lowest : R.color.leaderboard_holes_player;
    }
    cell.flipper.setBackgroundColor(ContextCompat.getColor(activity, cellColorId));

    // Challenge type 1 shows the signed adjustment only when handicaps are in use, and type 2
    // always shows it; other types leave the score view untouched. The %+d format turns -1 into -1
    // and 2 into +2, and zero shows nothing.
    if (challenge.challenge_type_id == 1) {
      if (challenge.attribute_value.use_handicap == 0) {
        cell.scoreView.setText("");
      } else {
        String sign = adjustments != 0 ? String.format(Locale.US, "%+d", adjustments) : "";
        cell.scoreView.setText(sign);
      }
    } else if (challenge.challenge_type_id == 2) {
      String sign = adjustments != 0 ? String.format(Locale.US, "%+d", adjustments) : "";
      cell.scoreView.setText(sign);
    }
  }
}
