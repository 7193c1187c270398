/*
 * Shares one coroutine scope whose context is the empty coroutine context, so it carries no job,
 * dispatcher or other elements.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class EmptyCoroutineScope implements CoroutineScope {

   public static final EmptyCoroutineScope INSTANCE = new EmptyCoroutineScope();

   @Override
   public CoroutineContext getCoroutineContext() {
      return EmptyCoroutineContext.INSTANCE;
   }
}
