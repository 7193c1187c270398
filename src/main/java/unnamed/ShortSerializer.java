/*
 * Reads and writes a value as a short through the reader and writer arguments.
 */
package unnamed;

public class ShortSerializer extends AbstractAdapter {
    @Override
    public Object read(Class type, ValueWriter reader, InstantiatorConfig config, InstantiatorConfig.Session session, int depth) {
        return reader.readShort();
    }

    @Override
    public void write(ValueReader writer, Object o, InstantiatorConfig config, InstantiatorConfig.Session session, int depth) {
        // The cast and unboxing throw if o is null or not a Short.
        writer.writeShort((Short)o);
    }

    @Override
    public boolean isOptional() {
        return true;
    }
}
