/*
 * Immutable holder of nine metric values, set once in the constructor and returned unchanged by
 * the Metrics getters.
 */
package unnamed;

/**
 * Value implementation of ComponentSnapshot.Metrics, in the order that Metrics.create takes.
 */
final class MetricsValue extends ComponentSnapshot.Metrics {
    private final int priority;
    private final String name;
    private final int count;
    private final long startTime;
    private final long duration;
    private final boolean active;
    private final int state;
    private final String label;
    private final String path;

    /**
     * Stores each argument as given, and a null name, label or path is kept and returned as null.
     * Callers must keep the order, since neighbours share a type: priority, count and state are
     * all int, and startTime and duration are both long.
     */
    MetricsValue(int priority, String name, int count, long startTime, long duration, boolean active,
            int state, String label, String path) {
        this.priority = priority;
        this.name = name;
        this.count = count;
        this.startTime = startTime;
        this.duration = duration;
        this.active = active;
        this.state = state;
        this.label = label;
        this.path = path;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
