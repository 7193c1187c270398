package unnamed;

/**
 * The task context that scheduled blocks run in when none is given.
 */
public final class TaskContexts {
    /** Blocks that don't block their thread. */
    public static final Object defaultContext = new Object() {
        @Override
        public String toString() {
            return "NonBlocking";
        }
    };

    private TaskContexts() {
    }
}
