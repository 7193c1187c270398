/*
 * Decides whether to prompt the user to fill in their equipment. The prompt is shown only when
 * every equipment item still has the same created and modified timestamps. The answer is stored in
 * the "showCTA" preference. Once that preference is false, the equipment is not checked again and
 * the result stays false. Equipment JSON is read from the cache by user id, or from the server
 * when the cache has none. If neither source returns anything, the result is false and nothing is
 * stored.
 */
package org.melriria.game.async;

import unnamed.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import org.melriria.game.data.model.UserEquipment;
import org.json.JSONObject;

import unnamed.ObjectCache;
import unnamed.UserEquipmentParser;
import unnamed.ServerApi;
import unnamed.FeedActionListener;
import unnamed.Logger2;
import unnamed.ListenerTask;
import unnamed.BaseProperties;
import unnamed.PreferenceStore;

import unnamed.ConnectionState;

/**
 * Determines whether or not to ask the user to complete the equipment section. It is {@code true} if no
 * equipment has been modified yet, otherwise {@code false}.
 */
public class ShowCtaAsync extends ListenerTask<Object, Object, Boolean> {

	public static final String TAG = AppUtils.makeLogTag(ShowCtaAsync.class);

	public final String authToken;

	public ShowCtaAsync(String authToken, FeedActionListener listener) {
		super(listener, TAG);
		this.authToken = authToken;
	}

	@Override
	public Boolean doInBackground(Object... objects) {
		try {
			PreferenceStore settings = PreferenceStore.getInstance();
			boolean computed = true;
			// "showCTA" defaults to true, so the first run always checks the equipment.
			if (!settings.getBoolean("showCTA", true)) {
				computed = false;
			}
			else {
				JSONObject response = ObjectCache.loadJsonObjectById(ConnectionState.getUserId());
				if (response == null) response = ServerApi.loadUserEquipment(ConnectionState.getUserId(), authToken);
				if (response == null) {
					computed = false;
				} else {
					ArrayList<UserEquipment> userList = UserEquipmentParser.parseUserEquipmentList(response);
					// The loop stops at the first item that has been modified. An empty list
					// leaves computed true.
					for (int i = 0; i < userList.size() && computed; i++) {
						UserEquipment value = userList.get(i);
						Date created = AppUtils.parseUtcDate(value.getCreatedUtcTimestamp());
						Date modified = AppUtils.parseUtcDate(value.getModifiedUtcTimestamp());
						// Equal timestamps mean the item has never been changed since it was
						// created.
						computed = created.compareTo(modified) == 0;
					}
					// The stored value is what the next run reads at the check above.
					BaseProperties.Editor editor = settings.edit();
					editor.putBoolean("showCTA", computed);
					editor.apply();
				}
			}
			return computed;
		} catch (Exception e) {
			Logger2.error(TAG, "Handled - doInBackground:" + e, e);
			// A parse error or a network failure hides the prompt for this run only, because the
			// preference is not written.
			return false;
		}
	}
}
