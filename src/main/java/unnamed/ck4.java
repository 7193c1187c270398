package unnamed;

import kotlin.Unit;

/**
 * The value returned by handlers that have none.
 */
public final class ck4 {
    public static final Unit a = Unit.INSTANCE;

    private ck4() {
    }
}
