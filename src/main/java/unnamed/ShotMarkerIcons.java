package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** Styles and icons of shot markers on the classic-device map. */
public final class ShotMarkerIcons {

    public enum ShotMarkerStyle { DEFAULT, DETECTED }

    /** Where a shot came from; its colour tints the pulsing icon. */
    public enum SourceType implements MarkerIconFactory.Callback {
        DEFAULT(0xff1b99e3), DETECTED(0xffe07b00);

        private final int color;

        SourceType(int color) {
            this.color = color;
        }

        @Override
        public int getColor() {
            return color;
        }
    }

    private ShotMarkerIcons() {
    }

    public static Bitmap createShotBitmap(Resources res, String label, ShotMarkerRunnable.PulseValue[] pulseValues, boolean withinScreen, SourceType sourceType) {
        return MarkerIconFactory.createIcon(res, label, pulseValues, withinScreen, sourceType);
    }
}
