/*
 * A Kotlin function object that parses each string as a long, and getLongSet maps stored set items
 * through the shared instance. Each text passes a null check first, and Long.parseLong throws
 * NumberFormatException on an item such as 'x'.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StringToLongMapper extends Lambda implements Function1
{
    public static final StringToLongMapper instance;
    
    public final Long convert(final String text) {
        Preconditions4.checkNotNullParameter(text, "it");
        return Long.parseLong(text);
    }
    
    public StringToLongMapper() {
        super(1);
    }
    
    @Override
    public Object invoke(Object item) {
        return convert((String) item);
    }
    
    static {
        instance = new StringToLongMapper();
    }
}
