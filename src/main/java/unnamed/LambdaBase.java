/*
 * Gives a suspendable lambda a fixed arity and, when it has no completion continuation, a string
 * form rendered by Kotlin reflection instead of the continuation's default.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class LambdaBase extends InterceptableContinuation implements FunctionBase {
	private final int arity;

	public LambdaBase(int arity, Continuation completion) {
		super(completion);
		this.arity = arity;
	}

	@Override
	public int getArity() {
		return this.arity;
	}

	@Override
	public String toString() {
		if (getCompletion() == null) {
			String rendered = Reflection.renderLambdaToString(this);
			// Throws if the rendering comes back null.
			Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(this)");
			return rendered;
		}
		return super.toString();
	}
}
