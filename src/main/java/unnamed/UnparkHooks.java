package unnamed;

/**
 * Hooks run before an event loop thread is unparked; there are none to run.
 */
public final class UnparkHooks {
    private UnparkHooks() {
    }

    public static void beforeUnpark() {
    }
}
