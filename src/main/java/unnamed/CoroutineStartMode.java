/*
 * Starts a suspend block in the way the mode selects: DEFAULT starts it cancellably, LAZY does
 * nothing here, and ATOMIC and UNDISPATCHED pass it to their own starters. Only LAZY reports
 * itself as lazy.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public enum CoroutineStartMode {
   DEFAULT,
   LAZY,
   ATOMIC,
   UNDISPATCHED;

   public final boolean isLazy() {
      return this == LAZY;
   }

   public final void start(SuspendBlock block, Object receiver, SuspendContinuation completion) {
      // The cases follow declaration order, so reordering the constants would change which starter
      // each mode runs.
      switch(this.ordinal()) {
      case 0:
         CancellableStarter.startCancellable(block, receiver, completion, null, 4, (Object)null);
         return;
      case 1:
         return;
      case 2:
         CoroutineStarter.startCoroutine(block, receiver, completion);
         return;
      case 3:
         UndispatchedStarter.startUndispatched(block, receiver, completion);
         return;
      default:
         throw new NoWhenBranchMatchedException();
      }
   }
}
