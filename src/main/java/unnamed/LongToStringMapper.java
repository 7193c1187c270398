/*
 * A Kotlin function object that turns each Long into its decimal text. Editor.putLongSet maps a
 * set of longs through the shared instance before the items are joined with '::'.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LongToStringMapper extends Lambda implements Function1 {
    public static final LongToStringMapper instance = new LongToStringMapper();

    public final String convert(long it) {
        return String.valueOf(it);
    }

    public LongToStringMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object p1) {
        return convert(((Number) p1).longValue());
    }
}
