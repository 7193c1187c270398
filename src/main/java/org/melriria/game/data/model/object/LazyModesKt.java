/*
 * Shortcuts for Kotlin lazy values with a fixed thread-safety mode. NONE does no locking;
 * PUBLICATION lets concurrent callers run the initializer but publishes a single result;
 * SYNCHRONIZED locks so the initializer runs once.
 */
package org.melriria.game.data.model.object;

import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import unnamed.Preconditions4;

public final class LazyModesKt {
	
	public static final <T> Lazy lazyNone(Function0 initializer) {
		Preconditions4.checkNotNullParameter(initializer, "initializer");
		return LazyKt.lazy(LazyThreadSafetyMode.NONE, initializer);
	}
	
	public static final <T> Lazy lazyPublication(Function0 initializer) {
		Preconditions4.checkNotNullParameter(initializer, "initializer");
		return LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
	}
	
	public static final <T> Lazy lazySync(Function0 initializer) {
		Preconditions4.checkNotNullParameter(initializer, "initializer");
		return LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer);
	}
}
