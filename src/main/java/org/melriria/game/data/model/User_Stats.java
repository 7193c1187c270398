/*
 * Plain holder of round statistics in public fields, filled by JsonUtils.parseString from JSON
 * text with User_Stats.class as the target type.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class User_Stats extends JsonUtils implements Serializable {
	
	private static final long serialVersionUID = 3643143211682933514L;
	public long score, par, normalized_par, normalized_total_rounds, 
	longest_drive_shot_id, total_signed_rounds, total_shots, total_holes, total_scrambling_success, 
	total_drives, total_green_hit_in_regulation, total_fairway_accuracy_attempt, 
	total_fairway_accuracy_success, total_putt_attempt, total_putt_success, total_stats_rounds, stats_signed;
	public double normalized_score, normalized_under_over, putts_per_hole, scrambling, longest_drive_distance,
	drive_distance, green_hit_in_regulation, fairway_accuracy, total_distance;
	public String total_drive_distance;
	public int total_unsigned_rounds;
	
	public static User_Stats parse(org.json.JSONObject jObject){
		// Turns the JSONObject back into text so both entry points share one string parser; a null
		// jObject throws NullPointerException here.
		return JsonUtils.parseString(jObject.toString(), User_Stats.class);
	}
	
	public static User_Stats parseString(String body){
		return JsonUtils.parseString(body, User_Stats.class);
	}
}
