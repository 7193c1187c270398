package unnamed;

/**
 * Each marker is one shared static instance, so callers can compare against it by identity.
 */
public abstract class SentinelValues {

    /** Sentinel value indicating a missing value. */
    public static final Symbol NULL_MARKER = new Symbol("NULL");

    /** Sentinel value indicating an uninitialized value. */
    public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");

    /** Sentinel value marking completion. */
    public static final Symbol DONE_MARKER = new Symbol("DONE");

    /* Sentinels are compared by identity; each is its own Symbol instance. */
    public static final Object CONDITION_FALSE = new Symbol("CONDITION_FALSE");
    public static final Object LIST_EMPTY = new Symbol("LIST_EMPTY");

    public static final Object getConditionFalse() {
        return CONDITION_FALSE;
    }

    /**
     * A ResultWrapper with a non-null result is unwrapped; any other value, including a wrapper
     * whose result is null, is cast as is.
     */
    public static final BaseActivityFragment unwrapResult(Object value) {
        ResultWrapper wrapper;
        if(value instanceof ResultWrapper) {
            wrapper = (ResultWrapper)value;
        } else {
            wrapper = null;
        }

        BaseActivityFragment result;
        if(wrapper != null) {
            result = wrapper.result;
            if(result != null) {
                return result;
            }
        }

        result = (BaseActivityFragment)value;
        return result;
    }
}
