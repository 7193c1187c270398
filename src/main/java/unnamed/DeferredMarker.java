package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Wraps a map marker whose creation is postponed while it is invisible. Until then its state lives
 * in the saved options.
 */
public class DeferredMarker {

   // Listener notified once the marker has been added to the map.
   public interface MarkerAddedListener {
      public void onMarkerAdded(DeferredMarker marker);
   }

   /**
    * Shared by all instances. Once false, later copies skip that field without trying the missing
    * method again.
    */
   public static boolean alphaSupported = true;
   public static boolean zIndexSupported = true;
   public Marker marker;

   // These are only used until the marker is created later.
   public GoogleMap map;
   public MarkerOptions options;
   public MarkerAddedListener listener;

   public DeferredMarker(GoogleMap map, MarkerOptions options, MarkerAddedListener listener) {
      // If visible, the marker is added right away, and the listener runs inside this constructor.
      if (options.isVisible()) {
         this.addMarker(map, options, listener);
      } else {
         // If not visible at creation, we don't need to be able to make
         // it be real to the map. Save time by waiting until it's actually needed. But
         // we need to save the args for that later.
         this.map = map;
         // Keep a copy of the options to create the marker from later.
         this.options = DeferredMarker.copyOptions(options);
         this.listener = listener;
      }
   }

   // Protection from NoSuchMethodError when a method is not available
   // in the maps library version found at runtime.
   public static MarkerOptions copyOptions(MarkerOptions src) {
      // Copying means later setPosition or setVisible changes to the saved options never reach the
      // caller's object.
      MarkerOptions option = new MarkerOptions();

      if (DeferredMarker.alphaSupported) {
         try {
            option.alpha(src.getAlpha());
         } catch (NoSuchMethodError ex) {
            DeferredMarker.alphaSupported = false;
         }
      }
      option.anchor(src.getAnchorU(), src.getAnchorV());
      option.draggable(src.isDraggable());
      option.flat(src.isFlat());
      option.icon(src.getIcon());
      option.infoWindowAnchor(src.getInfoWindowAnchorU(), src.getInfoWindowAnchorV());
      option.position(src.getPosition());
      option.rotation(src.getRotation());
      option.snippet(src.getSnippet());
      option.title(src.getTitle());
      // In the deferred case this copies false. setVisible(true) flips it before the marker is
      // created.
      option.visible(src.isVisible());

      if (DeferredMarker.zIndexSupported) {
         try {
            option.zIndex(src.getZIndex());
         }
         catch (NoSuchMethodError ex) {
            DeferredMarker.zIndexSupported = false;
         }
      }

      return option;
   }

   public final void flushPendingMarker() {
      // Does nothing once a marker exists, so calling it again never adds a second marker.
      if (this.marker == null) {
         // Create the real marker from the saved arguments.
         this.addMarker(this.map, this.options, this.listener);

         // Eliminate our refs to temp. objects.
         this.map = null;
         this.options = null;
         this.listener = null;
      }
   }

   // Adds a real marker. Don't call if already has one.
   // Listener can be null.
   public final void addMarker(GoogleMap map, MarkerOptions options, MarkerAddedListener listener) {
      // The marker field is set before the listener runs, so getMarker() inside the callback
      // returns the new marker.
      this.marker = map.addMarker(options);
      if (listener != null)
         listener.onMarkerAdded(this);
   }

   public LatLng getPosition() {
      LatLng ret = null;
      if (this.marker != null) {
         ret = this.marker.getPosition();
      } else {
         // Before creation, values come from the saved options. After creation they come from the
         // marker, since options is then null.
         ret = this.options.getPosition();
      }
      return ret;
   }

   public String getSnippet() {
      String ret = null;
      if (this.marker != null) {
         ret = this.marker.getSnippet();
      } else {
         ret = this.options.getSnippet();
      }
      return ret;
   }

   /**
    * False until the marker has been created.
    */
   public boolean isInfoWindowShown() {
      boolean ret = false;
      if (this.marker != null) {
         ret = this.marker.isInfoWindowShown();
      }
      return ret;
   }

   public boolean isMarkerVisible() {
      boolean ret = false;
      if (this.marker != null) {
         ret = this.marker.isVisible();
      }
      return ret;
   }

   /**
    * Before creation, the new position is stored in the options and applied when the marker is
    * added.
    */
   public void setPosition(LatLng position) {
      if (this.marker != null)
         this.marker.setPosition(position);
      else
         this.options.position(position);
   }

   /**
    * Hiding a marker that was never created does nothing. Showing it creates the marker.
    */
   public void setVisible(boolean visible) {
      if (this.marker != null)
         this.marker.setVisible(visible);
      else if (visible) {
         this.options.visible(true);
         this.flushPendingMarker();
      }
   }

   public void showInfoWindow() {
      if (this.marker != null)
         this.marker.showInfoWindow();
   }

   public Marker getMarker() {
      return this.marker;
   }
}
