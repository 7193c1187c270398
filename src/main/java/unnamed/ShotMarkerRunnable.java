/*
 * Animates a map marker by rebuilding its icon every 200 ms from three pulsing values passed to
 * MarkerIconFactory.createIcon. A background thread steps the values and posts each redraw to the
 * activity's UI thread. The loop runs while marker is non-null, so stop, or a failure in either
 * thread, ends it by clearing marker.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class ShotMarkerRunnable implements Runnable {
    public static final String logTag = AppUtils.getClassName(ShotMarkerRunnable.class);

    public final Activity activity;
    public final String iconName;
    public final boolean animated;
    public final MarkerIconFactory.Callback callback;
    public Marker marker;
    public Thread worker = null;


    public static class PulseValue {
        public int value;
        /**
         * Moves by 25 per step between 50 and 255, clamping and reversing at each end; for
         * example, 152 rising goes 177, 202, 227, 252, then 255, and then starts falling.
         */
        public boolean rising = true;

        public PulseValue(int value) {
            this.value = value;
        }

        public void step() {

            if( rising ) {
                value = value + 25;

                if( value > 255 ) {
                    rising = false;
                    value = 255;
                }
            }
            else {
                value = value - 25;

                if( value < 50 ) {
                    rising = true;
                    value = 50;
                }
            }
        }
    }

    public ShotMarkerRunnable(
            Activity activity,
            Marker marker,
            String icon,
            boolean animated,
            MarkerIconFactory.Callback callback
    ) {
        this.activity = activity;
        this.marker = marker;
        this.iconName = icon;
        this.animated = animated;
        this.callback = callback;
    }

    public ShotMarkerRunnable start() {
        worker = new Thread( this );
        worker.start();
        return this;
    }

    public void stop() {
        // Clearing marker ends the worker loop after its current sleep, and makes any redraw
        // already queued on the UI thread return early.
        marker = null;
        worker = null;
    }

    public final void updateOnUiThread(PulseValue[] pulseValues, MarkerIconFactory.Callback callback) {
        if( activity == null ) return;
        activity.runOnUiThread( () -> {
            updateMarkerIcon(pulseValues, callback);
        });
    }

    private void updateMarkerIcon(final PulseValue[] pulseValues, MarkerIconFactory.Callback callback) {
        if( marker == null ) return;

        try {
            Bitmap iconBitmap = MarkerIconFactory.createIcon(
                    activity.getResources(),
                    iconName,
                    pulseValues,
                    animated,
                    callback
            );
            marker.setIcon( BitmapDescriptorFactory.fromBitmap(iconBitmap) );
            iconBitmap.recycle();
        }
        catch(Exception ex) {
            // A failure while building or setting the icon stops the animation instead of
            // repeating on every tick.
            Logger4.exception(logTag, "Handled - updateMarker:" + ex, ex);
            stop();
        }
    }

    @Override
    public void run() {
        try {
            PulseValue[] pulseValues =
                    new PulseValue[] { new PulseValue(255), new PulseValue(152), new PulseValue(50) };
            while( marker != null ) {
                // The same objects are posted and then stepped, so a redraw that runs late may
                // already see the advanced values.
                updateOnUiThread(pulseValues, callback);
                pulseValues[0].step();
                pulseValues[1].step();
                pulseValues[2].step();

                // Sleep N ms
                Thread.sleep(200);
            }
        }
        catch(Exception ex) {
            Logger4.warn(logTag, "Handled - ShotMarkerRunnable.run:" + ex);
            stop();
        }
    }
}
