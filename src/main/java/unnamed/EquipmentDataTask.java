/*
 * A CallbackTask that, when run, builds a UserEquipmentFetcher for the stored user id and returns
 * what its call yields; the callback and tag only go to the superclass.
 */
package unnamed;

import org.melriria.game.data.model.UserEquipmentClubTagAPI;

/**
 * Loads a user's clubs with their tags (UserEquipmentFetcher); null when the load fails.
 */
public final class EquipmentDataTask extends CallbackTask<Object, UserEquipmentClubTagAPI> {

    public final long userId;

    public EquipmentDataTask(long userId, DataCallback callback, String tag) {
        super(callback, tag);
        this.userId = userId;
    }

    @Override
    public UserEquipmentClubTagAPI doInBackground(Object... params) {
        try {
            return new UserEquipmentFetcher(userId).call();
        } catch (Exception e) {
            // Any exception, checked or unchecked, is logged with its stack trace under getTag().
            Logger4.error(getTag(), "Handled - EquipmentDataTask:" + e, e);
            return null;
        }
    }
}
