package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.melriria.game.MelriRiaApplication;

/**
 * Fixed dp sizes whose pixel values are computed once, when the enum is initialized, from the
 * application's display metrics.
 */
public enum DpDimension {
    ONE(1),
    TWO(2),
    FIVE(5),
    TEN(10),
    TWELVE(12),
    FIFTEEN(15),
    TWENTY(20),
    TWENTY_FIVE(25),
    THIRTY(30),
    FORTY(40),
    FIFTY(50),
    SIXTY(60),
    HUNDRED(100),
    ONE_FIFTY(150);

    /**
     * Companion object
     */
    public static final class Companion {
        /**
         * The marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Converts dp to px
         *
         * @param dp dp
         * @return px value
         */
        public final float toPixels(float dp) {
            // Unlike the constants, this reads the current display metrics on every call.
            MelriRiaApplication app = MelriRiaApplication.getInstance();
            DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
            Preconditions4.checkNotNullValue(displayMetrics, "getInstance().resources.displayMetrics");

            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

        /**
         * Converts dp to px in integer format
         *
         * @param dp dp
         * @return px value as integer
         */
        public final int toPixelsInt(float dp) {
            // Truncates toward zero, so 2.75 px becomes 2.
            return (int) toPixels(dp);
        }
    }

    private final float dimension;

    public static final Companion Companion = new Companion(null);
    private final DisplayMetrics displayMetrics;


    /**
     * Creates new DpDimension
     *
     * @param dimension size in dp
     */
    DpDimension(float dimension) {
        // The application instance must already exist when this enum is first loaded. Later
        // density changes are not seen by the constants.
        MelriRiaApplication app = MelriRiaApplication.getInstance();
        DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
        Preconditions4.checkNotNullValue(displayMetrics, "getInstance().resources.displayMetrics");
        this.displayMetrics = displayMetrics;

        // Stored in pixels, not dp. At density 2.0, TEN holds 20.0.
        this.dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, this.displayMetrics);
    }

    /**
     * Gets all DpDimension values
     *
     * @return array of possible dimension values
     */
    public static final DpDimension[] getAll() {
        // Lists the constants in declaration order. A new array is built on each call, so callers
        // may modify it.
        return new DpDimension[] {ONE, TWO, FIVE, TEN, TWELVE, FIFTEEN, TWENTY, TWENTY_FIVE, THIRTY, FORTY, FIFTY, SIXTY, HUNDRED, ONE_FIFTY};
    }

    /**
     * Gets dimension
     *
     * @return dimension
     */
    public final float getDimension() {
        return this.dimension;
    }

    /**
     * Gets dimension in int type
     *
     * @return dimension as integer
     */
    public final int getDimensionInt() {
        // Truncates toward zero, so 37.5 px becomes 37.
        return (int) this.dimension;
    }

    /**
     * Converts dp to px
     *
     * @param dp dp
     * @return px value
     */
    public static final float toPixels(float dp) {
        return Companion.toPixels(dp);
    }

    /**
     * Converts dp to px in integer format
     *
     * @param dp dp
     * @return px value as integer
     */
    public static final int toPixelsInt(float dp) {
        return Companion.toPixelsInt(dp);
    }
}
