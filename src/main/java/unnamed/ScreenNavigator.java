package unnamed;

import android.os.Bundle;

import java.util.List;

/** A screen that shows a history of steps (ScreenHistoryActivity): the steps, and going to one. */
public interface ScreenNavigator {

    /** The steps on the history, the current one first. */
    List getItems();

    void goToScreen(TypeProvider screen, Bundle params, boolean withHistory);
}
