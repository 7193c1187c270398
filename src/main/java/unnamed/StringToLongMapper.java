package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StringToLongMapper extends Lambda implements Function1
{
    public static final StringToLongMapper instance;
    
    /**
     * Parses a stored item back to Long. Text that is not a decimal long throws
     * NumberFormatException.
     */
    public final Long convert(final String p0) {
        Preconditions4.checkNotNullParameter(p0, "it");
        return Long.parseLong(p0);
    }
    
    public StringToLongMapper() {
        super(1);
    }
    
    @Override
    public Object invoke(Object p1) {
        return convert((String) p1);
    }
    
    static {
        instance = new StringToLongMapper();
    }
}
