package unnamed;

/** Told the new zoom once the map's camera stops at another zoom level. */
public interface CameraChangeListener {
    void onZoomChanged(float zoom);
}
