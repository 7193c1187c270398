/*
 * Checks that both threads blocked in Gate.await get past it once open is called.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The gate that threads wait at until it is opened. */
public class GateTest {

    @Test
    public void openingTheGateLetsEveryWaitingThreadThrough() throws Exception {
        Gate gate = new Gate();
        CountDownLatch through = new CountDownLatch(2);
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < waiters.length; i++) {
            waiters[i] = new Thread(() -> {
                try {
                    gate.await();
                    through.countDown();
                } catch (InterruptedException ignored) {
                }
            });
            // Daemon threads cannot keep the JVM running if the gate never releases them.
            waiters[i].setDaemon(true);
            waiters[i].start();
        }
        // Both threads are blocked in await before the gate opens.
        for (Thread t : waiters) {
            while (t.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }
        gate.open();
        // Waits at most five seconds, so a waiter that is never released fails the test instead of
        // hanging it.
        assertTrue(through.await(5, TimeUnit.SECONDS));
    }
}
