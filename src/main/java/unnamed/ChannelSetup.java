package unnamed;

/**
 * Notification channel setup; there is nothing to prepare before channels are created.
 */
final class ChannelSetup {
    private ChannelSetup() {
    }

    static void ensureInitialized() {
    }
}
