/*
 * A task whose resolve waits for its own result through awaitResult with the given continuation,
 * then calls SuspendProbe.afterCall before returning that result.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public class EvaluationTask extends BaseTask implements ResolverCallback {
    public EvaluationTask(CoroutineContext context, boolean active) {
        // The middle BaseTask flag is always true here.
        super(context, true, active);
    }

    @Override
    public Object resolve(Continuation continuation) {
        return evaluateWith(this, continuation);
    }

    public static Object evaluateWith(EvaluationTask driverTask, Continuation continuation) {
        Object result = driverTask.awaitResult(continuation);
        SuspendProbe.afterCall();
        return result;
    }
}
