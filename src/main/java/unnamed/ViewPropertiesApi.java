/*
 * Implements each ViewPropertiesBase operation shown with a one-line call to the View method of
 * the same name, adding no checks, caching or state. Transition alpha and visibility, the
 * animation matrix, raw layout bounds and local or global matrix transforms all pass through
 * unchanged.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

/** Delegates view property access straight to the platform {@link View} methods. */
public class ViewPropertiesApi extends ViewPropertiesBase {
  @Override
  public float getTransitionAlpha(View view) {
    return view.getTransitionAlpha();
  }

  @Override
  public void setAnimationMatrix(View view, Matrix matrix) {
    view.setAnimationMatrix(matrix);
  }

  @Override
  public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
    view.setLeftTopRightBottom(left, top, right, bottom);
  }

  @Override
  public void setTransitionAlpha(View view, float alpha) {
    view.setTransitionAlpha(alpha);
  }

  @Override
  public void setTransitionVisibility(View view, int visibility) {
    view.setTransitionVisibility(visibility);
  }

  /**
   * The platform call rewrites the given matrix in place; nothing is returned.
   */
  @Override
  public void transformMatrixToGlobal(View view, Matrix matrix) {
    view.transformMatrixToGlobal(matrix);
  }

  @Override
  public void transformMatrixToLocal(View view, Matrix matrix) {
    view.transformMatrixToLocal(matrix);
  }
}
