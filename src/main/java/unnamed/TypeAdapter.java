package unnamed;

import java.io.IOException;

/**
 * Serializes one kind of object. The adapters name the same steps in several ways; each name of
 * a step hands on to the next one, so an adapter overrides whichever it names:
 * instantiate, read, readElement (make the object from the stream); read, write, writeElement
 * (write it to the stream).
 */
public interface TypeAdapter {
    default boolean canHandle(Class<?> type) {
        return true;
    }

    default boolean isOptional() {
        return false;
    }

    default boolean isReusable() {
        return false;
    }

    /** Reads the rest of an already made object from the stream; by default nothing. */
    default void write(ValueWriter in, Object value, InstantiatorConfig config, InstantiatorConfig.Session session) {
    }

    default void writeUnsupported(ValueWriter in, Object value, InstantiatorConfig config, InstantiatorConfig.Session session, int position) {
    }

    default Object instantiate(Class<?> type, ValueWriter in, InstantiatorConfig config, InstantiatorConfig.Session session, int position) {
        return read(type, in, config, session, position);
    }

    default Object read(Class<?> type, ValueWriter in, InstantiatorConfig config, InstantiatorConfig.Session session, int position) {
        return readElement(type, in, config, session, position);
    }

    default Object readElement(Class<?> type, ValueWriter in, InstantiatorConfig config, InstantiatorConfig.Session session, int position) {
        return null;
    }

    default Object decodeBytes(Class<?> type, ValueReader in, InstantiatorConfig config, InstantiatorConfig.Session session, int position) {
        return null;
    }

    default void read(ValueReader out, Object value, InstantiatorConfig config, InstantiatorConfig.Session session, int position)
            throws IOException {
        write(out, value, config, session, position);
    }

    default void write(ValueReader out, Object value, InstantiatorConfig config, InstantiatorConfig.Session session, int position)
            throws IOException {
        writeElement(out, value, config, session, position);
    }

    default void writeElement(ValueReader out, Object value, InstantiatorConfig config, InstantiatorConfig.Session session, int position)
            throws IOException {
    }
}
