/*
 * Holds one link between a user tag and a user equipment row, and builds collections of these
 * links from a web-service JSON response. Both parsers in the nested Companion read the object
 * under "user_tag_user_equipment". They keep only entries whose key passes UnitUtils.isNumeric and
 * whose value is a JSON object, and they fill a new instance through the setters, with defaults
 * for absent keys. They differ only in indexing: parseSimpleResult keys rows by id, while
 * parseResult keys them by user tag id and user equipment id together. The static methods of the
 * outer class forward to the single Companion instance.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MultiKeyMap;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Aliased;
import android.util.LongSparseArray;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Preconditions4;
import unnamed.UnitUtils;

public final class UserTagEquipment implements Serializable {

	private static final long serialVersionUID = 5545107429455832578L;
	/**
	 * The alias strings are the same JSON keys that the Companion parsers read by literal name;
	 * the parsers do not consult these annotations.
	 */
	@Aliased("application_version") private String applicationVersion;
	@Aliased("created_utc_timestamp") private String createdUtcTimestamp;
	/**
	 * This field has no alias because the parsers read it from the key "id", which equals the
	 * field name; parseSimpleResult uses it as the map key.
	 */
	private long id;
	@Aliased("lifecycle_status") private long lifecycleStatus;
	@Aliased("modified_utc_timestamp") private String modifiedUtcTimestamp;
	@Aliased("user_id") private long userId;
	@Aliased("user_equipment_id") private long userEquipmentId;
	@Aliased("user_tag_id") private int userTagId;

	/**
	 * @return the applicationVersion
	 */
	public String getApplicationVersion() {
		return applicationVersion;
	}

	/**
	 * @return the createdUtcTimestamp
	 */
	public String getCreatedUtcTimestamp() {
		return createdUtcTimestamp;
	}

	/**
	 * @return the iD
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the lifecycleStatus
	 */
	public long getLifecycleStatus() {
		return lifecycleStatus;
	}

	/**
	 * @return the modifiedUtcTimestamp
	 */
	public String getModifiedUtcTimestamp() {
		return modifiedUtcTimestamp;
	}

	/**
	 * @return the userEquipmentId
	 */
	public long getUserEquipmentId() {
		return userEquipmentId;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @return the userTagId
	 */
	public int getUserTagId() {
		return userTagId;
	}

	/**
	 * @param applicationVersion the applicationVersion to set
	 */
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	/**
	 * @param createdUtcTimestamp the createdUtcTimestamp to set
	 */
	public void setCreatedUtcTimestamp(String createdUtcTimestamp) {
		this.createdUtcTimestamp = createdUtcTimestamp;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param lifecycleStatus the lifecycleStatus to set
	 */
	public void setLifecycleStatus(long lifecycleStatus) {
		this.lifecycleStatus = lifecycleStatus;
	}

	/**
	 * @param modifiedUtcTimestamp the modifiedUtcTimestamp to set
	 */
	public void setModifiedUtcTimestamp(String modifiedUtcTimestamp) {
		this.modifiedUtcTimestamp = modifiedUtcTimestamp;
	}

	/**
	 * @param userEquipmentId the userEquipmentId to set
	 */
	public void setUserEquipmentId(long userEquipmentId) {
		this.userEquipmentId = userEquipmentId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @param userTagId the userTagId to set
	 */
	public void setUserTagId(int userTagId) {
		this.userTagId = userTagId;
	}

	/**
	 * Stateless holder of the two parsers; its only instance is the static Companion field at the
	 * end of the outer class.
	 */
	public static final class Companion {

		private Companion() {
		}

		/**
		 * The marker argument is ignored, so the null passed by the Companion field is accepted.
		 */
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
		
		/**
		 * Builds a LongSparseArray keyed by each row's "id" field. A missing "user_tag_user_equipment"
		 * object gives an empty map. Missing fields fall back to "1.0", "" or 0, so rows without
		 * "id" all share key 0.
		 */
		public final LongSparseArray parseSimpleResult(JSONObject wsResponse) throws org.json.JSONException {
			Preconditions4.checkNotNullParameter(wsResponse, "wsResponse");
			JSONObject jsonObject;
			LongSparseArray ut = new LongSparseArray();
			JSONObject dataObject = wsResponse.optJSONObject("user_tag_user_equipment");
			if (dataObject == null) return ut;
			for (Iterator<String> it = dataObject.keys(); it.hasNext(); ) {
				String i = it.next();
				JSONObject courseObject;
				Preconditions4.checkNotNullExpressionValue(i, "key");
				// Outer keys only filter rows; the stored key comes from the row's own fields. For
				// {"12": {...}, "meta": {...}, "13": 5}, "13" is dropped because optJSONObject
				// returns null for a number, and "meta" survives only if isNumeric accepts it.
				if (!UnitUtils.isNumeric(i) || (courseObject = dataObject.optJSONObject(i)) == null) continue;
				UserTagEquipment userTagEquipment = new UserTagEquipment();
				jsonObject = courseObject;
				userTagEquipment.setApplicationVersion(jsonObject.optString("application_version", "1.0"));
				jsonObject = courseObject;
				userTagEquipment.setCreatedUtcTimestamp(jsonObject.optString("created_utc_timestamp", ""));
				jsonObject = courseObject;
				userTagEquipment.setId(jsonObject.optLong("id", 0));
				jsonObject = courseObject;
				userTagEquipment.setLifecycleStatus(jsonObject.optLong("lifecycle_status", 0));
				jsonObject = courseObject;
				userTagEquipment.setModifiedUtcTimestamp(jsonObject.optString("modified_utc_timestamp", ""));
				jsonObject = courseObject;
				userTagEquipment.setUserId(jsonObject.optLong("user_id", 0));
				jsonObject = courseObject;
				userTagEquipment.setUserEquipmentId(jsonObject.optLong("user_equipment_id", 0));
				jsonObject = courseObject;
				userTagEquipment.setUserTagId(jsonObject.optInt("user_tag_id", 0));
				// put replaces any earlier row with the same id, so of two rows sharing an id only
				// the one iterated last remains.
				ut.put(userTagEquipment.getId(), userTagEquipment);
			}
			return ut;
		}
		
		/**
		 * Applies the same filtering and defaults as parseSimpleResult, including an empty result
		 * when "user_tag_user_equipment" is absent, but indexes each row under two keys at once.
		 */
		public final MultiKeyMap<Integer, Long, UserTagEquipment> parseResult(JSONObject wsResponse) throws org.json.JSONException {
			Preconditions4.checkNotNullParameter(wsResponse, "wsResponse");
			JSONObject jsonObject;
			MultiKeyMap<Integer, Long, UserTagEquipment> ut = new MultiKeyMap<Integer, Long, UserTagEquipment>();
			JSONObject dataObject = wsResponse.optJSONObject("user_tag_user_equipment");
			if (dataObject == null) return ut;
			for (Iterator<String> it = dataObject.keys(); it.hasNext(); ) {
				String i = it.next();
				JSONObject courseObject;
				Preconditions4.checkNotNullExpressionValue(i, "key");
				if (!UnitUtils.isNumeric(i) || (courseObject = dataObject.optJSONObject(i)) == null) continue;
				UserTagEquipment userTagEquipment = new UserTagEquipment();
				jsonObject = courseObject;
				userTagEquipment.setApplicationVersion(jsonObject.optString("application_version", "1.0"));
				jsonObject = courseObject;
				userTagEquipment.setCreatedUtcTimestamp(jsonObject.optString("created_utc_timestamp", ""));
				jsonObject = courseObject;
				userTagEquipment.setId(jsonObject.optLong("id", 0));
				jsonObject = courseObject;
				userTagEquipment.setLifecycleStatus(jsonObject.optLong("lifecycle_status", 0));
				jsonObject = courseObject;
				userTagEquipment.setModifiedUtcTimestamp(jsonObject.optString("modified_utc_timestamp", ""));
				jsonObject = courseObject;
				userTagEquipment.setUserId(jsonObject.optLong("user_id", 0));
				jsonObject = courseObject;
				userTagEquipment.setUserEquipmentId(jsonObject.optLong("user_equipment_id", 0));
				jsonObject = courseObject;
				userTagEquipment.setUserTagId(jsonObject.optInt("user_tag_id", 0));
				// The two keys go into separate HashMaps, so a repeat on either key overwrites
				// independently. Given rows (tag 3, equipment 7) and then (tag 3, equipment 8),
				// getByK1(3) returns the second row and getByK2(7) still returns the first. size()
				// is 1, because it counts distinct tag ids.
				ut.put(userTagEquipment.getUserTagId(), userTagEquipment.getUserEquipmentId(), userTagEquipment);
			}
			return ut;
		}
	}
	/**
	 * Here Companion resolves to the static field rather than the nested type, so this is an
	 * instance call on the shared Companion object.
	 */
	public static final LongSparseArray parseSimpleResult(JSONObject wsResponse) throws org.json.JSONException {
		return Companion.parseSimpleResult(wsResponse);
	}
	
	public static final MultiKeyMap<Integer, Long, UserTagEquipment> parseResult(JSONObject wsResponse) throws org.json.JSONException {
		return Companion.parseResult(wsResponse);
	}
	
	public static final UserTagEquipment.Companion Companion = new UserTagEquipment.Companion(null);
}
