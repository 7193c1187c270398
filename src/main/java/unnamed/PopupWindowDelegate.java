/*
 * Minimal popup window contract: visibility query, background drawable and padding.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface PopupWindowDelegate {
    boolean isShowing();

    void setBackgroundDrawable(Drawable d);

    void setPadding(int left, int top, int right, int bottom);
}
