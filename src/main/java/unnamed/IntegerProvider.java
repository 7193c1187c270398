/*
 * Supplies an integer through the Factory interface: get boxes whatever ValueSource.getValue
 * returns on each call, and a single shared instance is created once in the nested Holder and
 * returned by getInstance.
 */
package unnamed;

public final class IntegerProvider implements Factory<Integer> {
    public static IntegerProvider getInstance() {
        return Holder.getInstance();
    }

    public static int getValue() {
        return ValueSource.getValue();
    }

    @Override
    public Integer get() {
        return getValue();
    }

    public abstract static class Holder {
        public static final IntegerProvider INSTANCE = new IntegerProvider();

        public static IntegerProvider getInstance() {
            return INSTANCE;
        }
    }
}
