/*
 * Anti-aliased paint that both fills and strokes, for the marketing banner.
 */
package org.melriria.game.ui.remy.marketing;

import android.graphics.Paint;

public final class BannerPaint extends Paint {

    {
        setStyle(Style.FILL_AND_STROKE);
    }

    public BannerPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }
}
