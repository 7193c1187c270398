/*
 * Declares a named, ordered factory that builds a Setting from a list and may fail with reflective
 * exceptions.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public interface SettingFactory
{
    String getName();

    Setting createInstance(List list) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    int getOrder();
}
