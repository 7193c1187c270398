package unnamed;

/**
 * Type information; TypeSort is a basic bytecode type: its name, tag and descriptor character.
 */
public class TypeInfo {
    /** A basic type of the bytecode verifier. */
    public static class TypeSort {
        public final String name;
        public final int tag;
        public final char descriptor;

        public TypeSort(String name, int tag, char descriptor) {
            this.name = name;
            this.tag = tag;
            this.descriptor = descriptor;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
