/*
 * Runtime-visible annotation that lets a field opt out of JSON serialization or deserialization;
 * both default to true.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
    boolean deserialize() default true;

    boolean serialize() default true;
}
