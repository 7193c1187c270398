/*
 * Menu builder whose addSubMenu creates a SubMenuWrapper and attaches it to the new item, so every
 * submenu added through it is of that type.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public class SubMenuAwareMenu extends MenuBuilder {
    public SubMenuAwareMenu(Context context) {
        super(context);
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        MenuItemImpl item = (MenuItemImpl) addInternal(group, id,
                categoryOrder, title);
        SubMenuWrapper submenu = new SubMenuWrapper(getContext(), this, item);
        // Linking the item to its submenu is what lets the menu open the wrapper when the item is
        // chosen.
        item.setSubMenu(submenu);
        return submenu;
    }
}
