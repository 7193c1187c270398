/*
 * Tracks range-finder usage counters for one round and persists them in PreferenceStore under
 * "rangefinderAnalytics" followed by the round id. loadRangeFinderAnalytics restores a stored copy
 * or starts fresh, and the increment methods bump counters during play. setRangeFinderAnalytics
 * saves the inherited toString form that load parses back, and getResult derives usage flags and a
 * summary string.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.PreferenceStore;

public class RangeFinderAnalytics extends JsonUtils implements Serializable {

  private static final String TAG = AppUtils.getClassName(RangeFinderAnalytics.class);
  private static final long serialVersionUID = 183376549405613699L;
  /**
   * These flags are only ever set to true, by getResult or by load; nothing here resets them.
   */
  public boolean isOnlyRF, isOnlyLS, isRFLS;

  private static final String RANGE_FINDER_ANALYTICS = "rangefinderAnalytics";

  public long round_id, user_id;
  public int score;
  private long rf_usage_count, ls_proximity_count, hole_change_count;
  /**
   * Epoch milliseconds, subtracted from System.currentTimeMillis in getResult.
   */
  private long startRoundTime;

  public String getResult(long round_id, int score, long user_id) {
    this.round_id = round_id;
    this.score = score;
    this.user_id = user_id;
    // Whole minutes rounded down, so 1,799,999 ms elapsed gives 29.
    long timeInMinutes = (System.currentTimeMillis() - startRoundTime) / 60000;
    // Needs 31 or more whole minutes, a score of zero and at least two uses.
    if (timeInMinutes > 30 && this.score == 0 && rf_usage_count > 1) {
      isOnlyRF = true;
    }
    if (timeInMinutes > 30 && this.score == 0 && ls_proximity_count > 1) {
      isOnlyLS = true;
    }
    if (isOnlyRF && isOnlyLS) isRFLS = true;

    String data = "{rid:" + this.round_id + ",uid:" + this.user_id + ",score:" + this.score +
        ",rf_usage_count:" + rf_usage_count + ",ls_proximity_count:" + ls_proximity_count
        + ",hole_change_count:" + hole_change_count + ",timeSpent_minutes:" + timeInMinutes + "}";
    Logger4.debug(TAG, data);
    return data;
  }

  public void loadRangeFinderAnalytics(long round_id, long startRoundTime, long user_id) {
    // Stored state wins: when it is found, the passed start time and user id are ignored. If
    // parsing yields null, the fields stay as they were.
    String json = PreferenceStore.getInstance().getString(RANGE_FINDER_ANALYTICS + round_id);
    if (!TextUtils.isEmpty(json)) {
      RangeFinderAnalytics rangeFinderAnalytics = parseString(json, RangeFinderAnalytics.class);
      if (rangeFinderAnalytics != null) {
        this.startRoundTime = rangeFinderAnalytics.startRoundTime;
        this.round_id = rangeFinderAnalytics.round_id;
        this.rf_usage_count = rangeFinderAnalytics.rf_usage_count;
        this.ls_proximity_count = rangeFinderAnalytics.ls_proximity_count;
        this.hole_change_count = rangeFinderAnalytics.hole_change_count;
        this.score = rangeFinderAnalytics.score;
        this.isOnlyRF = rangeFinderAnalytics.isOnlyRF;
        this.isOnlyLS = rangeFinderAnalytics.isOnlyLS;
        this.isRFLS = rangeFinderAnalytics.isRFLS;
        this.user_id = rangeFinderAnalytics.user_id;
      }
    } else {
      this.startRoundTime = startRoundTime;
      this.user_id = user_id;
    }
  }

  public void incrementHoleChangeCount() {
    hole_change_count++;
  }

  public void incrementLSProximityCount() {
    ls_proximity_count++;
  }

  public void incrementRFUsageCount() {
    rf_usage_count++;
  }

  public void setRangeFinderAnalytics(long round_id) {
    // Must be given the same round id as load, or load will not find this entry again.
    PreferenceStore.getInstance().edit().
        putString(RANGE_FINDER_ANALYTICS + round_id, toString()).
        apply();
  }
}
