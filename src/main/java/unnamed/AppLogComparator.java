package unnamed;

import java.util.Comparator;

/**
 * Orders app log file names (date_NN_suffix.log) oldest first, which is their name order.
 */
public final class AppLogComparator implements Comparator<String> {
    @Override
    public int compare(String first, String second) {
        return first.compareTo(second);
    }
}
