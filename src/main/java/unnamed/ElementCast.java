/*
 * Kotlin-style one-argument function that narrows a coroutine context element to AbstractDatabase,
 * returning null for any other element. AbstractDatabase's key is built with the shared INSTANCE.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

public final class ElementCast extends Lambda implements Function1 {

    public static final ElementCast INSTANCE = new ElementCast();

    public ElementCast() {
        // Arity 1 tells the Kotlin Lambda base that this function takes exactly one argument.
        super(1);
    }

    public final AbstractDatabase cast(CoroutineContext.Element coroutineContextElement) {
        return coroutineContextElement instanceof AbstractDatabase ? (AbstractDatabase) coroutineContextElement : null;
    }

    @Override
    public Object invoke(Object coroutineContextElement) {
        // A non-Element argument throws ClassCastException. A null passes the cast and yields
        // null, since instanceof is false for null.
        return cast((CoroutineContext.Element) coroutineContextElement);
    }
}
