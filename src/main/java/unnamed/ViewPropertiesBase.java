/*
 * Declares, as abstract operations, how transitions read and change a view's transition alpha and
 * visibility, its animation matrix, its frame bounds, and matrix mapping between local and global
 * coordinates; subclasses supply the work.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * View properties that transitions read and set.
 */
public abstract class ViewPropertiesBase {
    public abstract float getTransitionAlpha(View view);

    public abstract void setAnimationMatrix(View view, Matrix matrix);

    public abstract void setLeftTopRightBottom(View view, int left, int top, int right, int bottom);

    public abstract void setTransitionAlpha(View view, float alpha);

    public abstract void setTransitionVisibility(View view, int visibility);

    public abstract void transformMatrixToGlobal(View view, Matrix matrix);

    public abstract void transformMatrixToLocal(View view, Matrix matrix);
}
