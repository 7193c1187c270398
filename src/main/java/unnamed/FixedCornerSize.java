package unnamed;

/**
 * A corner size given in pixels.
 */
public class FixedCornerSize {
    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
