/*
 * Turns a server reply holding a "challenge_game" array into ChallengeGame objects, each with
 * optional game statistics and per-hole statistics. For each hole, the handicap adjustment, score
 * and under/over values are keyed by user id. A value may arrive either as an object keyed by user
 * id or as a plain number, and a plain number is filed under the first user id. While it walks the
 * holes, parse also keeps running per-user sums in one extra HoleStats, which it stores under hole
 * key 99 after the last hole.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.Logger4;

public class ChallengeGame extends LazyParcelable {
	private static final String TAG = AppUtils.getClassName(ChallengeGame.class);
	public static final LazyParcelable.Creator<ChallengeGame> CREATOR = new LazyParcelable.Creator<ChallengeGame>(ChallengeGame.class);
	
	public long id;
	public long challenge_id;
	public long team_id;
	public long[] user_id;
	public String created_utc_timestamp;
	public String modified_utc_timestamp;
	public int lifecycle_status;
	public int status;
	public String application_version;
	
	public GameStats game_stats;
	
	public ChallengeGame() {
		
	}
	
	/**
	 * Returns an empty array for a null object or a missing "challenge_game" array; otherwise the
	 * result has one slot per array element.
	 */
	public static ChallengeGame[] parse(JSONObject jo) {
		if (jo == null) {
			return new ChallengeGame[0];
		}
		
		JSONArray jarry = jo.optJSONArray("challenge_game");
		
		if (jarry == null) {
			return new ChallengeGame[0];
		}
		
		ChallengeGame[] result = new ChallengeGame[jarry.length()];
		for (int iii = 0; iii < jarry.length(); iii++) {
			try {
				// The entry is created before its JSON is read, so a JSONException on this element
				// leaves a default ChallengeGame in this slot and moves on to the next element.
				result[iii] = new ChallengeGame();
				JSONObject g = jarry.getJSONObject(iii);
				
				result[iii].id = g.optLong("id");
				result[iii].challenge_id = g.optLong("challenge_id");
				result[iii].team_id = g.optLong("team_id");
				result[iii].created_utc_timestamp = g.optString("created_utc_timestamp");
				result[iii].modified_utc_timestamp = g.optString("modified_utc_timestamp");
				result[iii].application_version = g.optString("application_version");
				result[iii].lifecycle_status = g.optInt("lifecycle_status");
				result[iii].status = g.optInt("status");
				
				// "user_id" may be an array of ids or a single number; both forms end up as a long
				// array, so later code can always use user_id[0] for plain per-hole values.
				JSONArray jarry1 = g.optJSONArray("user_id");
				if (jarry1 != null) {
					result[iii].user_id = new long[jarry1.length()];
					for (int iiii = 0; iiii < jarry1.length(); iiii++) {
						result[iii].user_id[iiii] = jarry1.optLong(iiii);
					}
				} else {
					result[iii].user_id = new long[1];
					result[iii].user_id[0] = g.optLong("user_id");
				}
				
				JSONObject gs = g.optJSONObject("game_stats");
				// Without "game_stats", game_stats stays null and the next game is parsed.
				if (gs == null) {
					continue;
				}
				
				result[iii].game_stats = new GameStats();
				result[iii].game_stats.game_points = gs.optInt("game_points");
				
				JSONObject gs_rank = gs.optJSONObject("rank");
				if (gs_rank != null) {
					result[iii].game_stats.rank = new GameStats.Rank();
					result[iii].game_stats.rank.pos = gs_rank.optInt("pos");
					result[iii].game_stats.rank.tie = gs_rank.optBoolean("tie");
				}
				
				JSONObject gs_holeno_stats = gs.optJSONObject("holeno_stats");
				// Without "holeno_stats", holeno_stats stays null, but game_points and rank are
				// kept and no key-99 totals entry is added.
				if (gs_holeno_stats == null) {
					continue;
				}
				
				// The extra slot in the initial capacity leaves room for the key-99 totals entry
				// added after the loop.
				result[iii].game_stats.holeno_stats = new MySparseArray<GameStats.HoleStats>(gs_holeno_stats.length() + 1);
				
				// Shared across all holes of this game: each field maps user id to the sum of that
				// user's values so far. For example, scores {"5":4} on hole 1 and {"5":5} on hole
				// 2 leave user 5 with a total of 9.
				GameStats.HoleStats horeStats = new GameStats.HoleStats();
				
				for (Iterator<String> iki = gs_holeno_stats.keys(); iki.hasNext();) {
					String holeNo = iki.next();
					
					JSONObject gs_holeno_stats_jo = gs_holeno_stats.optJSONObject(holeNo);
					if (gs_holeno_stats_jo == null) {
						continue;
					}
					
					GameStats.HoleStats hs = new GameStats.HoleStats();
					// Hole keys are JSON object keys, so they are parsed from decimal text into
					// the int map key.
					result[iii].game_stats.holeno_stats.put(Integer.parseInt(holeNo), hs);
					
					JSONObject ha = gs_holeno_stats_jo.optJSONObject("hcp_adjustment");
					if (ha == null) {
						// Plain-number form: with user_id [7] and "hcp_adjustment": 2, this hole
						// stores 7 -> 2 and the running total for 7 grows by 2.
						hs.hcp_adjustment = new MyLongSparseArray<Integer>(1);
						if (horeStats.hcp_adjustment == null) {
							horeStats.hcp_adjustment = new MyLongSparseArray<Integer>(1);
						}
						
						// a plain value belongs to the first user
						int haNo = gs_holeno_stats_jo.optInt("hcp_adjustment");
						hs.hcp_adjustment.put(result[iii].user_id[0], haNo);
						// A user not seen yet starts from 0, so the first hole's value becomes
						// that user's total.
						int hac = horeStats.hcp_adjustment.get(result[iii].user_id[0], 0);
						horeStats.hcp_adjustment.put(result[iii].user_id[0], hac + haNo);
					} else {
						hs.hcp_adjustment = new MyLongSparseArray<Integer>(ha.length());
						if (horeStats.hcp_adjustment == null) {
							horeStats.hcp_adjustment = new MyLongSparseArray<Integer>(ha.length());
						}
						for (Iterator<String> kia = ha.keys(); kia.hasNext();) {
							String key = kia.next();
							int haNo = ha.optInt(key);
							hs.hcp_adjustment.put(Long.parseLong(key), haNo);
							int hac = horeStats.hcp_adjustment.get(Long.parseLong(key), 0);
							horeStats.hcp_adjustment.put(Long.parseLong(key), hac + haNo);
						}
					}
					
					JSONObject score = gs_holeno_stats_jo.optJSONObject("score");
					if (score != null) {
						hs.score = new MyLongSparseArray<Integer>(score.length());
						if (horeStats.score == null) {
							horeStats.score = new MyLongSparseArray<Integer>(score.length());
						}
						for (Iterator<String> kis = score.keys(); kis.hasNext();) {
							String key = kis.next();
							int sNo = score.optInt(key);
							hs.score.put(Long.parseLong(key), sNo);
							int sc = horeStats.score.get(Long.parseLong(key), 0);
							horeStats.score.put(Long.parseLong(key), sc + sNo);
						}
					} else {
						hs.score = new MyLongSparseArray<Integer>(1);
						if (horeStats.score == null) {
							horeStats.score = new MyLongSparseArray<Integer>(1);
						}
						int sNo = gs_holeno_stats_jo.optInt("score");
						hs.score.put(result[iii].user_id[0], sNo);
						int sc = horeStats.score.get(result[iii].user_id[0], 0);
						horeStats.score.put(result[iii].user_id[0], sc + sNo);
					}
					
					JSONObject under_over = gs_holeno_stats_jo.optJSONObject("under_over");
					if (under_over != null) {
						hs.under_over = new MyLongSparseArray<Integer>(under_over.length());
						if (horeStats.under_over == null) {
							horeStats.under_over = new MyLongSparseArray<Integer>(under_over.length());
						}
						for (Iterator<String> kiu = under_over.keys(); kiu.hasNext();) {
							String key = kiu.next();
							int ouNo = under_over.optInt(key);
							hs.under_over.put(Long.parseLong(key), ouNo);
							int oua = horeStats.under_over.get(Long.parseLong(key), 0);
							horeStats.under_over.put(Long.parseLong(key), oua + ouNo);
						}
					} else {
						hs.under_over = new MyLongSparseArray<Integer>(1);
						if (horeStats.under_over == null) {
							horeStats.under_over = new MyLongSparseArray<Integer>(1);
						}
						int ouNo = gs_holeno_stats_jo.optInt("under_over");
						hs.under_over.put(result[iii].user_id[0], ouNo);
						int oua = horeStats.under_over.get(result[iii].user_id[0], 0);
						horeStats.under_over.put(result[iii].user_id[0], oua + ouNo);
					}
					
					hs.game_points = gs_holeno_stats_jo.optInt("game_points");
					// Per-hole game points are summed into a single total, not kept per user.
					horeStats.game_points += hs.game_points;
				}
				
				// totals over all holes are stored under key 99
				result[iii].game_stats.holeno_stats.put(99, horeStats);
			} catch (JSONException je) {
				Logger4.logHandled(TAG, "Handled - parse:" + je, je);
			}
		}
		
		return result;
	}
	
	public static class GameStats extends LazyParcelable {
		public static final LazyParcelable.Creator<GameStats> CREATOR = new LazyParcelable.Creator<GameStats>(GameStats.class);
		public int game_points;
		public Rank rank;
		public MySparseArray<HoleStats> holeno_stats;
		
		public static class HoleStats implements Serializable {
			private static final long serialVersionUID = 4080692217110468746L;
			public int game_points;
			public MyLongSparseArray<Integer> hcp_adjustment;
			public MyLongSparseArray<Integer> score;
			public MyLongSparseArray<Integer> under_over;
		}
		
		public static class Rank extends LazyParcelable {
			public static final LazyParcelable.Creator<Rank> CREATOR = new LazyParcelable.Creator<Rank>(Rank.class);
			public int pos;
			public boolean tie;
		}
	}
}
