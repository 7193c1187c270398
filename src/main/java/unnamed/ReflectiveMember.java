/*
 * Abstract subclass of ReflectiveAccessor that passes all five constructor arguments straight to
 * it.
 */
package unnamed;

public abstract class ReflectiveMember extends ReflectiveAccessor {
   public ReflectiveMember(Object receiver, Class owner, String name, String signature, int flags) {
      super(receiver, owner, name, signature, flags);
   }
}
