package unnamed;

import java.lang.reflect.AccessibleObject;

/**
 * A reflective handle on a member: either a class's no-argument constructor, or a named member of
 * an owner class bound to a receiver.
 */
public abstract class ReflectiveAccessor {
    public AccessibleObject member;
    public Object receiver;
    public Class owner;
    public String name;
    public String signature;
    public int flags;

    /** Looks up the no-argument constructor of type; member stays null when there is none. */
    public ReflectiveAccessor(Class type) {
        try {
            this.member = type.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            this.member = null;
        }
        this.owner = type;
    }

    public ReflectiveAccessor(Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
