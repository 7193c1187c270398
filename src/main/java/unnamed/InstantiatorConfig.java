package unnamed;

/**
 * Serializer settings shared by the type adapters, and the per-stream Session they work in.
 */
public class InstantiatorConfig {
    /** Whether serialization constructors are cached per class. */
    public static boolean useConstructorCache = true;

    /** The state of one serialization stream; it holds nothing of its own. */
    public static class Session {
    }
}
