/*
 * Maps each of three priorities to a stable integer and back, using a HashMap in one direction and
 * a SparseArray in the other, both filled once in the static initializer.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {

    public static SparseArray priorityByValue = new SparseArray();

    public static HashMap valueByPriority;

    static {
        valueByPriority = new HashMap();
        valueByPriority.put(Priority.DEFAULT, Integer.valueOf(0));
        valueByPriority.put(Priority.VERY_LOW, Integer.valueOf(1));
        valueByPriority.put(Priority.HIGHEST, Integer.valueOf(2));
        // The reverse table is built from the forward map, so a new priority needs only one put;
        // append still accepts the HashMap's unordered keys.
        for (Priority keyTmp : (Set<Priority>) valueByPriority.keySet()) {
            priorityByValue.append(((Integer) valueByPriority.get(keyTmp)).intValue(), keyTmp);
        }
    }

    public static int toValue(Priority priority) {
        Integer integer = (Integer) valueByPriority.get(priority);
        if (integer == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return integer.intValue();
    }

    public static Priority toPriority(int value) {
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority == null) {
            // Any value outside 0 to 2, such as 3, ends here.
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }
}
