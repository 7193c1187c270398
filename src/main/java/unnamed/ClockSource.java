/*
 * Supplies an RxJava Observable of clock values for callers to subscribe to.
 */
package unnamed;

import io.reactivex.Observable;

public interface ClockSource {
    Observable getClock();
}
