/*
 * Two tags; allTags returns a new array holding both in declaration order.
 */
package unnamed;

public enum RegionTag {
    PRO_TAG,
    KZN_TAG;

    public static final RegionTag[] allTags() {
        return new RegionTag[] { PRO_TAG, KZN_TAG };
    }
}
