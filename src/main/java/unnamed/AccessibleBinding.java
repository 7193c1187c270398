/*
 * Creates a reflective accessor for a type and switches off Java access checks on the inherited
 * member, when one was resolved.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

public class AccessibleBinding extends ReflectiveAccessor {

    public AccessibleBinding(Class type) {
        super(type);
        AccessibleObject obj = this.member;
        if (obj != null) {
            obj.setAccessible(true);
        }
    }
}
