/*
 * Value key pairing an annotation class with a type, with equality and hashing over both fields,
 * so it can index lookups by annotated type.
 */
package unnamed;

public final class TypeKey {
    public final Class annotation;
    public final Class type;

    /**
     * Marker used as the annotation of unannotated keys, so both fields stay non-null.
     */
    public @interface NoAnnotation {
    }

    /**
     * Neither argument is checked; a null field makes equals or hashCode throw
     * NullPointerException.
     */
    public TypeKey(Class annotation, Class type) {
        this.annotation = annotation;
        this.type = type;
    }

    public static TypeKey of(Class annotation, Class type) {
        return new TypeKey(annotation, type);
    }

    public static TypeKey ofType(Class type) {
        return new TypeKey(NoAnnotation.class, type);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses exact class comparison rather than instanceof; because TypeKey is final, the two
        // agree.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TypeKey typeKey = (TypeKey) obj;
        return this.type.equals(typeKey.type) && this.annotation.equals(typeKey.annotation);
    }

    @Override
    public int hashCode() {
        // Combines type then annotation: hashes 3 and 5 give 3*31+5 = 98.
        return (this.type.hashCode() * 31) + this.annotation.hashCode();
    }

    @Override
    public String toString() {
        // Unannotated keys print only the type name, such as java.lang.String. Others print "@",
        // the annotation name, a space and the type name.
        if (this.annotation == NoAnnotation.class) {
            return this.type.getName();
        }
        return "@" + this.annotation.getName() + " " + this.type.getName();
    }
}
