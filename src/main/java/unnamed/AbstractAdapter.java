/*
 * Default TypeAdapter base class: it accepts every type, writes nothing and is never optional, so
 * subclasses override only the parts they need.
 */
package unnamed;

public abstract class AbstractAdapter implements TypeAdapter {
    @Override public boolean canHandle (Class type) {return true;}
    @Override public void write (ValueWriter writer, Object value, InstantiatorConfig config, InstantiatorConfig.Session session) {};
    @Override public boolean isOptional () {return false;}
}
