/*
 * Carries the state of a Nassau game as read from JSON: initial bets, tallies of holes won and
 * points accrued, who may press, presses made and processed, finished and current matches, and
 * counters for the holes and game part in play. parse takes the nested "nassau" object from the
 * course data and maps it onto the public fields through JsonUtils. Match covers one match within
 * the game, with its hole span, points, presser, winner, tie flag and holes won.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.AppUtils;

public class NassauStats extends LazyParcelable implements Serializable {
  private static final long serialVersionUID = 8565671939131815645L;

  private static final String TAG = AppUtils.getClassName(NassauStats.class);
  /**
   * Returns null when the course data has no "nassau" key or its value is not a JSON object, so
   * callers must check the result. Otherwise the object is turned back into a string and parsed
   * into a new NassauStats.
   */
  public static NassauStats parse(JSONObject course_data) {
    final JSONObject nassau = course_data.optJSONObject("nassau");
    if(nassau != null) {
      return JsonUtils.parseString(nassau.toString(), NassauStats.class);
    }
    return null;
  }
  public static final LazyParcelable.Creator<NassauStats> CREATOR =
      new LazyParcelable.Creator<>(NassauStats.class);
  public HashMap<String, Float> initial_bets;
  public HashMap<Long, Integer>       holes_won;
  public HashMap<Long, Float>         points_accrued;
  public HashMap<Long , List<String>> who_can_press;
  public ArrayList<NassauPress>       presses;
  public ArrayList<NassauPress>       presses_processed;
  public ArrayList<Match>             finished_matches;
  public Match  current_match;
  public Match current_match_overall;

  public int current_hole;
  public int current_holeno;
  public int    remaining_holes;
  public int    remaining_holes_in_match;
  public String current_game_part;
  public boolean  game_over;
  public Integer current_winner;
  public Integer current_match_winner;


  public static class Match extends LazyParcelable implements Serializable {
    private static final long serialVersionUID = -2826308530398947229L;
    public static final LazyParcelable.Creator<Match> CREATOR =
        new LazyParcelable.Creator<>(Match.class);
    public int                      start_holeno;
    public int                      end_holeno;
    public float                    points;
    public int                      presser;
    public long                     winner;
    public ArrayList<String>        options;
    public boolean                  is_tie;
    public HashMap<Long, Integer > holes_won_in_match;
  }
}
