package unnamed;

import org.melriria.game.data.model.NassauPress;
import org.melriria.game.data.model.User;

/**
 * Hears a press that another player called.
 */
public interface PressChangeListener {
    void onPressChanged(NassauPress press, User user);
}
