package unnamed;

/** Which way to change the hole; the watch sends the ordinal (0 back, 1 on). */
public enum HoleDirection {
    PREVIOUS, NEXT
}
