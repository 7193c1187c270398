package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * A display style, built through {@link Builder}.
 */
public class ErrorInfo {

    /**
     * INFO, CONFIRM and ALERT differ only in backgroundColorValue. Every other value in them is
     * the Builder default.
     */
    public static final ErrorInfo INFO = new Builder().setBackgroundColorValue(0xFF33B5E5).build();

    public static final ErrorInfo CONFIRM = new Builder().setBackgroundColorValue(0xFF99CC00).build();

    public static final ErrorInfo ALERT = new Builder().setBackgroundColorValue(0xFFFF4444).build();

    /** The configuration for this style. */
    public final CroutonConfiguration configuration;

    /** The background color for this style. */
    public final int backgroundColorResId, backgroundDrawableResId, backgroundColorValue;

    /** The background tiling flag for this style */
    public final boolean isTileEnabled;

    /** The text color for this style. */
    public final int textColorResId, textColorValue;

    /** The height in pixels for this style. */
    public final int heightInPixels;

    /** The height in dimensions for this style */
    public final int heightDimensionResId;

    /** The width in pixels for this style. */
    public final int widthInPixels;

    /** The width dimension for this style */
    public final int widthDimensionResId;

    /** The gravity of the content of this style. */
    public final int gravity;

    /** The drawable image for this style. */
    public final Drawable imageDrawable;

    /** The resource ID of the drawable image for this style. */
    public final int imageResId;

    /** The image scale type for this style. */
    public final ImageView.ScaleType imageScaleType;

    /** The text size for this style */
    public final int textSize;

    /**
     * DropShadow attributes
     */
    public final int textShadowColorResId, textAppearanceResId;

    /**
     * These have no initializer in the Builder and no setter, so they stay 0 unless the public
     * Builder fields are assigned directly.
     */
    public final float textShadowRadius, textShadowDx, textShadowDy;

    /** The padding in pixels for this style. */
    public final int paddingInPixels;

    /** The padding dimension for this style */
    public final int paddingDimensionResId;

    /** The custom font for this style */
    public final String fontName;

    /** The custom font resource for this style */
    public final int fontNameResId;

    /**
     * Creates a style from the values of the given builder.
     *
     * @param builder A builder instance used to construct this class.
     */
    public ErrorInfo(final Builder builder) {
        // Copies each builder value once. Later changes to the builder do not affect this style,
        // but the CroutonConfiguration and Drawable objects are shared references.
        configuration = Builder.getConfiguration(builder);
        backgroundColorResId = Builder.getBackgroundColorResId(builder);
        backgroundDrawableResId = Builder.getBackgroundDrawableResId(builder);
        isTileEnabled = Builder.isTileEnabled(builder);
        textColorResId = Builder.getTextColorResId(builder);
        textColorValue = Builder.getTextColorValue(builder);
        heightInPixels = Builder.getHeightInPixels(builder);
        heightDimensionResId = Builder.getHeightDimensionResId(builder);
        widthInPixels = Builder.getWidthInPixels(builder);
        widthDimensionResId = Builder.getWidthDimensionResId(builder);
        gravity = Builder.getGravity(builder);
        imageDrawable = Builder.getImageDrawable(builder);
        textSize = Builder.getTextSize(builder);
        textShadowColorResId = Builder.getTextShadowColorResId(builder);
        textShadowRadius = Builder.getTextShadowRadius(builder);
        textShadowDx = Builder.getTextShadowDx(builder);
        textShadowDy = Builder.getTextShadowDy(builder);
        textAppearanceResId = Builder.getTextAppearanceResId(builder);
        imageResId = Builder.getImageResId(builder);
        imageScaleType = Builder.getImageScaleType(builder);
        paddingInPixels = Builder.getPaddingInPixels(builder);
        paddingDimensionResId = Builder.getPaddingDimensionResId(builder);
        backgroundColorValue = Builder.getBackgroundColorValue(builder);
        fontName = Builder.getFontName(builder);
        fontNameResId = Builder.getFontNameResId(builder);
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        // The labels in this output say ResourceId where the field names say ResId. Anything that
        // reads this text must match the labels.
        b.append("Style{").append("configuration=").append(configuration)
                .append(", backgroundColorResourceId=").append(backgroundColorResId)
                .append(", backgroundDrawableResourceId=").append(backgroundDrawableResId)
                .append(", backgroundColorValue=").append(backgroundColorValue)
                .append(", isTileEnabled=").append(isTileEnabled)
                .append(", textColorResourceId=").append(textColorResId)
                .append(", textColorValue=").append(textColorValue)
                .append(", heightInPixels=").append(heightInPixels)
                .append(", heightDimensionResId=").append(heightDimensionResId)
                .append(", widthInPixels=").append(widthInPixels)
                .append(", widthDimensionResId=").append(widthDimensionResId)
                .append(", gravity=").append(gravity)
                .append(", imageDrawable=").append(imageDrawable)
                .append(", imageResId=").append(imageResId)
                .append(", imageScaleType=").append(imageScaleType)
                .append(", textSize=").append(textSize)
                .append(", textShadowColorResId=").append(textShadowColorResId)
                .append(", textShadowRadius=").append(textShadowRadius)
                .append(", textShadowDy=").append(textShadowDy)
                .append(", textShadowDx=").append(textShadowDx)
                .append(", textAppearanceResId=").append(textAppearanceResId)
                .append(", paddingInPixels=").append(paddingInPixels)
                .append(", paddingDimensionResId=").append(paddingDimensionResId)
                .append(", fontName=").append(fontName)
                .append(", fontNameResId=").append(fontNameResId)
                .append('}');
        return b.toString();
    }

    /**
     * Collects the values of a style. Unset values keep their defaults.
     */
    public static class Builder {

        /** The configuration for this style. */
        public CroutonConfiguration configuration = CroutonConfiguration.DEFAULT;

        /** The background color for this style. */
        public int backgroundColorResId = android.R.color.holo_blue_light;

        /** The background drawable for this style */
        public int backgroundDrawableResId = 0;

        /**
         * Both the resource ID and the raw value are kept for background and text color. The style
         * carries both, and each raw value defaults to Color.WHITE.
         */
        public int backgroundColorValue = Color.WHITE;

        public int textColorValue = Color.WHITE;

        /**
         * The background tiling flag for this style
         */
        public boolean isTileEnabled = false;

        /** The text color for this style. */
        public int textColorResId = android.R.color.white;

        /** The height in pixels for this style. */
        public int heightInPixels = LayoutParams.WRAP_CONTENT;

        /** The height dimensions for this style */
        public int heightDimensionResId;

        /** The width in pixels for this style. */
        public int widthInPixels = LayoutParams.MATCH_PARENT;

        /** the width dimensions for this style */
        public int widthDimensionResId;

        /** The gravity of the content of this style. */
        public int gravity = Gravity.CENTER;

        /** The drawable image for this style. */
        public Drawable imageDrawable = null;

        /** The resource ID of the drawable image for this style. */
        public int imageResId = 0;

        /** The image scale type for this style. */
        public ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;
        /**
         * The text size
         */
        public int textSize;

        /**
         * Without initializers, the shadow color, radius, offsets and text appearance all default
         * to 0.
         */
        public int textShadowColorResId;
        public float textShadowRadius;
        public float textShadowDx;
        public float textShadowDy;
        public int textAppearanceResId;
        /** The padding in pixels for this style. */
        public int paddingInPixels = 10;

        /** The padding dimension for this style */
        public int paddingDimensionResId;

        /** The font name for this style */
        public String fontName = null;

        /** The font resource for this style */
        public int fontNameResId = 0;

        /**
         * These static accessors take the builder explicitly. The ErrorInfo constructor reads
         * every value through them, so a field added here also needs a line there.
         */
        public static CroutonConfiguration getConfiguration(Builder builder) {
            return builder.configuration;
        }

        public static int getBackgroundColorResId(Builder builder) {
            return builder.backgroundColorResId;
        }

        public static int getGravity(Builder builder) {
            return builder.gravity;
        }

        public static Drawable getImageDrawable(Builder builder) {
            return builder.imageDrawable;
        }

        public static int getTextSize(Builder builder) {
            return builder.textSize;
        }

        public static int getTextShadowColorResId(Builder builder) {
            return builder.textShadowColorResId;
        }

        public static float getTextShadowRadius(Builder builder) {
            return builder.textShadowRadius;
        }

        public static float getTextShadowDx(Builder builder) {
            return builder.textShadowDx;
        }

        public static float getTextShadowDy(Builder builder) {
            return builder.textShadowDy;
        }

        public static int getTextAppearanceResId(Builder builder) {
            return builder.textAppearanceResId;
        }

        public static int getImageResId(Builder builder) {
            return builder.imageResId;
        }

        public static ImageView.ScaleType getImageScaleType(Builder builder) {
            return builder.imageScaleType;
        }

        public static int getBackgroundDrawableResId(Builder builder) {
            return builder.backgroundDrawableResId;
        }

        public static int getPaddingInPixels(Builder builder) {
            return builder.paddingInPixels;
        }

        public static int getPaddingDimensionResId(Builder builder) {
            return builder.paddingDimensionResId;
        }

        public static int getBackgroundColorValue(Builder builder) {
            return builder.backgroundColorValue;
        }

        public static String getFontName(Builder builder) {
            return builder.fontName;
        }

        public static int getFontNameResId(Builder builder) {
            return builder.fontNameResId;
        }

        public static boolean isTileEnabled(Builder builder) {
            return builder.isTileEnabled;
        }

        public static int getTextColorResId(Builder builder) {
            return builder.textColorResId;
        }

        public static int getTextColorValue(Builder builder) {
            return builder.textColorValue;
        }

        public static int getHeightInPixels(Builder builder) {
            return builder.heightInPixels;
        }

        public static int getHeightDimensionResId(Builder builder) {
            return builder.heightDimensionResId;
        }

        public static int getWidthInPixels(Builder builder) {
            return builder.widthInPixels;
        }

        public static int getWidthDimensionResId(Builder builder) {
            return builder.widthDimensionResId;
        }

        /**
         * Only backgroundColorValue, configuration and textColorValue have setters. The other
         * fields are public and are set directly.
         */
        public Builder setBackgroundColorValue(int backgroundColorValue) {
            this.backgroundColorValue = backgroundColorValue;
            return this;
        }

        /**
         * Sets the configuration used with this Style.
         *
         * @param configuration The configuration for the style.
         * @return Builder A custom style builder instance.
         */
        public Builder setConfiguration(final CroutonConfiguration configuration) {
            // A null passed here is stored as given and replaces the CroutonConfiguration.DEFAULT
            // default.
            this.configuration = configuration;
            return this;
        }

        /**
         * Sets the textColorValue value.
         *
         * @param textColorValue The textColorValue of the style.
         * @return Builder A custom style builder instance.
         */
        public Builder setTextColorValue(final int textColorValue) {
            this.textColorValue = textColorValue;
            return this;
        }

        /**
         * Creates the style instance.
         *
         * @return Style A new style instance.
         */
        public ErrorInfo build() {
            // Each call makes a new style from the current values, so one builder can produce
            // several styles that differ after setters are called between builds.
            return new ErrorInfo(this);
        }
    }
}
