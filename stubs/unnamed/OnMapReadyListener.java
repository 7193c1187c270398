// Stand-in for android-maps-extensions' OnMapReadyCallback (see ExtendedMap).
package unnamed;

public interface OnMapReadyListener {
    void onMapReady(ExtendedMap map);
}
