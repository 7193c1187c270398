package unnamed;

/**
 * AppCompat booleans that the copies read.
 */
final class BoolIds {
    static final int abc_action_bar_embed_tabs = androidx.appcompat.R.bool.abc_action_bar_embed_tabs;

    private BoolIds() {
    }
}
