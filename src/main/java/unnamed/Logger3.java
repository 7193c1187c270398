package unnamed;

/**
 * The log tag and priority that a server request is logged under (ServerApi takes it as the
 * request's tag).
 */
public final class Logger3 {

    public final String tag;
    public final int priority;

    private Logger3(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    public static Logger3 create(String tag, int priority) {
        return new Logger3(tag, priority);
    }

    @Override
    public String toString() {
        return tag;
    }
}
