/*
 * Renders a map picture without a map widget: polygon, circle, polyline and marker option objects
 * from the Maps API sit in one list kept sorted by z-index and are drawn over a black background.
 * addPolygons sets the latitude/longitude bounds, and the larger side of those bounds (boundsSpan)
 * is scaled to the view's smaller dimension minus padding. projectLatLng turns coordinates into
 * pixels using those bounds and the scale computed in onSizeChanged. onDraw rotates and
 * horizontally stretches the canvas using the state from setBearing, then shifts it so the
 * projected bounds center sits at the view center.
 */
package org.melriria.game.views;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.melriria.game.R;

import unnamed.MarkerIconFactory;
import unnamed.UnitUtils;

/**
 * A simple view that draws polygons, circles, polylines and markers projected from their coordinates.
 */
public final class LockMapView extends View {

	/**
	 * Shared stateless helper that setBearing uses to turn a bearing into the canvas rotation and
	 * stretch.
	 */
	public static final BearingHelper BEARING_HELPER = new BearingHelper();

	/**
	 * Drawing order is list order, kept ascending by z-index after every add, so higher z-index
	 * overlays paint last and land on top.
	 */
	public final ArrayList<AbstractSafeParcelable> overlays = new ArrayList<>();
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 100 dp in pixels, subtracted from both width and height when scale is computed.
	 */
	public final int padding;

	/**
	 * Zero-size bounds in use before any polygons are added and again after reset.
	 */
	public final LatLngBounds emptyBounds = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
	public final Path path = new Path();

	public int width, height;
	/**
	 * Projection origin is its south-west corner, and boundsSpan is its larger side in degrees;
	 * boundsSpan must be nonzero for projected values to be finite.
	 */
	public LatLngBounds bounds;
	public double boundsSpan;
	public final PointF viewCenter = new PointF(0, 0);
	/**
	 * Reused output buffer for projectLatLng in the drawing methods, so no point is allocated per
	 * coordinate.
	 */
	public final PointF scratchPoint = new PointF(0, 0);
	public final PointF mapCenter = new PointF(0, 0);
	/**
	 * Pixels per boundsSpan, taken from the view size; it stays 0 until the first onSizeChanged,
	 * which collapses every projected point onto the origin.
	 */
	public int scale;
	public final Rect srcRect = new Rect();
	public final Rect dstRect = new Rect();
	public final MarkerIconFactory markerIconFactory;
	/**
	 * Canvas rotation in degrees and horizontal stretch factor, both set by setBearing; reset
	 * restores them to 0 and 1.
	 */
	public float bearing;
	public float bearingScale;


	public LockMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		padding = (int)UnitUtils.dipToPx(getResources(), 100f);

		markerIconFactory = new MarkerIconFactory(context);
		markerIconFactory.setTextAppearance(context, R.style.MarkerDistanceApperance);
		markerIconFactory.setBackground(ContextCompat.getDrawable(context, R.drawable.marker_background));
		markerIconFactory.setRotation(90);
		markerIconFactory.setOffset(-90);

		bounds = emptyBounds;

		bearingScale = 1;
	}

	public LockMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public LockMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockMapView(Context context) {
		this(context, null);
	}

	/**
	 * True once onSizeChanged has received a positive width and height.
	 */
	public boolean hasSize() {
		return width > 0 && height > 0;
	}

	public void addCircle(CircleOptions circleOptions) {
		addOverlay(circleOptions);
	}

	public void addMarker(MarkerOptions markerOptions) {
		addOverlay(markerOptions);
	}

	public void addOverlay(AbstractSafeParcelable overlay) {
		overlays.add(overlay);
		// The list is re-sorted on every add; Collections.sort is stable, so overlays with equal
		// z-index keep their insertion order.
		Collections.sort(overlays, new ZIndexComparator());

		invalidate();
	}

	public void addPolygons(ArrayList<PolygonOptions> polygons) {
		addPolygons(polygons, null);
	}

	/**
	 * Explicit bounds win; otherwise the bounds enclose every polygon vertex. Apart from reset,
	 * only this method changes bounds, boundsSpan and mapCenter, so overlays added through
	 * addOverlay are projected against whatever frame is current.
	 */
	public void addPolygons(ArrayList<PolygonOptions> polygons, LatLngBounds bounds) {
		overlays.addAll(polygons);
		Collections.sort(overlays, new ZIndexComparator());

		if (bounds != null) {
			this.bounds = bounds;
		} else {

			final LatLngBounds.Builder builder = LatLngBounds.builder();
			for (final PolygonOptions p : polygons) {
				for (LatLng pp : p.getPoints()) {
					builder.include(pp);
				}
			}
			this.bounds = builder.build();
		}
		// Example: south-west (10, 20) and north-east (12, 21) give max(2, 1) = 2 degrees.
		boundsSpan = Math.max(this.bounds.northeast.latitude - this.bounds.southwest.latitude, this.bounds.northeast.longitude - this.bounds.southwest.longitude);
		// Uses the current scale; if the view has no size yet, onSizeChanged projects the center
		// again.
		projectLatLng(this.bounds.getCenter(), mapCenter);

		invalidate();
	}

	public void addPolyline(PolylineOptions polylineOptions) {
		addOverlay(polylineOptions);
	}

	/**
	 * Returns the shared path field, so the next call overwrites the result and it must be drawn
	 * first. The first point starts the outline, and close() joins the last point back to it.
	 */
	public Path buildPolygonPath(List<LatLng> points) {
		path.reset();
		int ii = 0;
		for (final LatLng point : points) {
			projectLatLng(point, scratchPoint);
			if (ii == 0) {
				path.moveTo(scratchPoint.x, scratchPoint.y);
			} else {
				path.lineTo(scratchPoint.x, scratchPoint.y);
			}
			ii++;
		}
		path.close();
		return path;
	}

	public void clearAndRedraw() {
		reset();
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		if (canvas == null) {
			return;
		}
		// Integer division happens before the conversion to float, so odd sizes lose the half
		// pixel.
		float hw = width / 2;
		float hh = height / 2;

		canvas.drawColor(Color.BLACK);
		// Rotation and stretch pivot on the view center and apply to everything drawn afterwards,
		// including the translation below.
		canvas.rotate(bearing, hw, hh);

		canvas.scale(bearingScale, 1, hw, hh);

		super.onDraw(canvas);

		// Moves the projected bounds center onto the view center. For example, mapCenter (250,
		// 125) and viewCenter (540, 960) give dx = 290 and dy = 835.
		final float dx = -(mapCenter.x - viewCenter.x);
		final float dy = -(mapCenter.y - viewCenter.y);

		canvas.save();
		canvas.translate(dx, dy);
		// Iterates over an array copy of the list rather than the live list; overlay types other
		// than the four handled here are skipped.
		for (Object obj : overlays.toArray(new AbstractSafeParcelable[]{})) {
			if (obj instanceof PolygonOptions) {
				drawPolygon(canvas, (PolygonOptions)obj);
			} else if (obj instanceof CircleOptions) {
				drawCircle(canvas, (CircleOptions)obj);
			} else if (obj instanceof PolylineOptions) {
				drawPolyline(canvas, (PolylineOptions)obj);
			} else if (obj instanceof MarkerOptions) {
				drawMarker(canvas, (MarkerOptions)obj);
			}
		}
		canvas.restore();
	}

	public void drawMarker(Canvas canvas, MarkerOptions marker) {
		projectLatLng(marker.getPosition(), scratchPoint);
		// A new icon bitmap is built from the title each time the marker is drawn.
		Bitmap bitmap = markerIconFactory.createBitmap(marker.getTitle());

		// Anchor fractions place the bitmap around the projected point. With anchor (0.5, 1), a
		// 40x60 bitmap at (100, 200) gets left 80, top 140, right 120 and bottom 200.
		int left = (int)(scratchPoint.x - bitmap.getWidth() * marker.getAnchorU());
		int top = (int)(scratchPoint.y - bitmap.getHeight() * marker.getAnchorV());
		int right = (int)(scratchPoint.x + bitmap.getWidth() * (1 - marker.getAnchorU()));
		int bottom = (int)(scratchPoint.y + bitmap.getHeight() * (1 - marker.getAnchorV()));
		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		dstRect.set(left, top, right, bottom);

		canvas.save();
		// Undoes the canvas bearing rotation around the marker point; the horizontal stretch stays
		// applied.
		canvas.rotate(-bearing, scratchPoint.x, scratchPoint.y);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		canvas.restore();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		width = w;
		height = h;

		viewCenter.set(w / 2, h / 2);
		// Example: a 1080x1920 view with 300 px padding gives min(780, 1620) = 780.
		scale = Math.min(w - padding, h - padding);
		// The bounds center is projected again here because its pixel position depends on scale.
		projectLatLng(bounds.getCenter(), mapCenter);
	}

	public void setBearing(float bearing) {
		// Both values are computed from the raw bearing argument.
		this.bearing = BEARING_HELPER.computeRotation(bearing);
		this.bearingScale = BEARING_HELPER.zoomForAngle(bearing);
		invalidate();
	}

	public void drawPolyline(Canvas canvas, PolylineOptions line) {
		paint.setColor(line.getColor());

		// Four floats per segment, x0 y0 x1 y1, one segment between each pair of consecutive points.
		final int count = line.getPoints().size();
		float[] coords = new float[Math.max(0, count - 1) * 4];
		int ii = 0;
		for (LatLng latLng : line.getPoints()) {
			projectLatLng(latLng, scratchPoint);
			// Each inner point ends one segment and starts the next. With 3 points the array holds
			// 8 floats: point 0 fills 0-1, point 1 fills 2-3 and 4-5, and point 2 fills 6-7. Fewer
			// than 2 points give an empty array, so nothing is drawn.
			if (ii > 0) {
				coords[ii * 4 - 2] = scratchPoint.x;
				coords[ii * 4 - 1] = scratchPoint.y;
			}
			if (ii < count - 1) {
				coords[ii * 4] = scratchPoint.x;
				coords[ii * 4 + 1] = scratchPoint.y;
			}
			ii++;
		}
		// drawLines reads each 4 floats as a separate segment: points 0-1, 1-2 and so on.
		canvas.drawLines(coords, paint);
	}

	public void drawPolygon(Canvas canvas, PolygonOptions polygon) {
		// The paint keeps FILL_AND_STROKE, so the area is filled and its edge is stroked in the
		// fill color.
		Path polygonPath = buildPolygonPath(polygon.getPoints());
		paint.setColor(polygon.getFillColor());
		canvas.drawPath(polygonPath, paint);
	}

	/**
	 * Clears overlays and bearing state but leaves the size-derived scale and viewCenter alone; it
	 * does not invalidate, which clearAndRedraw does.
	 */
	public void reset() {
		overlays.clear();
		bounds = emptyBounds;
		bearing = 0;
		boundsSpan = 0;
		bearingScale = 1;
		mapCenter.set(0, 0);
	}

	public void drawCircle(Canvas canvas, CircleOptions circle) {
		paint.setColor(circle.getFillColor());
		// A missing center falls back to (0, 0). The radius is used as given in canvas pixels and
		// is not projected.
		projectLatLng(circle.getCenter() != null ? circle.getCenter() : new LatLng(0, 0), scratchPoint);
		canvas.drawCircle(scratchPoint.x, scratchPoint.y, (float)circle.getRadius(), paint);
	}

	// Maps a coordinate to view space, relative to the south-west corner of the bounds
	public void projectLatLng(LatLng latLng, PointF dest) {
		// Latitude goes to x and longitude to y. Example: bounds starting at (10, 20) with span 2
		// and scale 500 map (11, 20.5) to x = 1 * 500 / 2 = 250 and y = 0.5 * 500 / 2 = 125.
		dest.set(
				(float)((latLng.latitude - bounds.southwest.latitude) * scale / boundsSpan),
				(float)((latLng.longitude - bounds.southwest.longitude) * scale / boundsSpan)
		);
	}

	public void removeNonPolygons() {
		// Removes every overlay for which NonPolygonFilter returns true, which leaves the polygons
		// and the current bounds in place.
		kotlin.collections.CollectionsKt.removeAll(overlays, NonPolygonFilter.INSTANCE);
		invalidate();
	}

	/**
	 * Maps a bearing in degrees to the view's canvas rotation and horizontal stretch.
	 */
	public static final class BearingHelper {

		public final float computeRotation(float bearing) {
			float correction;

			// Adds 260 or 280 depending on the quadrant, or 270 outside [-180, 180]; shared
			// boundaries such as -90 and 0 take the earlier branch. Example: bearing 45 gives -45
			// + 260 = 215, and bearing 100 gives -100 + 280 = 180.
			if (bearing >= -180 && bearing <= -90) {
				correction = 260;
			} else if (bearing >= -90 && bearing <= 0) {
				correction = 280;
			} else if (bearing >= 0 && bearing <= 90) {
				correction = 260;
			} else if (bearing >= 90 && bearing <= 180) {
				correction = 280;
			} else {
				correction = 270;
			}
			return -bearing + correction;
		}

		public float zoomForAngle(float angleD) {
			float angle = -angleD + 270;

			// Horizontal stretch factor derived from the angle's distance to the axes
			float scale;

			// Each branch gives the angle's distance, in [0, 90], to 90 or 270, so the result lies
			// in [1, 2]. Bearing 90 gives angle 180 and distance 90, so 2 * 90 / 90 = 2. Bearing 0
			// gives angle 270 and distance 0, which clamps to 1. Angles outside [0, 360] use 1,
			// which also clamps to 1.
			if (0 <= angle && angle <= 90) {
				scale = 90 - angle;
			} else if (90 <= angle && angle <= 180) {
				scale = Math.abs(180 - angle - 90);
			} else if (180 <= angle && angle <= 270) {
				scale = 270 - angle;
			} else if (270 <= angle && angle <= 360) {
				scale = Math.abs(360 - angle - 90);
			} else {
				scale = 1;
			}
			float correction;
			scale *= 2;
			scale /= 90.0f;
			// To ensure we have the correction factor no less than 1.0
			correction = scale < 1 ? 1 : scale;
			return correction;
		}

	}

	/**
	 * Orders overlays ascending by z-index; any type other than the four option classes counts as
	 * 0.
	 */
	public static final class ZIndexComparator implements Comparator<AbstractSafeParcelable> {

		public float zIndexOf(AbstractSafeParcelable overlay) {

			float result = 0;
			if (overlay instanceof PolygonOptions) {
				result = ((PolygonOptions)overlay).getZIndex();
			} else if (overlay instanceof CircleOptions) {
				result = ((CircleOptions)overlay).getZIndex();
			} else if (overlay instanceof PolylineOptions) {
				result = ((PolylineOptions)overlay).getZIndex();
			} else if (overlay instanceof MarkerOptions) {
				result = ((MarkerOptions)overlay).getZIndex();
			}
			return result;
		}

		/**
		 * Collections.sort is stable with this comparator, so ties keep the order in which
		 * overlays were added.
		 */
		@Override
		public int compare(AbstractSafeParcelable obj1, AbstractSafeParcelable obj2) {
			// Compares the z-indices as floats, so fractional differences keep their order.
			return Float.compare(zIndexOf(obj1), zIndexOf(obj2));
		}
	}

}
