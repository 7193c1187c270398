/*
 * A ThreadProvider whose getThread returns the Thread given to its constructor.
 */
package unnamed;

public final class ThreadHolder extends ThreadProvider {
    public final Thread thread;

    @Override
    public Thread getThread() {
        return this.thread;
    }

    public ThreadHolder(final Thread thread) {
        this.thread = thread;
    }
}
