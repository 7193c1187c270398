package unnamed;

import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.User;

/**
 * A feed row that shows one activity of the given user.
 */
public interface ActivityHeaderHolder {

    void bind(ActivityFeed feed, User user);
}
