/*
 * Builds ItemIterable sequences from an iterator or from a seed and a next-value function.
 * asSequence passes its wrapper through constrainOnce, while generateSequence hands its seed and
 * function to GeneratorSequence.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function0;

import java.util.Iterator;

public abstract class SequenceBuildersKt extends SequenceBuilderBase {
	public static final ItemIterable constrainOnce(ItemIterable item) {

		Intrinsics.checkNotNullParameter(item, "<this>");
		// An item that is already a ConstrainedSequence comes back unchanged, so repeated calls
		// never nest wrappers.
		return item instanceof ConstrainedSequence ? item : new ConstrainedSequence(item);
	}

	public static final ItemIterable asSequence(Iterator iterator) {

		Intrinsics.checkNotNullParameter(iterator, "<this>");
		return constrainOnce(new ItemIterable() {
			@Override
			public Iterator iterator() {
				// Every call returns the same iterator object, so all traversals share one
				// position.
				return iterator;
			}
		});
	}

	public static final ItemIterable generateSequence(Object seed, Function1 nextFunction) {
		// A null seed yields the shared EmptyIterable.INSTANCE, and the seed is supplied through a
		// Function0 that returns it.
		return seed == null ? EmptyIterable.INSTANCE : new GeneratorSequence(new Function0() {

			@Override
			public final Object invoke() {
				return seed;
			}
		}, nextFunction);
	}
}
