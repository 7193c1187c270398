/*
 * Places golf shot markers on a Google map for the classic tagging mode. A single pin marker is
 * built at the pin location the first time the shot summary is added, and it stays in the shared
 * pinMarker field until clearAiShotMarkers removes it. Each edited shot gets a MarkerInfo in
 * shotMarkers that holds a bitmap label marker plus a started pulsing task. The label faces left
 * or right depending on where the shot sits on screen.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;

import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.UpdateShotSave;

public final class ClassicTaggingMaps extends GolfShotMapController {
    public final String logTag;

    public ClassicTaggingMaps(GameActivity context) {
        super(context);
        Preconditions4.checkNotNullParameter(context, "context");
        String className = AppUtils.makeLogTag(ClassicTaggingMaps.class);
        Preconditions4.checkNotNullExpressionValue(className, "makeLogTag(ClassicTaggingMaps::class.java)");
        this.logTag = className;
    }

    @Override
    public void addShotSummaryMarker(LinkedList goodShots, boolean visible) {
        Preconditions4.checkNotNullParameter(goodShots, "goodShots");
        // The pin is created only while no pin marker exists, so repeat calls keep the existing
        // one until clearAiShotMarkers resets the field.
        if (this.pinMarker == null) {
            PinMarker.Builder builder = (PinMarker.Builder) MarkerFactory.INSTANCE.builder(MarkerFactory.MarkerType.PIN);
            LatLng pin = getPinLocation();
            Preconditions4.checkNotNullExpressionValue(pin, "pin");
            MapMarker marker = this.pinMarker = builder.position(pin).build();
            LatLng pinPosition = getPinLocation();
            Preconditions4.checkNotNullExpressionValue(pinPosition, "pin");
            marker.setPosition(pinPosition);
            MapMarker pinMarker = this.pinMarker;
            Preconditions4.checkNotNullExpressionValue(pinMarker, "pinMarker");
            googleMap.addMarker(pinMarker);
        }
    }

    @Override
    public boolean addEditShotOnMap(UpdateShotSave holeShot, String label, int shotNumber, double bearing, int aiShotMode, boolean left, int shotLabelNo) {
        Preconditions4.checkNotNullParameter(holeShot, "holeShot");
        LatLng latLng = holeShot.getLatLng();
        Preconditions4.checkNotNullExpressionValue(latLng, "holeShot.latLng");
        // Added to shotMarkers before any marker exists; its start marker and pending task are
        // filled in afterwards.
        MarkerInfo markerInfo = new MarkerInfo(0);
        this.shotMarkers.add(markerInfo);
        boolean withinScreen = isMarkerWithinScreen(latLng, left);
        String tag = this.logTag;
        StringBuilder message = new StringBuilder();
        message.append("thisShotIsLeft1:");
        message.append(withinScreen);
        Logger4.debug(tag, message.toString(), null, 4, null);

        ShotMarkerRunnable.PulseValue[] pulseValues = {new ShotMarkerRunnable.PulseValue(255), new ShotMarkerRunnable.PulseValue(152), new ShotMarkerRunnable.PulseValue(50)};
        // A shot whose source bit value equals DETECTED gets the detected icon style; every other
        // value falls back to the default style.
        ShotMarkerIcons.SourceType sourceType = holeShot.shot_source_bit_value == Enums.SourceBitValue.DETECTED.value ? ShotMarkerIcons.SourceType.DETECTED : ShotMarkerIcons.SourceType.DEFAULT;
        Bitmap bitmap = ShotMarkerIcons.createShotBitmap(this.activity.getResources(), label, pulseValues, withinScreen, sourceType);
        // Anchor x is 1 when withinScreen, which puts the icon's right edge on the shot point, and
        // 0 otherwise, which puts its left edge there; y of 0.5 centres it vertically.
        MarkerOptions options = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(withinScreen ? 1 : 0, 0.5f);
        Preconditions4.checkNotNullExpressionValue(options, "MarkerOptions().position\u2026 else 0).toFloat(), 0.5f)");
        markerInfo.setStartMarker(googleMap.addMarkerFromOptions(options));
        // The runnable animates the same start marker with the same label, side and source type as
        // the static bitmap, and the task returned by start() is kept as pending.
        markerInfo.setPendingTask(new ShotMarkerRunnable(this.activity.getActivity(), markerInfo.getStartMarker(), label, withinScreen, sourceType).start());
        Marker startMarker = markerInfo.getStartMarker();
        if (startMarker != null) {
            // The z-index is shotLabelNo, so a higher label number draws over lower ones where
            // markers overlap.
            startMarker.setZIndex(shotLabelNo);
        }
        // Returns true when the screen check reports the shot as not within the screen.
        return !withinScreen;
    }

    @Override
    public void clearAiShotMarkers() {
        PinMarker pinMarker = this.pinMarker;
        if (pinMarker != null) {
            pinMarker.remove();
        }
        // Cleared so the next addShotSummaryMarker builds a fresh pin.
        this.pinMarker = null;
    }

    @Override
    public void showAiShots(int aiShotMode) {
    }

    @Override
    public void addEmptyHoleMarker(int aiShotMode) {
    }
}
