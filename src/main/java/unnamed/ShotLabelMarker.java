/*
 * The label's fields are fixed at construction. The Builder collects them, using empty strings and
 * the DEFAULT style when a setter is skipped, and runs the shared validator before constructing.
 * createMarkerOptions renders the text into a bitmap, records the bitmap's size on the base marker
 * and anchors the icon so the label sits on one side of its position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A shot's label on the round map: club or "PIN", the distance and any penalty, beside the shot,
 * to the left of it or to the right. It takes no touches.
 */
public final class ShotLabelMarker extends MapMarker {
    public final ShotMarkerIcons.ShotMarkerStyle style;
    public final String label, distance, penalty;
    public final boolean left;

    public ShotLabelMarker(LatLng position, ShotMarkerIcons.ShotMarkerStyle style, String label, String distance, String penalty, boolean left) {
        super(position, null);
        this.style = style;
        this.label = label;
        this.distance = distance;
        this.penalty = penalty;
        this.left = left;
    }

    @Override
    public float getAnchorX() {
        // An x anchor of 1 puts the bitmap's right edge on the position, so a left label extends
        // leftward. An anchor of 0 puts the left edge there, so the label extends to the right.
        return left ? 1f : 0f;
    }

    @Override
    public MarkerOptions createMarkerOptions(Context context) {
        // Only DETECTED maps to the bitmap factory's DETECTED style. Every other value, which here
        // means DEFAULT, maps to DEFAULT.
        Bitmap bitmap = MarkerBitmapFactory.createShotBitmap(context.getResources(), label, distance, penalty, left,
                style == ShotMarkerIcons.ShotMarkerStyle.DETECTED ? MarkerBitmapFactory.MarkerStyle.DETECTED : MarkerBitmapFactory.MarkerStyle.DEFAULT);
        // The size is taken from the bitmap just rendered, so it follows the label's text and
        // changes with it.
        setIconSize(bitmap.getWidth(), bitmap.getHeight());
        // A z-index of 1100 draws this label above map markers with a lower z-index.
        return new MarkerOptions().position(getPosition()).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(getAnchorX(), getAnchorY()).zIndex(1100f);
    }

    public static final class Builder implements MapMarker.BaseMarkerBuilder {
        public LatLng position;
        public ShotMarkerIcons.ShotMarkerStyle style = ShotMarkerIcons.ShotMarkerStyle.DEFAULT;
        /**
         * These empty-string defaults let build succeed without every setter being called.
         * Position has no default and stays null until setPosition is called.
         */
        public String label = "", distance = "", penalty = "";
        public boolean left;

        public Builder setPosition(LatLng position) { this.position = position; return this; }
        public Builder setStyle(ShotMarkerIcons.ShotMarkerStyle style) { this.style = style; return this; }
        public Builder setLabel(String label) { this.label = label; return this; }
        public Builder setDistance(String distance) { this.distance = distance; return this; }
        public Builder setPenalty(String penalty) { this.penalty = penalty; return this; }
        public Builder setLeft(boolean left) { this.left = left; return this; }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public ShotLabelMarker build() {
            // The validator receives this builder, and so its position through getPosition, before
            // any marker is constructed.
            MapMarker.BaseMarkerBuilder.VALIDATOR.validate(this);
            return new ShotLabelMarker(position, style, label, distance, penalty, left);
        }
    }
}
