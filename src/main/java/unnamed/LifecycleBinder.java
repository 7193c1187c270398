/*
 * Builds a continuation from the given block once, at construction, passing this in both
 * positions, and starts it through CancellableStarter when onStart runs.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class LifecycleBinder extends BaseActivityHelper {

    public LifecycleBinder(CoroutineContext context, Function2 block) {
        super(context, false);
        binding = ComponentFactory.create(block, this, this);
    }

    @Override
    public void onStart() {
        CancellableStarter.start(binding, this);
    }

    public final Continuation binding;
}
