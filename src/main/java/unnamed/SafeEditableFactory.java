/*
 * Singleton Editable.Factory: when the platform class DynamicLayout$ChangeWatcher can be loaded,
 * it builds editables through EditableReflector with that class, and otherwise it uses the default
 * factory.
 */
package unnamed;

import android.text.Editable;

public final class SafeEditableFactory extends Editable.Factory {
   public static Class watcherClass;
   public static volatile Editable.Factory instance;
   public static final Object lock = new Object();

   public SafeEditableFactory() {
      try {
         // The class is loaded without initialization; any failure is swallowed and leaves
         // watcherClass null, which selects the default path.
         watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, SafeEditableFactory.class.getClassLoader());
      } catch (Throwable e) {
      }
   }

   public static Editable.Factory getInstance() {
      // Double-checked locking; the volatile field lets other threads see the instance once it is
      // published.
      if (instance == null) {
         synchronized(lock) {
            if (instance == null) {
               instance = new SafeEditableFactory();
            }
         }
      }

      return instance;
   }

   @Override
   public Editable newEditable(CharSequence source) {
      return watcherClass != null ? EditableReflector.create(watcherClass, source) : super.newEditable(source);
   }
}
