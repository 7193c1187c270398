package unnamed;

/**
 * A point with an altitude value.
 */
public final class CurvePoint extends Point2 {
	/** The altitude of this point */
	public final float altitude;

	/**
	 * Construct a new CurvePoint from the given coordinates.
	 * @param x The x-coordinate.
	 * @param y The y-coordinate.
	 * @param altitude The altitude of the point.
	 */
	public CurvePoint(final float x, final float y, final float altitude) {
		super(x, y);
		this.altitude = altitude;
	}

	/**
	 * @param maxDistance The range in which this CurvePoint counts as being
	 * "near" the indicated x/y coordinates.
	 * @param y The y-coordinate.
	 * @param x The x-coordinate.
	 * @return <code>true</code> if the given coordinates are "near" this
	 * CurvePoint, <code>false</code> otherwise.
	 */
	public final boolean isNear(final float maxDistance, final float y, final float x) {
		// Find the amount of horizontal and vertical distance from the given coordinates to this CurvePoint
		final float dx = Math.abs(x - getX());
		final float dy = Math.abs(y - getY());

		// Too far away on either axis?
		if (!(dy <= maxDistance && dx <= maxDistance)) {
			// Each axis is tested on its own, so the accepted region is a square around the point,
			// not a circle.
			return false;
		}

		// Compare the given range with this CurvePoint's altitude
		final float altitudeDifference = Math.abs(maxDistance - altitude);
		return altitudeDifference <= 1.0f || altitudeDifference <= altitude;
	}

	/**
	 * Find the midpoint between this point and another CurvePoint.
	 * @param y The y-coordinate of the other point.
	 * @param x The x-coordinate of the other point.
	 * @param altitude The altitude of the other point.
	 * @return A new CurvePoint set halfway between this point and the indicated other point.
	 */
	public final CurvePoint midpoint(final float y, final float x, final float altitude) {
		// Find the midpoints along each axis
		final float midX = (getX() + x) / 2;
		// The arguments arrive as y before x. For example, (0,0,alt 2) and x=4, y=6, alt 4 give
		// (2,3,alt 3).
		final float midY = (getY() + y) / 2;
		final float midAlt = (this.altitude + altitude) / 2;

		return new CurvePoint(midX, midY, midAlt);
	}
}
