package unnamed;

import android.content.Context;
import androidx.core.graphics.drawable.DrawableCompat;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DrawableUtils {

    /**
     * Create a drawable of {@code secondary} centered over {@code primary}.
     *
     * <p>If both drawables have intrinsic sizes and {@code secondary} is larger than
     * {@code primary} in either direction, it will be letterboxed to fit inside {@code primary}.
     */
    public static Drawable insetDrawable(Drawable primary, Drawable secondary) {
        // A null on either side returns the other drawable unchanged, with no layer.
        if (primary == null) {
            return secondary;
        }

        if (secondary == null) {
            return primary;
        }

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{primary, secondary});

        int width, height;

        // -1 is the intrinsic size reported by a drawable that has none.
        if (secondary.getIntrinsicWidth() == -1 || secondary.getIntrinsicHeight() == -1) {
            // If the intrinsic dimensions are missing, we will let it be scaled to match the
            // primary.
            width = primary.getIntrinsicWidth();
            height = primary.getIntrinsicHeight();
        } else if (secondary.getIntrinsicWidth() > primary.getIntrinsicWidth()
                || secondary.getIntrinsicHeight() > primary.getIntrinsicHeight()) {
            // If the secondary is larger than the primary in either direction, we want to
            // letterbox the defined dimension to try to avoid scaling up the content too much.
            float secondaryRatio = (float) secondary.getIntrinsicWidth()
                    / secondary.getIntrinsicHeight();
            float primaryRatio =
                    (float) primary.getIntrinsicWidth() / primary.getIntrinsicHeight();

            // Example with a 100x50 primary (ratio 2): a 400x100 secondary (ratio 4) fills the
            // width at 100x25, and a 200x200 secondary (ratio 1) fills the height at 50x50.
            if (secondaryRatio >= primaryRatio) {
                // secondary ratio >= primary ratio, full width
                width = primary.getIntrinsicWidth();
                height = (int) ((float) width / secondaryRatio);
            } else {
                // secondary ratio < primary ratio, full height
                height = primary.getIntrinsicHeight();
                width = (int) (height * secondaryRatio);
            }
        } else {
            // Just use the intrinsic size if it's smaller.
            width = secondary.getIntrinsicWidth();
            height = secondary.getIntrinsicHeight();
        }

        // Layer size and gravity setters exist from API 23. Older versions center layer 1, the
        // secondary, with insets instead.
        boolean resizeMode = android.os.Build.VERSION.SDK_INT >= 23;

        if (resizeMode) {
            layerDrawable.setLayerSize(1, width, height);
            layerDrawable.setLayerGravity(1, Gravity.CENTER);
        } else {
            // Center the secondary layer by insets on older systems.
            int widthOffset = (primary.getIntrinsicWidth() - width) / 2;
            int heightOffset = (primary.getIntrinsicHeight() - height) / 2;
            layerDrawable.setLayerInset(1, widthOffset, heightOffset, widthOffset, heightOffset);
        }

        return layerDrawable;
    }

    /**
     * Wraps and mutates {@code drawable} when {@code tint} is set and applies {@code tintMode} to it.
     *
     * @param drawable drawable to tint
     * @param tint     <code>ColorStateList</code> that decides whether the drawable is wrapped
     * @param tintMode A {@link PorterDuff.Mode} to use for the tint
     * @return the drawable to use, or {@code null} if {@code drawable} is {@code null}
     */
    public static Drawable tintDrawable(
            Drawable drawable,
            ColorStateList tint,
            PorterDuff.Mode tintMode) {
        return applyTint(drawable, tint, tintMode, false);
    }

    /**
     * Version of {@link #tintDrawable(Drawable, ColorStateList, PorterDuff.Mode)}
     * which also mutates the drawable below API 23 when no tint is set.
     */
    public static Drawable tintDrawableCompat(
            Drawable drawable,
            ColorStateList tint,
            PorterDuff.Mode tintMode) {
        return applyTint(drawable, tint, tintMode, Build.VERSION.SDK_INT < 23);
    }

    public static Drawable applyTint(
            Drawable drawable,
            ColorStateList tint,
            PorterDuff.Mode tintMode,
            boolean force) {
        if (drawable == null) {
            return null;
        }

        if (tint != null) {
            // Mutating the wrapper keeps the tint mode from reaching other drawables that share
            // the same constant state.
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode);
            }
        } else if (force) {
            // With force and no tint, the drawable is mutated in place and returned unwrapped.
            drawable.mutate();
        }

        return drawable;
    }

    /**
     * @param stateSet the state spec to return an array with the {@code state_checked} state
     *                 applied
     * @return new stateSet array which has the {@code state_checked} state
     */
    public static int[] withCheckedState(final int[] stateSet) {
        // The first 0 entry is replaced, e.g. {a, 0} becomes {a, checked}. If state_checked is
        // already present, the same array is returned rather than a copy.
        for (int i = 0; i < stateSet.length; i++) {
            if (stateSet[i] == android.R.attr.state_checked) {
                return stateSet;
            }
            if (stateSet[i] == 0) {
                final int[] checkedStateSet = stateSet.clone();
                checkedStateSet[i] = android.R.attr.state_checked;
                return checkedStateSet;
            }
        }
        final int[] checkedStateSet =
                Arrays.copyOf(stateSet, stateSet.length + 1);
        checkedStateSet[stateSet.length] = android.R.attr.state_checked;
        return checkedStateSet;
    }

    /**
     * @param stateSet the state spec to return an array without the {@code state_checked} state
     *                 applied
     * @return new stateSet array which doesn't have the {@code state_checked} state
     */
    public static int[] withoutCheckedState(final int[] stateSet) {
        // The result keeps the input length, so removed entries leave trailing zeros, e.g.
        // {checked, a} becomes {a, 0}. withCheckedState fills that 0 back in.
        final int[] withoutCheckedState = new int[stateSet.length];
        int i = 0;
        for (int state : stateSet) {
            if (state != android.R.attr.state_checked) {
                withoutCheckedState[i] = state;
                i++;
            }
        }
        return withoutCheckedState;
    }

    public static AttributeSet getBadgeAttributes(
            Context context, int badgeResId, CharSequence badgeTag) {
        AttributeSet attrs;
        try {
            XmlPullParser parser = context.getResources().getXml(badgeResId);
            int type;
            // Skips everything before the first start tag, which must then equal badgeTag.
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            if (!TextUtils.equals(parser.getName(), badgeTag)) {
                throw new XmlPullParserException("Must have a <" + badgeTag + "> start tag");
            }
            attrs = Xml.asAttributeSet(parser);
        } catch (XmlPullParserException | IOException e) {
            // Parse and I/O failures surface as NotFoundException with the original as cause.
            Resources.NotFoundException exception =
                    new Resources.NotFoundException(
                            "Can't load badge resource ID #0x" + Integer.toHexString(badgeResId));
            exception.initCause(e);
            throw exception;
        }
        return attrs;
    }

    public static void setOutlinePath(Outline outline, Path path) {
        // API 30 takes any path. API 29 tries setConvexPath and keeps the old outline if it
        // throws, and earlier versions pass only convex paths.
        if (Build.VERSION.SDK_INT >= 30) {
            outline.setPath(path);
        } else if (Build.VERSION.SDK_INT >= 29) {
            try {
                outline.setConvexPath(path);
            } catch (IllegalArgumentException e) {
                // a path that is rejected leaves the outline unchanged
            }
        } else if (path.isConvex()) {
            outline.setConvexPath(path);
        }
    }

    public static void setRippleRadius(RippleDrawable drawable, int radius) {
        if (Build.VERSION.SDK_INT >= 23) {
            drawable.setRadius(radius);
        } else {
            // setRadius exists from API 23. Below it setMaxRadius is called by reflection, and any
            // failure becomes IllegalStateException.
            try {
                RippleDrawable.class
                        .getDeclaredMethod("setMaxRadius", int.class)
                        .invoke(drawable, radius);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                throw new IllegalStateException("Couldn't set RippleDrawable radius", e);
            }
        }
    }

    public static void setTintColor(Drawable drawable, int color) {
        // Transparent counts as no color and clears the filter or tint, so a fully transparent
        // tint cannot be set.
        final boolean colorChoosed = color != Color.TRANSPARENT;
        // Only API 21 uses a SRC_IN color filter instead of a tint.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (colorChoosed) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(null);
            }
        } else {
            if (colorChoosed) {
                DrawableCompat.setTint(drawable, color);
            } else {
                DrawableCompat.setTintList(drawable, null);
            }
        }
    }

    public static PorterDuffColorFilter getColorFilter(
            Drawable drawable,
            ColorStateList tintList,
            PorterDuff.Mode tintMode) {
        if (tintList == null || tintMode == null) {
            return null;
        }

        // Picks the color for the drawable's current state, or transparent when the list has none
        // for it.
        final int color = tintList.getColorForState(drawable.getState(), Color.TRANSPARENT);

        return new PorterDuffColorFilter(color, tintMode);
    }

}
