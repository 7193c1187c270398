/*
 * Draws a shot as a clickable map marker. The icon bitmap is built from the label, the selected
 * and flagged flags, the source value and the onGreen state. It is redrawn each time
 * createMarkerOptions runs, so changes made through setLabel or setOnGreen show on the next call.
 * The horizontal anchor depends on whether the marker is flagged. Markers are made through
 * Builder: build runs validate first, then passes the collected fields to the constructor.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.melriria.game.data.model.UpdateShotSave;

public final class ShotMarker extends MarkerPainter {
    /**
     * Stored and returned by getShot; nothing in the drawing reads it.
     */
    public final UpdateShotSave shot;
    public String label;
    public ToggleState onGreen;
    /**
     * Only compared with 2 when the icon is drawn; every other value draws the same way.
     */
    public final int sourceBitValue;

    @Override
    public float getAnchorX() {
        // For an icon 200 px wide, the anchor sits 165 px from the left when flagged and 35 px
        // when not.
        return this.isFlagged() ? 0.825F : 0.175F;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public MarkerOptions createMarkerOptions(Context context) {
        // Throws at once if context is null, before any drawing.
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        Bitmap bitmap = this.createBitmap(resources, this.label, this.isSelected(), this.isFlagged(), this.sourceBitValue, this.onGreen);
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        // The size of the bitmap just drawn is stored on the marker before the options are built.
        this.setSize(bitWidth, bitHeight);
        MarkerOptions options = new MarkerOptions();
        options.position(this.getPosition());
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        options.anchor(this.getAnchorX(), this.getAnchorY());
        // Fixed value 1111; Google Maps draws markers with a higher zIndex above those with a
        // lower one.
        options.zIndex(1111f);
        return options;
    }

    public final Bitmap createBitmap(Resources resources, String label, boolean isSelected, boolean isFlagged, int sourceBitValue, ToggleState onGreen) {
        boolean isSrc2 = sourceBitValue == 2;
        // A flagged marker uses the full drawMarker layout; all others use drawCompactMarker.
        return isFlagged ? this.drawMarker(resources, label, isSrc2, isSelected, onGreen) : this.drawCompactMarker(resources, label, isSrc2, isSelected, onGreen);
    }

    public final UpdateShotSave getShot() {
        return this.shot;
    }

    public final ToggleState getOnGreen() {
        return this.onGreen;
    }

    public final void setOnGreen(ToggleState onGreen) {
        Intrinsics.checkNotNullParameter(onGreen, "<set-?>");
        this.onGreen = onGreen;
    }

    public final void setLabel(String label) {
        Intrinsics.checkNotNullParameter(label, "<set-?>");
        this.label = label;
    }

    public ShotMarker(LatLng markerPosition, String label, boolean isSelected, boolean isLeft, int sourceBitValue, int index, UpdateShotSave shot, ToggleState onGreen, MarkerListener markerListener) {
        // isLeft, isSelected, index and the listener go to the MarkerPainter constructor; only the
        // shot-specific fields are kept here.
        super(markerPosition, isLeft, isSelected, index, markerListener);
        this.sourceBitValue = sourceBitValue;
        this.shot = shot;
        this.onGreen = onGreen;
        this.label = label;
    }

    /**
     * Mutable builder whose setters return this for chaining. position, label, shot and
     * markerListener may stay null until set. onGreen is checked non-null both in the constructor
     * and in setOnGreen.
     */
    public static final class Builder implements MapMarker.BaseMarkerBuilder {
        public LatLng position;
        public String label;
        public boolean selected;
        public boolean left;
        public int sourceBitValue;
        public int index;
        public UpdateShotSave shot;
        public ToggleState onGreen;
        public MarkerListener markerListener;

        public final Builder setSelected(boolean isSelected) {
            this.selected = isSelected;
            return this;
        }

        public final Builder setSourceBitValue(int sourceSourceBitValue) {
            this.sourceBitValue = sourceSourceBitValue;
            return this;
        }

        public final Builder setShot(UpdateShotSave shot) {
            Intrinsics.checkNotNullParameter(shot, "shot");
            this.shot = shot;
            return this;
        }

        public final Builder setOnGreen(ToggleState isOnGreen) {
            Intrinsics.checkNotNullParameter(isOnGreen, "isOnGreen");
            this.onGreen = isOnGreen;
            return this;
        }

        public final Builder setMarkerListener(MarkerListener markerListener) {
            Intrinsics.checkNotNullParameter(markerListener, "markerListener");
            this.markerListener = markerListener;
            return this;
        }

        public final Builder setLabel(String label) {
            Intrinsics.checkNotNullParameter(label, "label");
            this.label = label;
            return this;
        }

        public Builder setPosition(LatLng position) {
            Intrinsics.checkNotNullParameter(position, "position");
            this.position = position;
            return this;
        }

        public ShotMarker build() {
            // Runs before the null checks below, so a missing label or shot fails with validate's
            // message, not a plain null error.
            this.validate();
            LatLng position = this.getPosition();
            Intrinsics.checkNotNull(position);
            String label = this.label;
            Intrinsics.checkNotNull(label);
            boolean selected = this.selected;
            boolean left = this.left;
            int sourceBitValue = this.sourceBitValue;
            int index = this.index;
            UpdateShotSave shot = this.shot;
            Intrinsics.checkNotNull(shot);
            ToggleState onGreen = this.onGreen;
            // markerListener is passed on without a null check, unlike position, label and shot.
            MarkerListener markerListener = this.markerListener;
            return new ShotMarker(position, label, selected, left, sourceBitValue, index, shot, onGreen, markerListener);
        }

        public final Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public final Builder setLeft(boolean isLeft) {
            this.left = isLeft;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            // The same reference is equal at once. Otherwise every one of the nine fields must
            // match; onGreen is compared by reference.
            if(this != o) {
                if(!(o instanceof ShotMarker.Builder)) {
                    return false;
                }

                ShotMarker.Builder other = (ShotMarker.Builder)o;
                if(!Intrinsics.areEqual(this.position, other.position)) {
                    return false;
                }

                if(!Intrinsics.areEqual(this.label, other.label)) {
                    return false;
                }

                if(this.selected != other.selected) {
                    return false;
                }

                if(this.left != other.left) {
                    return false;
                }

                if(this.sourceBitValue != other.sourceBitValue) {
                    return false;
                }

                if(this.index != other.index) {
                    return false;
                }

                if(!Intrinsics.areEqual(this.shot, other.shot)) {
                    return false;
                }

                if(this.onGreen != other.onGreen) {
                    return false;
                }

                if(!Intrinsics.areEqual(this.markerListener, other.markerListener)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public LatLng getPosition() {
            return this.position;
        }

        @Override
        public int hashCode() {
            LatLng position = this.position;
            // Each field is folded in as result * 31 + hash, with null fields counting as 0. If
            // every field is unset except onGreen with hash h, the result is h * 31.
            int result = (position != null ? position.hashCode() : 0) * 31;
            String label = this.label;
            int labelHash = label != null ? label.hashCode() : 0;
            result = (result + labelHash) * 31;
            int selectedHash = this.selected ? 1 : 0;
            result = (result + selectedHash) * 31;
            int leftHash = this.left ? 1 : 0;
            result = (result + leftHash) * 31;
            result = (result + this.sourceBitValue) * 31;
            UpdateShotSave shot = this.shot;
            int shotHash = shot != null ? shot.hashCode() : 0;
            result = (result + this.index) * 31 + shotHash;
            ToggleState onGreen = this.onGreen;
            // onGreen.hashCode() is called without a null guard. This depends on the constructor
            // and setOnGreen keeping onGreen non-null.
            result = (result * 31 + onGreen.hashCode()) * 31;
            MarkerListener markerListener = this.markerListener;
            int listenerHash = markerListener != null ? markerListener.hashCode() : 0;
            return result + listenerHash;
        }

        @Override
        public String toString() {
            LatLng position = this.position;
            // The labels printed here, such as markerPosition and sourceSourceBitValue, differ
            // from the field names.
            return "Builder(markerPosition=" + position + ", label=" + this.label + ", isSelected=" + this.selected + ", isLeft=" + this.left + ", sourceSourceBitValue=" + this.sourceBitValue + ", index=" + this.index + ", shot=" + this.shot + ", isOnGreen=" + this.onGreen + ", markerListener=" + this.markerListener + ")";
        }

        public Builder(LatLng position, String label, boolean selected, boolean left, int sourceBitValue, int index, UpdateShotSave shot, ToggleState onGreen, MarkerListener markerListener) {
            // Only onGreen is rejected when null here. Missing position, label or shot are caught
            // later by validate and build.
            Intrinsics.checkNotNullParameter(onGreen, "isOnGreen");
            this.position = position;
            this.label = label;
            this.selected = selected;
            this.left = left;
            this.sourceBitValue = sourceBitValue;
            this.index = index;
            this.shot = shot;
            this.onGreen = onGreen;
            this.markerListener = markerListener;
        }

        public void validate() {
            // The shared VALIDATOR runs first, then label is checked before shot. If both are
            // missing, the label message is the one thrown.
            MapMarker.BaseMarkerBuilder.VALIDATOR.validate(this);
            if(this.label == null) {
                throw new RuntimeException("Label can NOT be NULL");
            } else if(this.shot == null) {
                throw new RuntimeException("Shot can NOT be NULL");
            }
        }

        // Replaces each argument whose bit is set in defaultsMask with its default value.
        public Builder(LatLng position, String label, boolean selected, boolean left, int sourceBitValue, int index, UpdateShotSave shot, ToggleState onGreen, MarkerListener markerListener, int defaultsMask, DefaultConstructorMarker marker) {
            // Bits 1, 2, 4, 8, 16, 32, 64, 128 and 256 reset position, label, selected, left,
            // sourceBitValue, index, shot, onGreen (to NA) and markerListener, in that order. For
            // example, mask 130 = 2 + 128 clears label and sets onGreen to NA. The marker argument
            // is not read.
            this((defaultsMask & 1) != 0 ? null : position,
                    (defaultsMask & 2) != 0 ? null : label,
                    (defaultsMask & 4) != 0 ? false : selected,
                    (defaultsMask & 8) != 0 ? false : left,
                    (defaultsMask & 16) != 0 ? 0 : sourceBitValue,
                    (defaultsMask & 32) != 0 ? 0 : index,
                    (defaultsMask & 64) != 0 ? null : shot,
                    (defaultsMask & 128) != 0 ? ToggleState.NA : onGreen,
                    (defaultsMask & 256) != 0 ? null : markerListener);
        }
    }
}
