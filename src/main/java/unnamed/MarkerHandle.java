/*
 * Abstraction of a map marker exposing position, title, attached data, drag and visibility state,
 * and child points. Action.AnimationType names the kinds of marker update.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface MarkerHandle
{
  static interface Action {
    public static enum AnimationType {
      ANIMATE_POSITION, DRAG_START, REMOVE, SET_POSITION;
    }
  }
  
  void clear();
  
  Object getData();
  
  List<MarkerHandle> getPoints();
  
  LatLng getPosition();
  
  String getTitle();
  
  boolean isDraggable();
  
  boolean isVisible();
}
