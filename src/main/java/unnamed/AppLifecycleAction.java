/*
 * Two lifecycle actions, launch and close, plus an empty companion holder.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum AppLifecycleAction {
   LAUNCH_APP,
   CLOSE_APP;

   public static final AppLifecycleAction.Companion Companion = new AppLifecycleAction.Companion((DefaultConstructorMarker)null);

   /**
    * Builds a new array on every call, so callers can change it without affecting anyone else.
    */
   public static final AppLifecycleAction[] getAll() {
      return new AppLifecycleAction[]{LAUNCH_APP, CLOSE_APP};
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public Companion() {
      }
   }
}
