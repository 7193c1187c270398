/*
 * Singleton exposing three ExecutorHolder constants taken from other classes' static holders at
 * class load, and a getter that reads SettingSource.setting on each call.
 */
package unnamed;

public final class DefaultOptions {

    public static final DefaultOptions INSTANCE = new DefaultOptions();

    public static final ExecutorHolder first = FirstExecutorSource.holder;

    /**
     * second has no getter, so callers read this field directly.
     */
    public static final ExecutorHolder second = SecondExecutorSource.holder;
    public static final ExecutorHolder third = ThirdExecutorSource.holder;

    public static final ExecutorHolder getFirst() {
        return first;
    }

    public static final ExecutorHolder getThird() {
        return third;
    }

    public static final Setting getSetting() {
        return SettingSource.setting;
    }
}
