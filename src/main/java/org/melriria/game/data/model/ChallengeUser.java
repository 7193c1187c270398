/*
 * Models one user taking part in a challenge: its rank, user details and round statistics, split
 * into all rounds and best round. Replies arrive in several shapes, and the static parse methods
 * reshape them before handing each user object to JsonUtils.parseResponse. getScore and
 * getTieBreaker read the challenge's ranking attributes to choose the statistics set and which
 * statistic to show, and getScoreTie formats that value as display text.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.AppUtils;

public class ChallengeUser extends LazyParcelable implements Comparable<ChallengeUser>, Serializable {
	private static final long serialVersionUID = -4581797308158907836L;
	private static final String TAG = AppUtils.getClassName(ChallengeUser.class);
	
	public static final LazyParcelable.Creator<ChallengeUser> CREATOR = new LazyParcelable.Creator<ChallengeUser>(ChallengeUser.class);
	
	public long id;
	public long user_id;
	public long challenge_id;
	public int status;
	public int lifecycle_status;
	
	public String created_utc_timestamp;
	public String modified_utc_timestamp;
	public String application_version;
	
	public Rank rank;
	
	public User user;
	public String avatarUrl;
	public UserStats user_stats;
	
	public static class Rank extends LazyParcelable implements Serializable {
		private static final long serialVersionUID = 4997898695318341508L;
		public static final LazyParcelable.Creator<Rank> CREATOR = new LazyParcelable.Creator<Rank>(Rank.class);
		public int pos;
		public boolean tie;
	}
	
	public static class User extends LazyParcelable implements Serializable {
		private static final long serialVersionUID = -3360831915682812145L;
		public static final LazyParcelable.Creator<User> CREATOR = new LazyParcelable.Creator<User>(User.class);
		public long id;
		public String firstname;
		public String lastname;
		public String fullname;
		public String username;
		public AttributeValue attribute_value;
	}
	
	public static class AttributeValue extends LazyParcelable implements Serializable {
		private static final long serialVersionUID = 3066579869296070130L;
		public static final LazyParcelable.Creator<AttributeValue> CREATOR = new LazyParcelable.Creator<AttributeValue>(AttributeValue.class);
		public String user_hcap;
		public String user_gender;
		public String user_birth_year;
		public AttributeValue() {}
	}
	
	public static class UserStats extends LazyParcelable implements Serializable {
		private static final long serialVersionUID = 494908927098694319L;
		public static final LazyParcelable.Creator<UserStats> CREATOR = new LazyParcelable.Creator<UserStats>(UserStats.class);
		public Stats all;
		public Stats best;
	}
	
	public static class Stats extends LazyParcelable implements Serializable {
		private static final long serialVersionUID = 5851406951216957563L;
		public static final LazyParcelable.Creator<Stats> CREATOR = new LazyParcelable.Creator<Stats>(Stats.class);
		public int round_id;
		public int total_round;
		public int total_holes;
		public int under_over;
		public float net_under_over;
		public int total_birdie;
		public int total_par;
		public int total_drives;
		public float drive_distance;
		public float longest_drive_distance;
		public float green_hit_in_regulation;
		public float putts_per_hole;
	}
	
	/**
	 * Accepts "challenge_user" either as an object, where each value is an array of user objects
	 * or a single user object, or as a plain array of user objects. Elements that are not objects
	 * are skipped, and if neither shape is present the list is empty.
	 */
	public static ArrayList<ChallengeUser> parseListResponse(JSONObject jo) {
		ArrayList<ChallengeUser> result = new ArrayList<ChallengeUser>();
		JSONObject cu = jo.optJSONObject("challenge_user");
		if (cu != null) {
			for (Iterator<String> ii = cu.keys(); ii.hasNext();) {
				String key = ii.next();
				JSONArray ca = cu.optJSONArray(key);
				if (ca != null) {
					for (int iii = 0; iii < ca.length(); iii++) {
						JSONObject nest_cu1 = ca.optJSONObject(iii);
						if (nest_cu1 == null) {
							continue;
						}
						result.add(ChallengeUser.parseResponse(nest_cu1));
					}
				} else {
					JSONObject nest_cu = cu.optJSONObject(key);
					if (nest_cu == null) {
						continue;
					}
					result.add(ChallengeUser.parseResponse(nest_cu));
				}
			}
		} else {
			JSONArray ca = jo.optJSONArray("challenge_user");
			if (ca != null) {
				for (int iii = 0; iii < ca.length(); iii++) {
					JSONObject nest_cu = ca.optJSONObject(iii);
					if (nest_cu == null) {
						continue;
					}
					result.add(ChallengeUser.parseResponse(nest_cu));
				}
			}
		}
		return result;
	}
	
	public static ArrayList<ChallengeUser> parseListString(String jo) {
		// Removes the text ,"best":[] before parsing, so an empty "best" array that follows
		// another field never reaches the parser.
		jo = jo.replaceAll(",\"best\":\\[\\]", "");
		try {
			// Invalid JSON gives an empty list instead of an exception.
			return parseListResponse(new JSONObject(jo));
		} catch (JSONException je) {
			Logger4.logCaught(TAG, "Handled - parseListString:" + je, je);
			return new ArrayList<ChallengeUser>();
		}
	}
	
	public static ChallengeUser parseResponse(JSONObject jo) {
		// Modifies the given JSON in place. An "all" or "best" that arrives as an array is
		// replaced by an empty object, so that both are objects when JSON is mapped to the Stats
		// fields.
		JSONObject us = jo.optJSONObject("user_stats");
		if (us != null) {
			try {
				// empty arrays are replaced by empty objects
				if (us.optJSONArray("all") != null) {
					us.putOpt("all", new JSONObject());
				}
				if (us.optJSONArray("best") != null) {
					us.putOpt("best", new JSONObject());
				}
			} catch (JSONException je) {
				Logger4.logCaught(TAG, "Handled - parseResponse:" + je, je);
			}
		}
		return JsonUtils.parseResponse(jo, ChallengeUser.class);
	}
	
	/**
	 * Formats one named statistic. Under/over always carries a sign: 3 gives "+3", 0 gives "+0"
	 * and -2 gives "-2". An unknown name gives "", and any exception, such as a null stats, gives
	 * "-".
	 */
	private static String getScoreTie(String statistic, Enums.GolfUnits units, Stats stats, String ranking_round_aggregation) {
		try {
			if (statistic.equals("under_over")) {
				return String.format(Locale.US, (stats.under_over >= 0 ? "+%d" : "%d"), stats.under_over);
			} else if (statistic.equals("longest_drive_distance") || statistic.equals("drive_distance")) {
				// Distances are converted from metres when yards are requested: 200 m times
				// 1.09361329834 prints as "218.7yds", and in metres it prints as "200.0m".
				double multiplier = (units == Enums.GolfUnits.YARD) ? 1.09361329834 : 1;
				float distance;
				// With "best" aggregation the longest drive is shown; otherwise the drive distance
				// is shown.
				if (ranking_round_aggregation.equals("best")) {
					distance = stats.longest_drive_distance;
				} else {
					distance = stats.drive_distance;
				}
				return String.format(Locale.US, "%.1f%s", distance * multiplier, units == Enums.GolfUnits.YARD ? "yds" : "m");
			} else if (statistic.equals("green_hit_in_regulation")) {
				// The value is printed without scaling and rounded to a whole number, so 62.5
				// prints as "62%" or "63%" depending on rounding.
				return String.format(Locale.US, "%.0f%%", stats.green_hit_in_regulation);
			} else if (statistic.equals("putts_per_hole")) {
				return String.format(Locale.US, "%.2f", stats.putts_per_hole);
			} else if (statistic.equals("total_par")) {
				return String.format(Locale.US, "%d", stats.total_par);
			} else if (statistic.equals("total_birdie")) {
				return String.format(Locale.US, "%d", stats.total_birdie);
			} else if (statistic.equals("net_under_over")) {
				return String.format(Locale.US, (stats.net_under_over >= 0 ? "+%.2f" : "%.2f"), stats.net_under_over);
			} else {
				return "";
			}
		} catch (Exception e) {
			return "-";
		}
	}
	
	/**
	 * The score is the first ranking statistic, read from the best-round stats when the
	 * aggregation is "best" and from the all-rounds stats otherwise.
	 */
	public String getScore(Challenge challenge, Enums.GolfUnits units) {
		String ranking_round_aggregation = challenge.getAttributeValue().ranking_round_aggregation;
		
		Stats stats;
		if (ranking_round_aggregation.equals("best")) {
			stats = user_stats.best;
		} else {
			stats = user_stats.all;
		}
		return getScoreTie(challenge.getAttributeValue().ranking_ordered_statistics[0], units, stats, ranking_round_aggregation);
	}
	
	/**
	 * The tie breaker is the second ranking statistic, taken from the same stats set as getScore;
	 * "-" is returned when fewer than two statistics are ranked.
	 */
	public String getTieBreaker(Challenge challenge, Enums.GolfUnits units) {
		if (challenge.getAttributeValue().ranking_ordered_statistics.length < 2) {
			return "-";
		}
		
		String ranking_round_aggregation = challenge.getAttributeValue().ranking_round_aggregation;
		
		Stats stats;
		if (ranking_round_aggregation.equals("best")) {
			stats = user_stats.best;
		} else {
			stats = user_stats.all;
		}
		return getScoreTie(challenge.getAttributeValue().ranking_ordered_statistics[1], units, stats, ranking_round_aggregation);
	}
	
	@Override
	public int compareTo(ChallengeUser another) {
		// Orders users by ascending rank position; if either user has no rank, the two compare as
		// equal.
		if (rank == null || another.rank == null) {
			return 0;
		}
		
		return rank.pos - another.rank.pos;
	}
}
