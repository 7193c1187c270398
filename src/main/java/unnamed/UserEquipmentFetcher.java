/*
 * When called, fetches a user's equipment with its club tags from the server and converts the
 * response data into UserEquipmentClubTagAPI. As a Callable it can run on an executor, and any
 * exception from the request reaches the caller.
 */
package unnamed;

import java.util.concurrent.Callable;

import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;

/**
 * Loads a user's clubs with their tags from the server.
 */
public final class UserEquipmentFetcher implements Callable<UserEquipmentClubTagAPI> {
    public static final String TAG = AppUtils.getClassName(UserEquipmentFetcher.class);
    private final long userId;

    public UserEquipmentFetcher(long userId) {
        this.userId = userId;
    }

    @Override
    public UserEquipmentClubTagAPI call() throws Exception {
        return ClubUsageData.fromResponseData(ServerApi.fetchUserTagEquipment(userId, TAG));
    }
}
