/*
 * Immutable record of a timestamp, an int range, three flags, two sizes, a scale, an offset and a
 * level; isBefore compares its timestamp with another strictly.
 */
package unnamed;

public class TimedRecord {

    public final long timestamp;
    public final Range range;
    public final Flags flags;
    public final int sizeX;
    public final int sizeY;
    public final double scale;
    public final double offset;
    public final int level;

    public TimedRecord(long timestamp, Range range, Flags flags, int sizeX, int sizeY, double scale, double offset, int level)
    {
        this.timestamp = timestamp;
        this.range = range;
        this.flags = flags;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.scale = scale;
        this.offset = offset;
        this.level = level;
    }

    /**
     * Equal timestamps give false.
     */
    public boolean isBefore(long timestamp) {
        return this.timestamp < timestamp;
    }

    /**
     * Three boolean flags fixed at construction.
     */
    public static class Flags {
        public final boolean enabled;
        public final boolean visible;
        public final boolean locked;

        public Flags(boolean enabled, boolean visible, boolean locked)
        {
            this.enabled = enabled;
            this.visible = visible;
            this.locked = locked;
        }
    }

    /**
     * Stores min and max as given; the constructor does not check or reorder them.
     */
    public static class Range {

        public final int min;
        public final int max;

        public Range(int min, int max)
        {
            this.min = min;
            this.max = max;
        }
    }
}
