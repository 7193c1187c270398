package unnamed;

/**
 * Sizes of a pool: its minimum, maximum and step.
 */
public final class PoolConfig {
    public final int min;
    public final int max;
    public final int step;

    public PoolConfig(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }
}
