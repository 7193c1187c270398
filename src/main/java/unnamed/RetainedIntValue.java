package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Carries an int value that stays readable at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RetainedIntValue {
    int value();
}
