/*
 * Names four activity lifecycle states: start, resume, pause and stop.
 */
package unnamed;

public enum ActivityState {
    START,
    RESUME,
    PAUSE,
    STOP;
}
