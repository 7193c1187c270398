/*
 * A Clock backed by System.currentTimeMillis, the wall clock in epoch milliseconds.
 */
package unnamed;

public class SystemClock2 implements Clock {
    @Override
    public long currentMillis() {
        return System.currentTimeMillis();
    }
}
