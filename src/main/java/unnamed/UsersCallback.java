/*
 * Callback that receives the member array as it was before and after a change.
 */
package unnamed;

import org.melriria.game.data.model.User;

public interface UsersCallback {
    void onUsersChanged(User[] oldMembers, User[] members);
}
