/*
 * Creates instances of one class by reflectively calling the non-public static newInstance(Class,
 * boolean) method of ObjectInputStream; the constructor looks the method up once and each
 * newInstance call reuses it with the same arguments.
 */
package unnamed;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import org.objenesis.ObjenesisException;

public class ObjectInputStreamInstantiator implements Instantiator{
   public final Method newInstanceMethod;
   /**
    * Index 0 is filled with the target class by the constructor, and index 1 stays false for every
    * call.
    */
   public final Object[] args = {null, Boolean.FALSE};
   
   public ObjectInputStreamInstantiator(final Class type) {
      args[0] = type;
      try {
         // A missing method or a refused accessibility change is rethrown as ObjenesisException.
         newInstanceMethod = ObjectInputStream.class.getDeclaredMethod("newInstance", new Class[] {Class.class, Boolean.TYPE});
         newInstanceMethod.setAccessible(true);
      } catch (RuntimeException e) {
         throw new ObjenesisException(e);
      } catch (NoSuchMethodException e) {
         throw new ObjenesisException(e);
      }
   }
   
   @Override
   public Object newInstance() {
      try {
         // The method is static, so the receiver is null.
         return newInstanceMethod.invoke(null, args);
      } catch (Exception e) {
         throw new ObjenesisException(e);
      }
   }
}
