package unnamed;

/**
 * A list row that swipes open to show its actions, as far as its threshold; 0 keeps it closed.
 */
public interface SwipeActionHolder {

    float getSwipeThreshold();
}
