package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

/** A CornerSize that adds a constant offset to a delegate CornerSize. */
public final class OffsetCornerSize implements RectMapper {
    public final RectMapper wrapped;
    public final float offset;

    /**
     * Creates a CornerSize that adds a constant offset to another CornerSize size.
     *
     * <p>If the end size of the method {@link #getCornerSize} is negative then the value will be clipped
     * to 0.
     *
     * @param offset the constant to add to the other RectMapper.
     * @param other the other RectMapper.
     */
    public OffsetCornerSize(float offset, RectMapper other) {
        // don't double wrap offset corners.
        while (other instanceof OffsetCornerSize) {
            // Nested offsets are collapsed: an offset of 2 around an offset of 3 around base
            // becomes an offset of 5 around base, so equals compares the flattened forms.
            offset += ((OffsetCornerSize) other).offset;
            other = ((OffsetCornerSize) other).wrapped;
        }
        this.wrapped = other;
        this.offset = offset;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OffsetCornerSize)) {
            return false;
        }
        OffsetCornerSize offsetCornerSize = (OffsetCornerSize) obj;
        return wrapped.equals(offsetCornerSize.wrapped) && offset == offsetCornerSize.offset;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {wrapped, offset});
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // The result is clamped at zero. A base of 4 with an offset of -6 gives 0.
        return Math.max(0, wrapped.getCornerSize(bounds) + offset);
    }
}
