/*
 * Sorts the given list in place and returns that same list for chaining.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ListSorter {
    public static List sort(List list,  Comparator comparator){
        Collections.sort(list, comparator);
        return list;
    }
}
