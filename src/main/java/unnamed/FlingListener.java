package unnamed;

/** A sideways fling on the map: a swipe to the left goes to the next hole, to the right back. */
public interface FlingListener {
    void onNextClicked();

    void onPreviousClicked();

    default void onSwipeLeft() {
        onNextClicked();
    }

    default void onSwipeRight() {
        onPreviousClicked();
    }
}
