/*
 * Adds a resolve method taking a Kotlin Continuation, the form a suspend function takes in Java.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ResolverCallback extends ConfigSource {
    Object resolve(Continuation continuation);
}
