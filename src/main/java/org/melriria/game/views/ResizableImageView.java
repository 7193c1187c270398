/*
 * An ImageView that, when it has a drawable, takes the width it is offered and sets its height
 * from the drawable's aspect ratio; with no drawable it measures like a plain ImageView.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable bgDrawable = this.getDrawable();
        if (bgDrawable != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The height is rounded up. Example: a 200 by 100 drawable at width 350 gives height
            // 175. A drawable reporting -1 for both sizes gives a ratio of 1.
            int height = (int)Math.ceil(width * (float)bgDrawable.getIntrinsicHeight() / (float)bgDrawable.getIntrinsicWidth());
            this.setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
