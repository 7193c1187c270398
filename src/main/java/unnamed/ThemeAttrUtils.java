/*
 * Resolves styled-attribute values (colors, drawables, dimensions, text appearances and text
 * sizes) from a TypedArray. Where possible it looks the resource id up through ResourceCompat. It
 * falls back to the TypedArray's own getter when the attribute has no resource id or the lookup
 * returns null. Other methods read a TypedValue's unit, choose between two attribute indices, and
 * compare the font scale with two thresholds. Every TypedArray a method obtains itself is recycled
 * before it returns. Arrays passed in are left to the caller.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

public abstract class ThemeAttrUtils {
   
   /**
    * A zero id, as for an inline color literal, skips the lookup.
    */
   public static ColorStateList resolveColorStateList(Context context, TypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList colorStateList = ResourceCompat.getColorStateList(context, resourceId);
            if (colorStateList != null) {
               return colorStateList;
            }
         }
      }

      return attributes.getColorStateList(index);
   }

   /**
    * Same steps as resolveColorStateList, for the TintTypedArray wrapper.
    */
   public static ColorStateList resolveTintColorStateList(Context context, TintTypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList colorStateList = ResourceCompat.getColorStateList(context, resourceId);
            if (colorStateList != null) {
               return colorStateList;
            }
         }
      }

      return attributes.getColorStateList(index);
   }

   public static int getComplexUnit(TypedValue value) {
      // From API 22, TypedValue has getComplexUnit; on older releases the same unit bits are
      // masked out of data by hand.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? value.getComplexUnit() : value.data >> TypedValue.COMPLEX_UNIT_SHIFT & TypedValue.COMPLEX_UNIT_MASK;
   }

   public static int resolveDimensionPixelSize(Context context, TypedArray attributes, int index, int defaultValue) {
      TypedValue value = new TypedValue();
      // type 2: the value references a theme attribute
      if (attributes.getValue(index, value) && value.type == 2) {
         // The theme attribute id held in value.data is looked up in the current theme.
         // defaultValue is used when the theme does not define it.
         int[] themeAttrs = new int[]{value.data};
         TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(themeAttrs);
         int size = themeAttributes.getDimensionPixelSize(0, defaultValue);
         themeAttributes.recycle();
         return size;
      } else {
         return attributes.getDimensionPixelSize(index, defaultValue);
      }
   }

   public static Drawable resolveDrawable(Context context, TypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            Drawable drawable = ResourceCompat.getDrawable(context, resourceId);
            if (drawable != null) {
               return drawable;
            }
         }
      }

      return attributes.getDrawable(index);
   }

   /**
    * Returns null when the attribute is absent or is not a resource reference, so callers must
    * check for null.
    */
   public static TextAppearanceHolder resolveTextAppearance(Context context, TypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            return new TextAppearanceHolder(context, resourceId);
         }
      }

      return null;
   }

   public static int resolveTextSizePixels(Context context, int appearanceResId, int defaultSize) {
      if (appearanceResId == 0) {
         return defaultSize;
      } else {
         TypedArray appearance = context.obtainStyledAttributes(appearanceResId, AppCompatStyleable.TextAppearance);
         TypedValue value = new TypedValue();
         boolean hasValue = appearance.getValue(AppCompatStyleable.TextAppearance_android_textSize, value);
         appearance.recycle();
         if (!hasValue) {
            return defaultSize;
         } else {
            int unit = getComplexUnit(value);
            // unit 2: scaled pixels
            if (unit == 2) {
               // Scaled pixels are multiplied by density alone, not scaledDensity, so the user's
               // font scale is ignored. For example, 14sp at density 2.0 gives 28 px at any font
               // scale.
               float size = TypedValue.complexToFloat(value.data);
               return Math.round(size * context.getResources().getDisplayMetrics().density);
            } else {
               // Other units use the standard conversion, which rounds a nonzero size to at least
               // 1 px.
               return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
            }
         }
      }
   }

   /**
    * Returns an index, not a value. fallbackIndex itself is not checked.
    */
   public static int selectValueIfPresent(TypedArray attributes, int index, int fallbackIndex) {
      if (attributes.hasValue(index)) {
         return index;
      }
      return fallbackIndex;
   }

   /**
    * The thresholds are inclusive. A fontScale of 1.3 counts as large, 1.5 is large but not extra
    * large, and 2.0 is both.
    */
   public static boolean isLargeFontScale(Context context) {
      return context.getResources().getConfiguration().fontScale >= 1.3F;
   }

   public static boolean isExtraLargeFontScale(Context context) {
      return context.getResources().getConfiguration().fontScale >= 2.0F;
   }
}
