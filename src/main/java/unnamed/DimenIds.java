/*
 * Holds AppCompat dimension resource ids as constants, so this package can refer to them by short
 * names.
 */
package unnamed;

/**
 * AppCompat dimensions that the copies read.
 */
final class DimenIds {
    static final int abc_action_bar_stacked_max_height = androidx.appcompat.R.dimen.abc_action_bar_stacked_max_height;
    static final int abc_action_bar_stacked_tab_max_width = androidx.appcompat.R.dimen.abc_action_bar_stacked_tab_max_width;

    private DimenIds() {
    }
}
