/*
 * Supplies a shared empty Object array and, through Companion.newLength, the next capacity for
 * growing an array-backed list.
 */
package unnamed;

public abstract class ArrayBase extends IndexedObjectList {
    public static final Companion Companion = new Companion();
    public static final Object[] EMPTY_ARRAY = new Object[0];

     public static final class Companion {
        public Companion() {
        }

        // grows by half, capped just below the maximum array size
        public final int newLength(int oldLength, int minLength) {
            // Example: oldLength 10 with minLength 12 gives 15, while oldLength 0 with minLength 1
            // gives 1 because 0 plus half of 0 falls short.
            int newCapacity = oldLength + (oldLength >> 1);
            if (newCapacity - minLength < 0) {
                newCapacity = minLength;
            }

            if (newCapacity - 2147483639 > 0) {
                int cappedCapacity;
                // A minLength above the cap returns Integer.MAX_VALUE.
                if (minLength > 2147483639) {
                    cappedCapacity = Integer.MAX_VALUE;
                } else {
                    cappedCapacity = 2147483639;
                }

                return cappedCapacity;
            } else {
                return newCapacity;
            }
        }
    }
}
