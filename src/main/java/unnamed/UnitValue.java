package unnamed;

import kotlin.Unit;

/**
 * The value returned by handlers that have none.
 */
public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
