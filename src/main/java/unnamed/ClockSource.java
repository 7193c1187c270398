package unnamed;

public interface ClockSource {
    /**
     * Implementations expose the clock they hold through this one accessor.
     */
    fp2 getClock();
}
