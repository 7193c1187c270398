/*
 * A two-value sort direction whose all() returns a new array holding ASC then DESC.
 */
package unnamed;

public enum SortOrder {
    ASC,
    DESC;

    public static final SortOrder[] all() {
        return new SortOrder[]{ASC, DESC};
    }

    SortOrder() {
    }
}
