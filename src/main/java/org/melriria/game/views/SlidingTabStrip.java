/*
 * Draws tab-strip decorations behind a row of tab child views: a coloured indicator under the
 * selected tab, a thin full-width bottom border and short vertical dividers between neighbouring
 * tabs. The owner reports scroll progress through setSelectedIndicatorPosition. From that offset,
 * onDraw slides the indicator and blends its colour between the selected tab and the next one.
 * Colours come from a TabColorizer set from outside or, when none is set, from the built-in
 * DefaultTabColorizer, whose colour lists the two colour setters replace. All sizes are fixed at
 * construction in pixels scaled by screen density.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tab container that draws the selected-tab indicator, a bottom border and dividers between its tabs.
 */
public class SlidingTabStrip extends LinearLayout {

    public final int bottomBorderThickness;
    public final Paint bottomBorderPaint;

    public final int selectedIndicatorThickness;

    public final Paint dividerPaint;
    public final float dividerHeightRatio;

    public final int defaultBottomBorderColor;

    /**
     * Index of the tab the indicator starts from; onDraw passes it to getChildAt, so it must be a
     * valid child index whenever there are children.
     */
    public int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way toward the tab at selectedPosition + 1; only values above 0
     * move or recolour the indicator.
     */
    public float selectionOffset;

    /**
     * Optional custom colour source; when it is null, onDraw falls back to defaultTabColorizer.
     */
    public SlidingTabLayout.TabColorizer tabColorizer;
    public final DefaultTabColorizer defaultTabColorizer;

    public final Paint selectedIndicatorPaint;

    public SlidingTabStrip(final Context context) {
        this(context, null);
    }

    public SlidingTabStrip(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        // LinearLayout, like other ViewGroups, skips onDraw by default; clearing this flag is what
        // lets the decorations be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        // Reference resolution is on, so outValue.data holds the final value, which is then used
        // directly as an ARGB colour.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // Keeps the foreground's RGB but swaps in a low alpha, so the border is a faint tint of
        // the theme colour; the divider default below does the same with a slightly lower alpha.
        defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte) 0x26);
        defaultTabColorizer = new DefaultTabColorizer();
        defaultTabColorizer.setIndicatorColors(0xFF33B5E5);
        defaultTabColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x20));

        // Pixel sizes come from dp. On a density-2 screen the indicator is 16 px, the bottom
        // border 4 px and the divider stroke 2 px; the casts truncate, so density 1.5 gives 12, 3
        // and 1.
        selectedIndicatorThickness = (int) (density * 8);
        selectedIndicatorPaint = new Paint();

        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));

        bottomBorderThickness = (int) (2 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);
    }

    public void setSelectedIndicatorPosition(final int position, final float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;

        // Only the state changes here; the indicator moves on the next draw.
        invalidate();
    }

    public void setTabColorizer(final SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;

        invalidate();
    }

    public void setDividerColors(final int... colors) {
        // Dropping the custom colorizer is what makes the new divider colours take effect, since
        // onDraw prefers a non-null tabColorizer.
        tabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);

        invalidate();
    }

    public void setSelectedIndicatorColors(final int... colors) {
        tabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);

        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final int height = getHeight();
        final int tabCount = getChildCount();

        // Clamps the ratio to 0..1 before scaling: with the fixed 0.5 and a 48 px strip, dividers
        // are 24 px tall.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);

        final SlidingTabLayout.TabColorizer tabColorizer1 = tabColorizer != null ? tabColorizer : defaultTabColorizer;

        // Thick colored underline below the current selection
        if (tabCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);

            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer1.getIndicatorColor(selectedPosition);

            // Interpolation applies only while moving toward an existing next tab; on the last tab
            // the indicator stays where it is.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer1.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // Argument order matters: blendColors returns its second colour at ratio 0, so
                    // offset 0 gives the current tab's colour and values near 1 approach the next
                    // tab's.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);

                // Both edges are interpolated linearly. A tab spanning 0..100 followed by one
                // spanning 100..220 at offset 0.25 gives left 25 and right 130; the int cast
                // truncates.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The indicator is drawn before the bottom border, so the border paints over the
            // indicator's bottom bottomBorderThickness pixels.
            canvas.drawRect(left, height - selectedIndicatorThickness,
                    right, height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0f, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // There is one divider per gap, so n tabs give n-1 lines. Each sits on the right edge of
        // the left-hand tab and is centred vertically: with height 48 and divider height 24 it
        // runs from y 12 to 36.
        for (int ii = 0; ii < tabCount - 1; ii++) {
            View tab = getChildAt(ii);
            dividerPaint.setColor(tabColorizer1.getDividerColor(ii));
            canvas.drawLine(tab.getRight(), separatorTop, tab.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} channel to be {@code alpha}.
     */
    public static int withAlpha(int color, byte alpha) {
        // The byte is widened to int for Color.argb. For example, 0xFF000000 with alpha 0x26 gives
        // 0x26000000.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio [0.0, 1.0].
     *
     * @param ratio of which to blend 0.0 will return {@code color2}, 1.0 will return
     *              {@code color1}.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        // Each channel is weighted separately and alpha is dropped, so the result is always
        // opaque. Red 200 and 100 at ratio 0.25 give 200*0.25 + 100*0.75 = 125; fractions are
        // truncated.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Cycles through its colour lists by position modulo length, so with three colours position 4
     * uses index 1.
     */
    public static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        public int[] indicatorColors;
        public int[] dividerColors;

        @Override
        public final int getIndicatorColor(final int position) {
            // Needs a non-empty array: with zero colours the modulo throws ArithmeticException,
            // and a null array throws NullPointerException.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(final int position) {
            return dividerColors[position % dividerColors.length];
        }

        public void setDividerColors(final int... colors) {
            // Keeps the given array itself, so later changes to a caller's array show up on the
            // next draw.
            dividerColors = colors;
        }

        public void setIndicatorColors(final int... colors) {
            indicatorColors = colors;
        }
    }

}
