package unnamed;

/**
 * Transition view tag ids that the copies use.
 */
final class TransitionIds {
    static final int ghost_view_holder = androidx.transition.R.id.ghost_view_holder;

    private TransitionIds() {
    }
}
