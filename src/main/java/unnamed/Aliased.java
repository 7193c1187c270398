package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention, so the names can be read through reflection. On a field or method: a Kotlin
 * property's annotation then lands on its field, where the JSON naming reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Aliased {
    /**
     * @return additional names accepted for the annotated element
     */
    String[] alternate() default {};

    /**
     * Primary name; alternate lists any extra accepted names.
     */
    String value();
}
