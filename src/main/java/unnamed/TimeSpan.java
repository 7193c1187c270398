/*
 * Holds a start and an end as two public longs, with no checks.
 */
package unnamed;

public abstract class TimeSpan {

    public long startMillis;
    public long endMillis;
}
