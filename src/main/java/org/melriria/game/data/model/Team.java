/*
 * Holds a team and its members, and builds teams from a response's team section, parsing each
 * value with JsonUtils.parseResponse.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.Aliased;
import unnamed.JsonUtils;

public class Team {
	public long id;
	@Aliased("team_user")
	public ArrayList<TeamUser> teamUsers;

	/**
	 * Returns an empty list when the team section is missing; otherwise it adds one Team per key,
	 * whatever the key is.
	 */
	public static List<Team> parseAsList(JSONObject jsonResponse) {
		ArrayList<Team> list = new ArrayList<>();
		final JSONObject json = jsonResponse.optJSONObject("team");
		if (json == null) {
			return list;
		}
		Iterator iterator = json.keys();
		while (iterator.hasNext()) {
			JSONObject obj = json.optJSONObject((String) iterator.next());
			Team team = Team.parse(obj);
			list.add(team);
		}
		return list;
	}

	public static Team parse(JSONObject jsonResponse) {
		return JsonUtils.parseResponse(jsonResponse, Team.class);
	}
}
