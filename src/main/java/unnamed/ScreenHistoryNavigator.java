/*
 * Extends Navigator with item access, refresh, keep-screen-on control, dismissal and screen
 * changes that may keep history.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;

public interface ScreenHistoryNavigator extends Navigator {
    List getItems();
    void refresh();
    void setKeepScreenOn(boolean keepScreenOn);
    void dismiss();
    void goToScreen(TypeProvider screen, Bundle params, boolean withHistory);
}
