/*
 * Holds two distinct Symbol sentinel objects, NO_DECISION and RETRY_ATOMIC.
 */
package unnamed;

public abstract class Decisions {

    public static final Object NO_DECISION = new Symbol("NO_DECISION");

    public static final Object RETRY_ATOMIC =  new Symbol("RETRY_ATOMIC");
}
