/*
 * Models one user's membership in a team and parses members from a response's team_user section.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class TeamUser {
	public String modified_utc_timestamp;
	public String created_utc_timestamp;
	public String application_version;
	public int lifecycle_status;
	public int status;
	public long user_id;
	public long team_id;
	public long id;


	/**
	 * The team_user section maps each key to an array of member objects. All arrays are flattened
	 * into one list, and non-object elements are skipped. A missing section gives an empty list.
	 */
	public static ArrayList<TeamUser> parseListResponse(JSONObject jsonUsers) {
		ArrayList<TeamUser> list = new ArrayList<>();
		JSONObject wTeamUser = jsonUsers.optJSONObject("team_user");
		if (wTeamUser == null) {
			return list;
		}
		Iterator keys = wTeamUser.keys();
		while (keys.hasNext()) {
			JSONArray jArr = wTeamUser.optJSONArray((String) keys.next());
			for (int j = 0; j < jArr.length(); j++) {
				JSONObject jsonUser = jArr.optJSONObject(j);
				if (jsonUser != null) {
					list.add(parseResponse(jsonUser));
				}
			}
		}

		return list;
	}

	public static TeamUser parseResponse(JSONObject jsonResponse) {
		return JsonUtils.parseResponse(jsonResponse, TeamUser.class);
	}
}
