/*
 * Stores three millisecond times (wall clock, elapsed realtime and uptime) in final fields that
 * the package-private constructor sets once and the getters return unchanged.
 */
package unnamed;

/**
 * Value implementation of TimeSnapshot.
 */
final class AutoValue_TimeSnapshot extends TimeSnapshot {
    private final long wallTimeMillis;
    private final long elapsedRealtimeMillis;
    private final long uptimeMillis;

    /**
     * The arguments are all longs in this fixed order, so swapping two of them at a call site
     * would still compile.
     */
    AutoValue_TimeSnapshot(long wallTimeMillis, long elapsedRealtimeMillis, long uptimeMillis) {
        this.wallTimeMillis = wallTimeMillis;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public long getWallTimeMillis() {
        return wallTimeMillis;
    }

    @Override
    public long getElapsedRealtimeMillis() {
        return elapsedRealtimeMillis;
    }

    @Override
    public long getUptimeMillis() {
        return uptimeMillis;
    }
}
