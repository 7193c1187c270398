/*
 * An anti-aliased paint that fills and strokes, used as the base view's shared paint.
 */
package org.melriria.game.ui.remy.marketing;

import android.graphics.Paint;

/**
 * {@link Paint} for Filling
 */
public final class FillPaint extends Paint {
    public FillPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
        this.setStyle(Style.FILL_AND_STROKE);
    }
}
