package unnamed;

import org.melriria.game.data.model.ActivityResponse;

/**
 * A feed row that shows the activity at a position of a loaded feed page.
 */
public interface RoundHeaderHolder {

    void bind(ActivityResponse response, int position);
}
