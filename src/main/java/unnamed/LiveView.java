package unnamed;

import android.content.Context;

/**
 * A page of a screen flow that gives the title bar its title and hears when it is shown and
 * hidden.
 */
public interface LiveView {

    CharSequence getTitle(Context context);

    default void onShow() {
    }

    default void onHide() {
    }
}
