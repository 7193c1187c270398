/*
 * Exposes a Kotlin Function object through getFunctionDelegate.
 */
package unnamed;

import kotlin.Function;

public interface FunctionProvider {
    Function getFunctionDelegate();
}
