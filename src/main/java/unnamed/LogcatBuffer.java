/*
 * Logcat buffer names, each rendered by toString as a "-b name " argument fragment. The Companion
 * maps a preference string to the array of buffers to request.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum LogcatBuffer {
    RADIO("radio"),
    EVENTS("events"),
    MAIN("main"),
    SYSTEM("system"),
    CRASH("crash"),
    ALL("all"),
    DEFAULT("default");

    public static final Companion Companion = new Companion(null);
    private final String buffer;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Maps "system" to MAIN and SYSTEM, "crash" to MAIN and CRASH, and "all" to DEFAULT alone.
         * "main" and any unrecognized value map to MAIN alone.
         */
        public final LogcatBuffer[] forPref(String logcatPref) {
            // Rejects null before the switch, which would otherwise throw on a null string.
            Preconditions4.checkParameterNotNull(logcatPref, "logcatPref");
            switch (logcatPref) {
                case "system":
                    return new LogcatBuffer[]{LogcatBuffer.MAIN, LogcatBuffer.SYSTEM};
                case "all":
                    return new LogcatBuffer[]{LogcatBuffer.DEFAULT};
                case "main":
                default:
                    return new LogcatBuffer[]{LogcatBuffer.MAIN};
                case "crash":
                    return new LogcatBuffer[]{LogcatBuffer.MAIN, LogcatBuffer.CRASH};
            }
        }
    }

    LogcatBuffer(String str) {
        this.buffer = str;
    }

    @Override
    public String toString() {
        // The trailing space lets fragments be concatenated directly: MAIN then CRASH gives "-b
        // main -b crash ".
        return "-b " + this.buffer + ' ';
    }
}
