/*
 * An anti-aliased paint (flag 1) that both fills and strokes whatever it draws.
 */
package org.melriria.game.ui.remy.marketing;

import android.graphics.Paint;

public final class FillStrokePaint extends Paint {
    public FillStrokePaint() {
        super(1);
        setStyle(Paint.Style.FILL_AND_STROKE);
    }
}
