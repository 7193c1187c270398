/*
 * Provides null-checked array helpers for copying ranges, filling, viewing an array as a list and
 * sorting. Each plain helper checks its array arguments through IntrinsicChecks, then hands the
 * work to System.arraycopy, Arrays or ArrayViews. The overloads that take defaultMask and marker
 * work out defaulted arguments from mask bits, then call the plain helper of the same name.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ArrayOpsKt extends ArrayOpsBase {
    public static byte[] copyBytesInto(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        IntrinsicChecks.checkNotNullParameter(source, "<this>");
        IntrinsicChecks.checkNotNullParameter(destination, "destination");
        // Copies endIndex - startIndex elements. System.arraycopy throws if either range falls
        // outside its array, and it still copies correctly when source and destination are the
        // same array with overlapping ranges.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    public static void fillInts(int[] array, int value, int fromIndex, int toIndex) {
        IntrinsicChecks.checkNotNullParameter(array, "<this>");
        Arrays.fill(array, fromIndex, toIndex, value);
    }

    public static Object[] copyObjectsInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        IntrinsicChecks.checkNotNullParameter(source, "<this>");
        IntrinsicChecks.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    // Bits of defaultMask select which arguments take their default values
    public static byte[] copyBytesInto(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int defaultMask, Object marker) {
        // With mask 12 on a 10-byte source, startIndex becomes 0 and endIndex becomes 10, so all
        // ten bytes go to destination starting at the caller's destinationOffset.
        return copyBytesInto(source, destination, (defaultMask & 2) != 0 ? 0 : destinationOffset, (defaultMask & 4) != 0 ? 0 : startIndex, (defaultMask & 8) != 0 ? source.length : endIndex);
    }

    public static Object[] copyObjectsInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int defaultMask, Object marker) {
        return copyObjectsInto(source, destination, (defaultMask & 2) != 0 ? 0 : destinationOffset, (defaultMask & 4) != 0 ? 0 : startIndex, (defaultMask & 8) != 0 ? source.length : endIndex);
    }

    public static void fillInts(int[] array, int value, int fromIndex, int toIndex, int defaultMask, Object marker) {
        // Here bit 2 zeroes fromIndex and bit 4 sets toIndex to array.length, so mask 6 fills the
        // whole array with value.
        fillInts(array, value, (defaultMask & 2) != 0 ? 0 : fromIndex, (defaultMask & 4) != 0 ? array.length : toIndex);
    }

    public static void fillObjects(Object[] array, Object value, int fromIndex, int toIndex, int defaultMask, Object marker) {
        fillObjects(array, value, (defaultMask & 2) != 0 ? 0 : fromIndex, (defaultMask & 4) != 0 ? array.length : toIndex);
    }

    public static byte[] copyOfRangeBytes(byte[] source, int fromIndex, int toIndex) {
        IntrinsicChecks.checkNotNullParameter(source, "<this>");
        // Arrays.copyOfRange on its own would accept a toIndex beyond source.length and pad the
        // copy with zeros, so toIndex is checked against the length before copying.
        ArrayRangeChecks.checkToIndex(toIndex, source.length);
        byte[] copy = Arrays.copyOfRange(source, fromIndex, toIndex);
        IntrinsicChecks.checkNotNullExpressionValue(copy, "copyOfRange(this, fromIndex, toIndex)");
        return copy;
    
    }

    public static void fillObjects(Object[] array, Object value, int fromIndex, int toIndex) {
        IntrinsicChecks.checkNotNullParameter(array, "<this>");
        Arrays.fill(array, fromIndex, toIndex, value);
    }

    public static Object[] copyOfRangeObjects(Object[] source, int fromIndex, int toIndex) {
        IntrinsicChecks.checkNotNullParameter(source, "<this>");
        ArrayRangeChecks.checkToIndex(toIndex, source.length);
        Object[] copy = Arrays.copyOfRange(source, fromIndex, toIndex);
        IntrinsicChecks.checkNotNullExpressionValue(copy, "copyOfRange(this, fromIndex, toIndex)");
        return copy;
    }

    public static List asList(final Object[] array) {
        IntrinsicChecks.checkNotNullParameter(array, "<this>");
        List list = ArrayViews.asList(array);
        IntrinsicChecks.checkNotNullExpressionValue(list, "asList(this)");
        return list;
    }

    public static void sortObjects(Object[] array) {
        IntrinsicChecks.checkNotNullParameter(array, "<this>");
        // Arrays.sort on Object[] sorts in place by natural order and throws ClassCastException
        // when elements are not mutually Comparable. Arrays with 0 or 1 elements are left
        // untouched without calling it.
        if (array.length > 1) {
            Arrays.sort(array);
        }
    }
}
