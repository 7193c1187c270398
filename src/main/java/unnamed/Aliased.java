package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention, so the names can be read through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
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
