package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.melriria.game.ui.demo.DemoBTStartActivity;

/**
 * The options menu of the device screens (settings and setup wizards): with detailed logs on, it
 * offers the developer Bluetooth tools (DemoBTStartActivity).
 */
public final class MenuHelper {

    private static final int BLUETOOTH_TOOLS = 0x7B7001;

    private MenuHelper() {
    }

    /** Adds the menu's items; false when there are none. */
    public static boolean createMenu(Menu menu) {
        if (!AppUtils.isDetailedLogs()) {
            return false;
        }
        if (menu.findItem(BLUETOOTH_TOOLS) == null) {
            menu.add(Menu.NONE, BLUETOOTH_TOOLS, Menu.NONE, "Bluetooth tools");
        }
        return true;
    }

    public static boolean createOptionsMenu(Menu menu) {
        return createMenu(menu);
    }

    public static boolean inflateMenu(Menu menu) {
        return createMenu(menu);
    }

    /** Opens what the item stands for; false for another item. */
    public static boolean handleItem(MenuItem item, Activity activity) {
        if (item.getItemId() != BLUETOOTH_TOOLS) {
            return false;
        }
        activity.startActivity(new Intent(activity, DemoBTStartActivity.class));
        return true;
    }

    public static boolean handleOptionsItem(MenuItem item, Activity activity) {
        return handleItem(item, activity);
    }
}
