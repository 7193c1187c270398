package unnamed;

/**
 * The view tag id under which a view keeps its SavedStateRegistryOwner.
 */
final class SavedStateIds {
    static final int view_tree_saved_state_registry_owner = org.melriria.game.R.id.view_tree_saved_state_registry_owner;

    private SavedStateIds() {
    }
}
