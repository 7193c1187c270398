/*
 * Rejects any parallelism level below 1 with an IllegalArgumentException that names the value;
 * levels of 1 and higher pass silently.
 */
package unnamed;

public abstract class ParallelismPreconditions {
    public static final void checkParallelismLevel(int parallelism) {
        boolean valid = true;
        if (parallelism < 1) {
            valid = false;
        }
        if (!valid) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}
