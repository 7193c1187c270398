package unnamed;

/**
 * Builds a LoadedComponent from the given ComponentLoader.
 */
public interface ObjectFactory {
    public abstract LoadedComponent create(ComponentLoader ComponentLoader);
}
