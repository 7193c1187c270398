/*
 * Resolves theme attributes to colors and color state lists, and offers small color-mixing
 * helpers. Attributes are looked up through ThemeAttrs. When the resulting TypedValue has a
 * non-zero resourceId, the color is loaded through ContextColors; otherwise its data field is used
 * as the literal ARGB value. The mixing helpers hand luminance, alpha replacement and compositing
 * to ColorMath.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

public abstract class ThemeColors
{

    /**
     * defaultColor is used only when the attribute does not resolve; any resolved value wins, even
     * a literal 0.
     */
    public static int getThemeColor(Context context, @AttrRes int colorAttrResId, int defaultColor)
    {
        TypedValue ta = ThemeAttrs.resolve(context, colorAttrResId);
        if (ta != null)
        {
            return resolveColorValue(context, ta);
        }
        return defaultColor;
    }

    public static int getViewColorOrDefault(View view, @AttrRes int colorAttrResId, int defaultColor)
    {
        return getThemeColor(view.getContext(), colorAttrResId, defaultColor);
    }

    public static int getViewColor(View view, @AttrRes int colorAttrResId)
    {
        // Resolves against the view itself rather than its context, and takes no fallback color.
        TypedValue ta = ThemeAttrs.resolveForView(view, colorAttrResId);
        return resolveColorValue(view.getContext(), ta);
    }

    public static int getColorByName(Context context, @AttrRes int colorAttrResId, String name)
    {
        TypedValue ta = ThemeAttrs.resolveByName(context, colorAttrResId, name);
        return resolveColorValue(context, ta);
    }

    public static ColorStateList getColorStateListOrDefault(Context context, @AttrRes int colorStateListAttrResId, ColorStateList defaultColorStateList)
    {
        TypedValue typedValue = ThemeAttrs.resolve(context, colorStateListAttrResId);
        ColorStateList colorStateList = null;
        if (typedValue != null)
        {
            colorStateList = resolveColorStateListValue(context, typedValue);
        }
        // The default also applies when the resolved value yields a null state list.
        return colorStateList != null ? colorStateList : defaultColorStateList;
    }

    /**
     * Differs from resolveColorStateListValue on a literal 0. An attribute that resolves to data 0
     * with no resource gives null here, where that method would return ColorStateList.valueOf(0).
     */
    public static ColorStateList getThemeColorStateList(Context context, @AttrRes int colorStateListAttrResId)
    {
        TypedValue typedValue = ThemeAttrs.resolve(context, colorStateListAttrResId);
        if (typedValue == null)
        {
            return null;
        }
        if (typedValue.resourceId != 0)
        {
            return ContextColors.getColorStateList(context, typedValue.resourceId);
        }
        if (typedValue.data != 0)
        {
            return ColorStateList.valueOf(typedValue.data);
        }
        return null;
    }

    public static int resolveColorValue(Context context, TypedValue typedValue)
    {
        // A non-zero resourceId means the attribute points at a color resource, which is loaded;
        // otherwise data already holds the ARGB color.
        int colorRes = typedValue.resourceId;
        if (colorRes != 0)
        {
            return ContextColors.getColor(context, colorRes);
        }
        else
        {
            return typedValue.data;
        }
    }

    public static ColorStateList resolveColorStateListValue(Context context, TypedValue typedValue)
    {
        if (typedValue.resourceId != 0)
        {
            return ContextColors.getColorStateList(context, typedValue.resourceId);
        }
        else
        {
            return ColorStateList.valueOf(typedValue.data);
        }
    }

    public static boolean isColorLight(int color)
    {
        // Fully transparent (0) always counts as dark; any other color is light when its luminance
        // is above 0.5.
        return color != Color.TRANSPARENT && ColorMath.luminance(color) > 0.5d;
    }

    public static int compositeColors(@ColorInt int background, @ColorInt int foreground)
    {
        // ColorMath.composite takes the foreground first, so the arguments are swapped here.
        return ColorMath.composite(foreground, background);
    }

    public static int applyAlpha(@ColorInt int color, int alpha)
    {
        // Scales the existing alpha instead of replacing it: a color with alpha 200 and alpha 128
        // gives 200 * 128 / 255 = 100 after integer division, and multiplying first avoids losing
        // precision.
        return ColorMath.withAlpha(color, Color.alpha(color) * alpha / 255);
    }

    public static int blendColors(@ColorInt int color1, @ColorInt int color2, float ratio)
    {
        // Lays color2 over color1 with color2's alpha scaled by ratio: with an opaque color2 and a
        // ratio of 0.5, the alpha becomes round(127.5) = 128, and a ratio of 0 gives it alpha 0.
        return compositeColors(color1, ColorMath.withAlpha(color2, Math.round(Color.alpha(color2) * ratio)));
    }

    public static int blendViewColors(View view, @AttrRes int background, @AttrRes int foreground, float ratio)
    {
        // Both colors are resolved against the view, background first.
        return blendColors(getViewColor(view, background), getViewColor(view, foreground), ratio);
    }
}
