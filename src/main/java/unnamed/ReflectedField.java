/*
 * Wraps a Field that Preconditions.checkNotNull requires to be non-null, and prints as that
 * field's own toString.
 */
package unnamed;

import androidx.core.util.Preconditions;

import java.lang.reflect.Field;

/**
 * References a field.
 *
 */
public final class ReflectedField
{
    public final Field field;

    public ReflectedField(Field field)
    {
        Preconditions.checkNotNull(field);

        this.field = field;
    }

    @Override
    public String toString()
    {
        return field.toString();
    }
}
