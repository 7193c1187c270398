/*
 * Counts how often each int occurs and reports the ones with the highest count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FrequencyCounter {
    public final Map counts = new HashMap();

    /**
     * Returns every key tied for the highest count, in the map's iteration order; counts {3: 2, 7:
     * 2, 1: 1} give 3 and 7. Starting maxNumber at -1 makes the first entry always win.
     */
    public int[] mostFrequent() {
        int maxNumber = -1;
        Collection keysWithMaxValue = new ArrayList();
        for (Map.Entry<Integer, Integer> stringIntegerEntry : (Set<Map.Entry<Integer, Integer>>) counts.entrySet()) {
            if (stringIntegerEntry.getValue() > maxNumber) {
                maxNumber = stringIntegerEntry.getValue();
                keysWithMaxValue.clear();
                keysWithMaxValue.add(stringIntegerEntry.getKey());
                continue;
            }
            if (stringIntegerEntry.getValue() == maxNumber) {
                keysWithMaxValue.add(stringIntegerEntry.getKey());
            }
        }
        return IntArrayUtils.toIntArray(keysWithMaxValue);
    }

    public void increment(int type) {
        // An unseen key starts from 0, so its first increment stores 1.
        Integer  currentCount  = (Integer) counts.get(type);
        if (currentCount == null) {
            currentCount = 0;
        }
        counts.put(type, currentCount + 1);
    }
}
