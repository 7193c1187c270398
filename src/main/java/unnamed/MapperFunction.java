package unnamed;

/**
 * Maps a value to another.
 */
public interface MapperFunction {
    Object apply(Object value) throws Exception;
}
