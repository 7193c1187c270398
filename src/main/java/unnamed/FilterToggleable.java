package unnamed;

/**
 * A page of the home tabs. MainTabsController toggles its filter when the tab is shown, hands it
 * the back key first, and asks it for its data and whether it is busy. The other calls are the
 * ones single pages answer.
 */
public interface FilterToggleable {
    byte[] getData();

    default void toggleFilter() {
    }

    default boolean isFilterEnabled() {
        return false;
    }

    default boolean isBusy() {
        return false;
    }

    default void reload() {
    }

    default void refresh() {
    }

    default boolean supportsBackNavigation() {
        return false;
    }

    default boolean onBackPressed() {
        return false;
    }

    default boolean handleBackPressed() {
        return false;
    }
}
