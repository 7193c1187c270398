/*
 * Holds a component's details, identity and metrics exactly as passed to the constructor and
 * returns them unchanged from the ComponentSnapshot getters, with no copying or null checks.
 */
package unnamed;

/**
 * Value implementation of ComponentSnapshot.
 */
final class SnapshotValue extends ComponentSnapshot {
    private final Details details;
    private final Identity identity;
    private final Metrics metrics;

    SnapshotValue(Details details, Identity identity, Metrics metrics) {
        this.details = details;
        this.identity = identity;
        this.metrics = metrics;
    }

    @Override
    public Details getDetails() {
        return details;
    }

    @Override
    public Metrics getMetrics() {
        return metrics;
    }

    @Override
    public Identity getIdentity() {
        return identity;
    }
}
