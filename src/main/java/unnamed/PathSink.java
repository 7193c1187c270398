package unnamed;

/**
 * Receives the points of a path.
 */
public interface PathSink {
    void moveTo(float x, float y);

    void lineTo(float x, float y);
}
