/*
 * Immutable triple of wall-clock, elapsed-realtime and uptime readings. now() reads the three
 * clocks one after another, so the readings are close together but not from one instant.
 */
package unnamed;

import android.os.SystemClock;

public abstract class TimeSnapshot {
    public abstract long getWallTimeMillis();

    public abstract long getElapsedRealtimeMillis();

    public abstract  long getUptimeMillis();


    public static TimeSnapshot create(long wallTimeMillis, long elapsedRealtimeMillis, long uptimeMillis) {
        return new AutoValue_TimeSnapshot(wallTimeMillis, elapsedRealtimeMillis, uptimeMillis);
    }

    public static TimeSnapshot now() {
        return create(
                System.currentTimeMillis(),
                SystemClock.elapsedRealtime(),
                SystemClock.uptimeMillis());
    }
}
