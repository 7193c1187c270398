package unnamed;

/**
 * Single-method callback, so a lambda taking the controller can implement it.
 */
public interface ResultListener3 {
	void onResult(GolfMapController controller);
}
