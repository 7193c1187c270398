/*
 * Shared time source backed by System.nanoTime, which is meaningful only for measuring elapsed
 * intervals.
 */
package unnamed;

public final class NanoTimeSource extends BaseTimeSource {
    public static final NanoTimeSource INSTANCE = new NanoTimeSource();

    @Override
    public long getNanoTime() {
        return System.nanoTime();
    }
}
