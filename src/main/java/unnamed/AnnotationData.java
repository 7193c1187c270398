package unnamed;

/**
 * An annotation: the name of its type.
 */
public class AnnotationData {
    public final String typeName;

    public AnnotationData(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        return "@" + typeName;
    }
}
