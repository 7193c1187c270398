/*
 * Describes one press in a Nassau game: the user and team that made it, the hole number, and a
 * list of option strings that PressSide parses. Equality covers all four fields. isNine and
 * isOverAll sort the press by the sides its options name.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.PressSide;

public class NassauPress extends LazyParcelable implements Serializable {
  private static final long serialVersionUID = 7766028155232052326L;
  public static final LazyParcelable.Creator<NassauPress> CREATOR =
      new LazyParcelable.Creator<>(NassauPress.class);

  public NassauPress() {
  }

  public long user_id;
  public int holeno;
  public long team_id;
  public ArrayList<String> options;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    NassauPress that = (NassauPress) o;

    if (user_id != that.user_id) {
      return false;
    }
    if (team_id != that.team_id) {
      return false;
    }
    if (holeno != that.holeno) {
      return false;
    }
    return options != null ? options.equals(that.options) : that.options == null;
  }

  /**
   * Uses the usual 31-multiplier scheme and folds each long into an int by XOR of its high and low
   * halves, so user_id = 5 gives 5. It reads the same fields that equals compares.
   */
  @Override
  public int hashCode() {
    int result = (int) (user_id ^ (user_id >>> 32));
    result = 31 * result + (int) (team_id ^ (team_id >>> 32));
    result = 31 * result + holeno;
    result = 31 * result + (options != null ? options.hashCode() : 0);
    return result;
  }

  /**
   * True as soon as any option parses to FRONT or BACK. An empty list gives false.
   */
  public boolean isNine() {
    for (String s : options) {
      PressSide pressSide = PressSide.fromString(s);
      if ( pressSide == PressSide.FRONT
           ||  pressSide == PressSide.BACK
      ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same scan as isNine, but it matches only OVERALL.
   */
  public boolean isOverAll() {
    for (String s : options) {
      PressSide pressSide = PressSide.fromString(s);
      if (pressSide == PressSide.OVERALL) {
        return true;
      }
    }
    return false;
  }

  public NassauPress(long user_id, long team_id, int holeno, ArrayList<String> options) {
    this.user_id = user_id;
    this.holeno = holeno;
    this.team_id = team_id;
    this.options = options;
  }
}
