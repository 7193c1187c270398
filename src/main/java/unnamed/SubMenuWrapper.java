package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * The submenu that SubMenuAwareMenu creates for an item; it adds nothing to SubMenuBuilder.
 */
public class SubMenuWrapper extends SubMenuBuilder {
    public SubMenuWrapper(Context context, MenuBuilder parentMenu, MenuItemImpl item) {
        super(context, parentMenu, item);
    }
}
