package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Picks the items of one class out of a mixed list. */
public final class ListFilter {

    private ListFilter() {
    }

    public static <T> List<T> filter(List<?> items, Class<T> cls) {
        List<T> result = new ArrayList<>();
        for (Object item : items) {
            if (cls.isInstance(item)) {
                result.add(cls.cast(item));
            }
        }
        return result;
    }
}
