/*
 * Gives each SupportMenuItem a single MenuItemWrapper, kept in a lazily created cache keyed by the
 * item, and drops cached wrappers by group id or item id. Other menu items and all submenus pass
 * through unwrapped.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuWrapper {
    public final Context context;
    public AbstractArrayMap menuItemCache;
    public AbstractArrayMap subMenuCache;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // The cache is created with the first SupportMenuItem, so the removal methods do
            // nothing before then.
            if (menuItemCache == null) {
                menuItemCache = new AbstractArrayMap();
            }
            MenuItem wrappedItem = (MenuItem) menuItemCache.get(supportMenuItem);
            // A wrapper is created only on the first request, so later calls for the same item
            // return the same object.
            if (wrappedItem == null) {
                wrappedItem = new MenuItemWrapper(context, supportMenuItem);
                menuItemCache.put(supportMenuItem, wrappedItem);
            }
            return wrappedItem;
        }
        return menuItem;
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        return subMenu;
    }

    public final void removeGroup(int id) {
        if (menuItemCache == null) return;
        for (int i = 0; i < menuItemCache.size(); i++) {
            if (((SupportMenuItem) menuItemCache.valueAt(i)).getGroupId() == id) {
                menuItemCache.removeAt(i);
                // Steps back after removeAt so the entry that moved into slot i is checked too.
                i--;
            }
        }
    }

    public final void removeItem(int id) {
        if (menuItemCache == null) return;
        for (int i = 0; i < menuItemCache.size(); i++) {
            if (((SupportMenuItem) menuItemCache.valueAt(i)).getItemId() == id) {
                menuItemCache.removeAt(i);
                // Only the first matching entry is removed.
                break;
            }
        }
    }

    public final void clearCaches() {
        if (this.menuItemCache != null) {
            this.menuItemCache.clear();
        }
        if (this.subMenuCache != null) {
            this.subMenuCache.clear();
        }
    }
}
