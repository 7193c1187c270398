package org.melriria.game.action.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.Logger4;

/**
 * Runs actions one at a time on a single worker. Each action waits for its event: an event's state is
 * on unless postDeviceState turned it off, and turning it on runs the actions that wait for it.
 */
public final class BluetoothActionManager {

    private static final String TAG = "BluetoothActionManager";
    private static BluetoothActionManager instance;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Boolean> states = new HashMap<>();
    private final List<Action> waiting = new ArrayList<>();
    private final List<Action> running = new ArrayList<>();

    public static synchronized BluetoothActionManager getInstance() {
        if (instance == null) {
            instance = new BluetoothActionManager();
        }
        return instance;
    }

    /**
     * Holds the worker, so that no action runs, until the returned task runs or the timeout passes.
     */
    public static FutureTask<?> acquireLock(long timeoutMillis) throws InterruptedException {
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);
        getInstance().worker.execute(() -> {
            held.countDown();
            try {
                released.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        held.await();
        return new FutureTask<Void>(released::countDown, null);
    }

    /** Turns an event on or off; on runs its waiting actions after delayMillis. */
    public void postDeviceState(String event, boolean on, long delayMillis) {
        synchronized (this) {
            states.put(event, on);
        }
        if (on) {
            worker.schedule(() -> runWaiting(event), delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    void submit(Action action, boolean now) {
        try {
            action.validate();
        } catch (ActionOutdatedExeption e) {
            Logger4.debug(TAG, "action dropped: " + e.getMessage());
            return;
        }
        if (now) {
            worker.execute(() -> run(action));
        } else {
            queue(action);
        }
    }

    void queue(Action action) {
        synchronized (this) {
            waiting.add(action);
        }
        worker.execute(() -> runWaiting(action.event));
    }

    void waitForEvent(Action action) {
        synchronized (this) {
            states.put(action.event, false);
            waiting.add(action);
        }
    }

    /** Runs an action again at a time (a retry), once its event is on. */
    public void schedule(Action action, long atMillis) {
        worker.schedule(() -> {
            try {
                action.revalidate();
            } catch (ActionOutdatedExeption e) {
                Logger4.debug(TAG, "retry dropped: " + e.getMessage());
                return;
            }
            queue(action);
        }, Math.max(0, atMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    private void runWaiting(String event) {
        List<Action> ready = new ArrayList<>();
        synchronized (this) {
            if (Boolean.FALSE.equals(states.get(event))) {
                return;
            }
            for (Iterator<Action> it = waiting.iterator(); it.hasNext(); ) {
                Action a = it.next();
                if (event == null ? a.event == null : event.equals(a.event)) {
                    ready.add(a);
                    it.remove();
                }
            }
        }
        ready.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        for (Action a : ready) {
            run(a);
        }
    }

    private void run(Action action) {
        synchronized (this) {
            running.add(action);
        }
        try {
            action.execute2();
        } catch (RuntimeException e) {
            Logger4.debug(TAG, "action failed: " + e.getMessage());
            action.proceedToNext(e);
            return;
        }
        if (!(action instanceof Waitable) || !((Waitable) action).isWaiting()) {
            action.proceedToNext(null);
        }
    }

    /** Called by an action that ends; false when it had already ended. */
    synchronized boolean finished(Action action, Throwable error) {
        return running.remove(action);
    }

    /** Drops every waiting action without running it. */
    public void clearActions() {
        List<Action> dropped;
        synchronized (this) {
            dropped = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Action a : dropped) {
            a.onCancel();
        }
    }

    /** Drops every action and forgets the events' states. */
    public void eraseAll() {
        clearActions();
        synchronized (this) {
            states.clear();
        }
    }

    /** Drops the waiting actions of one event. */
    public void eraseEventActions(String event) {
        List<Action> dropped = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Action> it = waiting.iterator(); it.hasNext(); ) {
                Action a = it.next();
                if (event != null && event.equals(a.event)) {
                    dropped.add(a);
                    it.remove();
                }
            }
            states.remove(event);
        }
        for (Action a : dropped) {
            a.onCancel();
        }
    }

    /** An action whose work goes on after execute2 returns, until it says it is done. */
    public interface Waitable {
        boolean isWaiting();
    }
}
