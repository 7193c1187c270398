/*
 * Single-method callback that hands a GolfMapController to its implementer through onResult.
 */
package unnamed;

public interface OnGolfMapReadyCallback {
	void onResult(GolfMapController controller);
}
