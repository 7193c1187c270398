/*
 * Parses the notification settings response into three sparse arrays: per-user overrides keyed by
 * notification type id, notification types keyed by their id, and channels keyed by their id. Each
 * section is optional, and a missing section leaves its field null rather than empty. Types with
 * lifecycle status 0 are left out, while overrides and channels are kept as received.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONObject;

import unnamed.Aliased;
import unnamed.JsonUtils;

public class NotificationOverride extends JsonUtils implements Serializable {

	private static final long serialVersionUID = -2773229257442701276L;

	/**
	 * Keyed by notificationTypeId rather than by the override's own id, so when two overrides
	 * share a type, the one read last wins.
	 */
	public MySparseArray<UserNotificationOverride> userNotificationOverride;
	public MySparseArray<NotificationTypeLookup> notificationTypeLookup;
	public MySparseArray<NotificationChannelLookup> notificationChannelLookup;

	/**
	 * One user's setting for one notification type; like the other nested classes, it parses by
	 * turning its JSON object into a string and passing that to JsonUtils.parseString.
	 */
	public static class UserNotificationOverride implements Serializable {

		private static final long serialVersionUID = 1615897811395950338L;

		public long id;
		@Aliased("user_id")
		public long userId;
		@Aliased("notification_type_id")
		public int notificationTypeId;
		@Aliased("notification_channel_mask")
		public int notificationChannelMask;

		public static UserNotificationOverride parseJsonObject(final JSONObject jsonObject) {
			return JsonUtils.parseString(jsonObject.toString(), UserNotificationOverride.class);
		}
	}

	/**
	 * One notification type, with its display name and channel mask.
	 */
	public static class NotificationTypeLookup implements Serializable {

		private static final long serialVersionUID = -2826300537513742371L;

		public int id;
		@Aliased("display_name")
		public String displayName;
		@Aliased("notification_channel_mask")
		public int notificationChannelMask;
		public String name;
		@Aliased("lifecycle_status")
		public int lifecycleStatus;

		public static NotificationTypeLookup parseJsonObject(final JSONObject jsonObject) {
			return JsonUtils.parseString(jsonObject.toString(), NotificationTypeLookup.class);
		}
	}

	/**
	 * One channel entry, with its bit value and name.
	 */
	public static class NotificationChannelLookup implements Serializable {

		private static final long serialVersionUID = -3090653833237252139L;

		public int id;
		@Aliased("bit_value")
		public int bitValue;
		public String name;
		@Aliased("lifecycle_status")
		public int lifecycle_status;

		public static NotificationChannelLookup parseJsonObject(final JSONObject jsonObject) {
			return JsonUtils.parseString(jsonObject.toString(), NotificationChannelLookup.class);
		}
	}

	/**
	 * The keys inside each section are only iterated; each entry's own id fields choose its slot
	 * in the array.
	 */
	public static NotificationOverride parseJsonObject(final JSONObject jsonObject) {

		final NotificationOverride result = new NotificationOverride();
		JSONObject nnoJsonObject = jsonObject.optJSONObject("user_notification_override");
		if (nnoJsonObject != null) {
			final Iterator<String> keys = nnoJsonObject.keys();
			// The section's entry count is the initial capacity; entries skipped later leave the
			// array smaller than that.
			result.userNotificationOverride = new MySparseArray<>(nnoJsonObject.length());
			while (keys.hasNext()) {
				final UserNotificationOverride parseJsonObject = UserNotificationOverride.parseJsonObject(nnoJsonObject.optJSONObject(keys.next()));
				result.userNotificationOverride.put(parseJsonObject.notificationTypeId, parseJsonObject);
			}
		}

		nnoJsonObject = jsonObject.optJSONObject("notification_type_lookup");
		if (nnoJsonObject != null) {

			final Iterator<String> keys = nnoJsonObject.keys();
			result.notificationTypeLookup = new MySparseArray<>(nnoJsonObject.length());
			while (keys.hasNext()) {
				final NotificationTypeLookup parseJsonObject = NotificationTypeLookup.parseJsonObject(nnoJsonObject.optJSONObject(keys.next()));
				// Skip types with lifecycle status 0.
				if(parseJsonObject.lifecycleStatus == 0) {
					continue;
				}

				// Types are keyed by their own id, so when ids repeat, the entry read last wins.
				result.notificationTypeLookup.put(parseJsonObject.id, parseJsonObject);
			}
		}

		nnoJsonObject = jsonObject.optJSONObject("notification_channel_lookup");
		if (nnoJsonObject != null) {

			final Iterator<String> keys = nnoJsonObject.keys();
			result.notificationChannelLookup = new MySparseArray<>(nnoJsonObject.length());
			while (keys.hasNext()) {
				final NotificationChannelLookup parseJsonObject = NotificationChannelLookup.parseJsonObject(nnoJsonObject.optJSONObject(keys.next()));
				// Channels are stored without any lifecycle filter, keyed by their id.
				result.notificationChannelLookup.put(parseJsonObject.id, parseJsonObject);
			}
		}

		return result;
	}
}
