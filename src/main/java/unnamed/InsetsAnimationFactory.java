/*
 * Builds a WindowInsetsAnimation, passing id as the insets type mask, with the interpolator and
 * duration.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsAnimationFactory {

  public static WindowInsetsAnimation createInsetsAnimation(int id, Interpolator interpolator, long durationMillis) {
    return new WindowInsetsAnimation(id, interpolator, durationMillis);
  }
}
