package unnamed;

import org.melriria.game.data.model.User;

/**
 * Hears a leaderboard load: the users it found, or that it failed.
 */
public interface LoadingCallbacks {
    void onLoadFailed();

    void onUsersLoaded(User[] acceptedUsers, User[] pendingUsers);
}
