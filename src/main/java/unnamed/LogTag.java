package unnamed;

/**
 * The log tag and priority that a server request is logged under (ServerApi takes it as the
 * request's tag).
 */
public final class LogTag {

    public final String tag;
    public final int priority;

    private LogTag(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    public static LogTag create(String tag, int priority) {
        return new LogTag(tag, priority);
    }

    @Override
    public String toString() {
        return tag;
    }
}
