/*
 * Maps bounds to a corner radius, capped at half of the shorter side so the corners can never be
 * larger than the shape.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class ClampedCornerSize implements RectMapper {
  public final float radius;

  public ClampedCornerSize(float radius) {
    this.radius = radius;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof ClampedCornerSize)) {
      return false;
    } else {
      ClampedCornerSize that = (ClampedCornerSize)o;
      return this.radius == that.radius;
    }
  }

  public int hashCode() {
    Object[] values = new Object[]{this.radius};
    return Arrays.hashCode(values);
  }

  /**
   * Takes the fixed size as the radius before any clamping.
   */
  public static ClampedCornerSize create(FixedCornerSize cornerSize) {
    return new ClampedCornerSize(cornerSize.getSize());
  }

  public static float getMaxCornerRadius(RectF bounds) {
    return Math.min(bounds.width() / 2.0F, bounds.height() / 2.0F);
  }

  @Override
  public float getCornerSize(RectF rectF) {
    // Example: a radius of 30 on a 100 by 40 rect gives min(30, 20), which is 20.
    return Math.min(this.radius, getMaxCornerRadius(rectF));
  }
}
