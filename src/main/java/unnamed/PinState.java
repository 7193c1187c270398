/*
 * Holds data for up to three pins, indexed 0, 1 and 2, each with an int value and a stored
 * latitude and longitude, plus a mode, kind, timestamp, center and scale. A value of -1 marks a
 * pin as unset, and resolveIndex maps an unset pin 1 or 2 back to pin 0. valueFor and resolvePin
 * both go through resolveIndex, so reads of an unset pin use pin 0's data. setValueAt and hasValue
 * act on the index exactly as given.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.android.gms.maps.model.LatLng;

import org.melriria.game.data.model.Polygon;

public final class PinState extends JsonUtils {
   /**
    * mode, timestamp, the three values and scale start at -1; kind and all coordinates start at
    * zero, and resolvePin treats a zero coordinate as not stored.
    */
   public int mode = -1;
   public int kind;
   public long timestamp = -1L;
   public int value0 = -1;
   public int value2 = -1;
   public int value1 = -1;
   public double centerLat;
   public double centerLng;
   public double scale = -1.0;
   public double point0Lng;
   public double point0Lat;
   public double point2Lng;
   public double point2Lat;
   public double point1Lng;
   public double point1Lat;
   public static final PinState.Companion Companion = new PinState.Companion((DefaultConstructorMarker)null);

   public final int getMode() {
      return this.mode;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   public final int getKind() {
      return this.kind;
   }

   public final void setKind(int kind) {
      this.kind = kind;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public final int getValue0() {
      return this.value0;
   }

   public final void setValue0(int value0) {
      this.value0 = value0;
   }

   public final int getValue2() {
      return this.value2;
   }

   public final void setValue2(int value2) {
      this.value2 = value2;
   }

   public final int getValue1() {
      return this.value1;
   }

   public final void setValue1(int value1) {
      this.value1 = value1;
   }

   public final double getCenterLat() {
      return this.centerLat;
   }

   public final void setCenterLat(double centerLat) {
      this.centerLat = centerLat;
   }

   public final double getCenterLng() {
      return this.centerLng;
   }

   public final void setCenterLng(double centerLng) {
      this.centerLng = centerLng;
   }

   public final double getScale() {
      return this.scale;
   }

   public final void setScale(double scale) {
      this.scale = scale;
   }

   public final double getPoint0Lng() {
      return this.point0Lng;
   }

   public final void setPoint0Lng(double point0Lng) {
      this.point0Lng = point0Lng;
   }

   public final double getPoint0Lat() {
      return this.point0Lat;
   }

   public final void setPoint0Lat(double point0Lat) {
      this.point0Lat = point0Lat;
   }

   public final double getPoint2Lng() {
      return this.point2Lng;
   }

   public final void setPoint2Lng(double point2Lng) {
      this.point2Lng = point2Lng;
   }

   public final double getPoint2Lat() {
      return this.point2Lat;
   }

   public final void setPoint2Lat(double point2Lat) {
      this.point2Lat = point2Lat;
   }

   public final double getPoint1Lng() {
      return this.point1Lng;
   }

   public final void setPoint1Lng(double point1Lng) {
      this.point1Lng = point1Lng;
   }

   public final double getPoint1Lat() {
      return this.point1Lat;
   }

   public final void setPoint1Lat(double point1Lat) {
      this.point1Lat = point1Lat;
   }

   /**
    * With value1 = -1, valueFor(1) resolves to index 0 and returns value0; any index other than 1
    * or 2 also reads value0.
    */
   public final int valueFor(int pointIndex) {
      int pin = this.resolveIndex(pointIndex);
      return pin != 1 ? (pin != 2 ? this.value0 : this.value2) : this.value1;
   }

   // falls back to point 0 when the requested point has no value
   public final int resolveIndex(int pointIndex) {
      // Only indexes 1 and 2 fall back; any other index, including out-of-range ones, comes back
      // unchanged.
      return pointIndex == 2 && this.value2 == -1 ? 0 : (pointIndex == 1 && this.value1 == -1 ? 0 : pointIndex);
   }

   // a stored point is used only when both coordinates are set and it lies outside the polygon
   public final LatLng resolvePin(int pointIndex, LatLng pin, Polygon polygon) {
      // Coordinates are read from the resolved index, so an unset pin 2 uses pin 0's stored point.
      int index = this.resolveIndex(pointIndex);
      LatLng target;
      switch(index) {
      case 0:
         // A coordinate of exactly 0.0 on either axis counts as not stored, and a null polygon
         // skips the inside test.
         if (this.point0Lng != 0.0 && this.point0Lat != 0.0) {
            target = new LatLng(this.point0Lat, this.point0Lng);
            if (polygon != null && polygon.isPointInPolygon(target)) {
               return pin;
            }

            return target;
         }

         return pin;
      case 1:
         if (this.point1Lng != 0.0 && this.point1Lat != 0.0) {
            target = new LatLng(this.point1Lat, this.point1Lng);
            if (polygon != null && polygon.isPointInPolygon(target)) {
               return pin;
            }

            return target;
         }

         return pin;
      case 2:
         if (this.point2Lng != 0.0 && this.point2Lat != 0.0) {
            target = new LatLng(this.point2Lat, this.point2Lng);
            if (polygon != null && polygon.isPointInPolygon(target)) {
               return pin;
            }

            return target;
         }

         return pin;
      // Indexes outside 0 to 2 return the given pin.
      default:
         return pin;
      }
   }

   /**
    * Writes the exact index with no fallback; indexes outside 0 to 2 are ignored.
    */
   public final void setValueAt(int pointIndex, int value) {
      switch(pointIndex) {
      case 0:
         this.value0 = value;
         break;
      case 1:
         this.value1 = value;
         break;
      case 2:
         this.value2 = value;
      }

   }

   /**
    * Checks the exact index with no fallback, so hasValue(1) is false when value1 is -1 even if
    * value0 is set; any index outside 0 to 2 returns true.
    */
   public final boolean hasValue(int pointIndex) {
      if (pointIndex == 2 && this.value2 == -1) {
         return false;
      } else if (pointIndex == 1 && this.value1 == -1) {
         return false;
      } else {
         return pointIndex != 0 || this.value0 != -1;
      }
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
