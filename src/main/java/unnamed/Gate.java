package unnamed;

/**
 * Similar to {@link java.util.concurrent.CountDownLatch}, but can be
 * opened and closed multiple times.
 */
public class Gate {

	public volatile boolean open = false;

	/**
	 * Block the current thread. Will return immediately if the gate is
	 * open, but otherwise will block until the gate is opened.
	 */
	public synchronized void await() throws InterruptedException {
		while (!open) {
			// Rechecks open after every wake, so spurious wakeups and a close that happens before
			// this thread resumes both send it back to waiting.
			wait();
		}
	}

	/**
	 * Closes the gate - any threads that try to wait on this gate will
	 * block until the gate is opened again.
	 */
	public synchronized void close() {
		open = false;
	}

	/**
	 * Opens the gate, waking any threads that are
	 * currently waiting on this gate.
	 */
	public synchronized void open() {
		boolean oldValue = open;
		open = true;
		// Notifies only on a change from closed to open, and wakes every waiting thread.
		if (!oldValue)
			notifyAll();
	}

	/**
	 * Sets the gate to the state specified by <code>open</code>.
	 *
	 * @param open Whether or not the gate should open.
	 */
	public synchronized void setOpen(boolean open) {
		// The parameter shadows the field, so this test reads the argument, not the current state.
		if (open)
			open();
		else
			close();
	}
}
