/*
 * Draws a centered square checkbox with a grey shadow, a red or white rounded fill, and a check
 * icon when checked. The constructor prepares the paints, the shadow and the icon bitmap, and
 * registers the view as its own click listener. onSizeChanged records the size that onDraw lays
 * out from. Each click flips the state through setChecked, which redraws, and then informs the
 * optional listener.
 */
package org.melriria.game.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.melriria.game.R;

import androidx.core.content.res.ResourcesCompat;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.core.content.ContextCompat;
import unnamed.Preconditions4;
import unnamed.UnitUtils;

public final class RoundCheckBox extends View implements View.OnClickListener {

    /**
     * Shared holder for drawableToBitmap, which the constructor uses to render the check icon.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The current state
     */
    public boolean checked;
    /**
     * Last size given to onSizeChanged; both stay 0 until the first layout.
     */
    public int width;
    public int height;
    /**
     * Used as the shadow blur radius and, on each side, as the margin trimmed from the square so
     * the blur fits inside the view.
     */
    public float shadowRadius;
    /**
     * Reused in onDraw, first as the square's rectangle and then as the icon target, so it is
     * overwritten on every draw.
     */
    public RectF bounds = new RectF();
    /**
     * Source rectangle covering the whole icon bitmap; it stays empty when the icon could not be
     * loaded.
     */
    public Rect iconBounds = new Rect();
    public final Paint checkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint uncheckedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap icon;
    public RoundCheckBox.OnCheckedChangeListener listener;

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Only stores the state and redraws; the listener is not told, so setting the state from code
     * gives no callback.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
        this.invalidate();
    }

    @Override
    public void onClick(View view) {
        // Toggling goes through setChecked so a redraw is requested before the listener sees the
        // new state.
        this.setChecked(!this.checked);
        if (this.listener != null) {
            this.listener.onCheckedChanged(this.checked);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn in the layout editor preview.
        if (this.isInEditMode()) {
            return;
        }
        if (canvas != null) {
            float size = (float) this.width;
            // The square's side is the smaller of width and height, minus the shadow radius on
            // each side; e.g. 200 by 100 with shadowRadius 4 gives size 92, left 54 and top 4.
            if (this.width > this.height) {
                size = (float) this.height;
            }

            size -= 2 * shadowRadius;
            float left = ((float) this.width - size) / 2.0F;
            float top = ((float) this.height - size) / 2.0F;
            final Resources resources = this.getContext().getResources();
            Preconditions4.checkNotNullExpressionValue(resources, "context.resources");
            final float radius = UnitUtils.dipToPx(resources, 5.0F);
            this.bounds.set(left, top, left + size, top + size);
            canvas.drawRoundRect(this.bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(this.bounds, radius, radius, this.checked ? this.checkedPaint : this.uncheckedPaint);
            if (this.checked) {
                final Resources iconResources = this.getContext().getResources();
                Preconditions4.checkNotNullExpressionValue(iconResources, "context.resources");
                final float inset = UnitUtils.dipToPx(iconResources, 7.0F);
                // The icon target is inset on every side inside the square; a 92-wide square with
                // an inset of 7 leaves 78 by 78, and the icon is scaled from iconBounds into it.
                this.bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
                if (this.icon != null) {
                    canvas.drawBitmap(this.icon, this.iconBounds, this.bounds, null);
                }
            }
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    public final void setOnCheckedChangedListener(RoundCheckBox.OnCheckedChangeListener listener) {
        Preconditions4.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    public RoundCheckBox(Context context) {
        // Flags 6 select both defaults, so attrs becomes null and defStyle 0.
        this(context, null, 0, 6, null);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public RoundCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Preconditions4.checkNotNullParameter(context, "context");
        this.checkedPaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.american_red, null));
        this.uncheckedPaint.setColor(Color.WHITE);
        final Resources resources = context.getResources();
        Preconditions4.checkNotNullExpressionValue(resources, "context.resources");
        this.shadowRadius = UnitUtils.dipToPx(resources, 2F);
        this.shadowPaint.setShadowLayer(this.shadowRadius, 0.0F, 0.0F, Color.parseColor("#888888"));
        final Bitmap bitmap = Companion.drawableToBitmap(context, R.drawable.ic_checked_white);
        this.icon = bitmap;
        if (bitmap != null) {
            this.iconBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        // Software drawing keeps the shadow layer set on shadowPaint visible for round rectangles.
        this.setLayerType(LAYER_TYPE_SOFTWARE, this.shadowPaint);
        this.setOnClickListener(this);
    }

    public RoundCheckBox(Context context, AttributeSet attributeSet, int defStyle, int defaults, DefaultConstructorMarker marker) {
        // Bit 2 of defaults replaces attrs with null and bit 4 replaces defStyle with 0; other
        // bits are ignored.
        this(context, (defaults & 2) != 0 ? null : attributeSet, (defaults & 4) != 0 ? 0 : defStyle);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }

        public final Bitmap drawableToBitmap(Context context, int drawableId) {
            Preconditions4.checkNotNullParameter(context, "context");
            final Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            if (drawable != null) {
                // The bitmap takes the drawable's intrinsic size, which must be positive or
                // createBitmap throws; the drawable is stretched over the whole canvas.
                final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } else {
                // An id with no drawable yields null, and the check box then draws no icon.
                return null;
            }
        }
    }
}
