package unnamed;

/**
 * Marks the return from a suspending call; nothing needs to happen there.
 */
public final class SuspendProbe {
    private SuspendProbe() {
    }

    public static void afterCall() {
    }
}
