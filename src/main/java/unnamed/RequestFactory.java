package unnamed;

public interface RequestFactory {
    /**
     * Returns an adapter for the given type, built against the given engine.
     */
    TypeAdapter2 create(JsonEngine engine, TypeInfo type);
}
