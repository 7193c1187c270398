// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// the view that shows a GoogleMap. It draws a plain background by map type, then the map's areas,
// lines, circles, ground images and markers by z-index; a tap goes to the marker under it or to the
// map's click listener, a drag pans the camera when scroll gestures are on.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, new GoogleMapOptions());
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = new GoogleMap(this, new GoogleMapOptions());
        setWillNotDraw(false);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this, options == null ? new GoogleMapOptions() : options);
        setWillNotDraw(false);
    }

    /**
     * These lifecycle calls do nothing in this stub. The real view needs them forwarded, and its
     * onSaveInstanceState keeps the camera, which is not kept here.
     */
    public void onCreate(Bundle savedInstanceState) { }
    public void onStart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onDestroy() { }
    public void onLowMemory() { }
    public void onSaveInstanceState(Bundle outState) { }

    /** Hands the map over on the main thread, as the real view does once the map is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    void whenLaidOut(Runnable action) {
        if (isLaidOut() && getWidth() > 0) {
            handler.post(action);
        } else {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(android.view.View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    removeOnLayoutChangeListener(this);
                    handler.post(action);
                }
            });
        }
    }

    /** Like the real map's surface, it takes all the room its parent gives, even as wrap_content. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        setMeasuredDimension(MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? getMeasuredWidth() : MeasureSpec.getSize(widthSpec),
                MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? getMeasuredHeight() : MeasureSpec.getSize(heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMap(canvas);
    }

    private static float zIndexOf(Object item) {
        if (item instanceof Marker) return ((Marker) item).getZIndex();
        if (item instanceof Polyline) return ((Polyline) item).getZIndex();
        if (item instanceof Polygon) return ((Polygon) item).getZIndex();
        if (item instanceof Circle) return ((Circle) item).getZIndex();
        if (item instanceof GroundOverlay) return ((GroundOverlay) item).options.getZIndex();
        return 0f;
    }

    private List<Object> itemsByZ() {
        List<Object> sorted = new ArrayList<>(map.items);
        // Markers always lie above shapes, as on the real map.
        sorted.sort((a, b) -> {
            int ma = a instanceof Marker ? 1 : 0, mb = b instanceof Marker ? 1 : 0;
            return ma != mb ? ma - mb : Float.compare(zIndexOf(a), zIndexOf(b));
        });
        return sorted;
    }

    void drawMap(Canvas canvas) {
        int type = map.getMapType();
        // No map tiles are drawn: one flat fill serves MAP_TYPE_NONE, another MAP_TYPE_NORMAL and
        // a third every other type. The real map draws tiles for every type but MAP_TYPE_NONE.
        canvas.drawColor(type == GoogleMap.MAP_TYPE_NONE ? 0xffe0e0e0 : type == GoogleMap.MAP_TYPE_NORMAL ? 0xfff2efe9 : 0xff3d6b35);
        Projection projection = map.getProjection();
        // Tile overlays stay in the map's items but are never drawn here, unlike on the real map.
        for (Object item : itemsByZ()) {
            paint.setPathEffect(null);
            paint.setAlpha(255);
            if (item instanceof Polygon && ((Polygon) item).isVisible()) {
                Polygon p = (Polygon) item;
                Path path = path(projection, p.getPoints(), true);
                fillAndStroke(canvas, path, p.getFillColor(), p.getStrokeColor(), p.getStrokeWidth());
            } else if (item instanceof Polyline && ((Polyline) item).isVisible()) {
                Polyline l = (Polyline) item;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(l.getColor());
                paint.setStrokeWidth(l.getWidth());
                List<PatternItem> pattern = l.getPattern();
                if (pattern != null && pattern.size() > 1) {
                    // Items count by position only, whatever their type: even places are drawn and
                    // odd places left blank, each at least 1 px long, where the real map draws by
                    // type. An odd count gains a trailing 1 px gap, so lengths 30, 10, 5 give 30,
                    // 10, 5, 1.
                    float[] intervals = new float[pattern.size() % 2 == 0 ? pattern.size() : pattern.size() + 1];
                    for (int i = 0; i < pattern.size(); i++) intervals[i] = Math.max(1f, pattern.get(i).length);
                    if (intervals[intervals.length - 1] == 0f) intervals[intervals.length - 1] = 1f;
                    paint.setPathEffect(new DashPathEffect(intervals, 0));
                }
                canvas.drawPath(path(projection, l.getPoints(), false), paint);
            } else if (item instanceof Circle && ((Circle) item).isVisible() && ((Circle) item).getCenter() != null) {
                Circle c = (Circle) item;
                Point centre = projection.toScreenLocation(c.getCenter());
                float radius = (float) (c.getRadius() / projection.metersPerPixel(c.getCenter().latitude));
                Path path = new Path();
                path.addCircle(centre.x, centre.y, radius, Path.Direction.CW);
                fillAndStroke(canvas, path, c.getFillColor(), c.getStrokeColor(), c.getStrokeWidth());
            } else if (item instanceof GroundOverlay && ((GroundOverlay) item).isVisible()) {
                drawGroundOverlay(canvas, projection, (GroundOverlay) item);
            } else if (item instanceof Marker && ((Marker) item).isVisible() && ((Marker) item).getPosition() != null) {
                Marker m = (Marker) item;
                RectF r = markerRect(projection, m);
                Bitmap icon = iconOf(m.getIcon());
                paint.setAlpha((int) (255 * m.getAlpha()));
                if (icon != null) {
                    canvas.save();
                    // The icon turns about its own centre here, while the real marker turns about
                    // its anchor.
                    canvas.rotate(m.getRotation(), r.centerX(), r.centerY());
                    canvas.drawBitmap(icon, null, r, paint);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xffd32f2f);
                    // Without a usable icon this stub draws a 24 dp dot, where the real map shows
                    // its default pin.
                    canvas.drawOval(r, paint);
                }
            }
        }
    }

    private void fillAndStroke(Canvas canvas, Path path, int fill, int stroke, float strokeWidth) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawPath(path, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(stroke);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }
    }

    private void drawGroundOverlay(Canvas canvas, Projection projection, GroundOverlay overlay) {
        Bitmap image = iconOf(overlay.getImage());
        if (image == null) return;
        RectF r;
        if (overlay.options.getBounds() != null) {
            Point sw = projection.toScreenLocation(overlay.options.getBounds().southwest);
            Point ne = projection.toScreenLocation(overlay.options.getBounds().northeast);
            r = new RectF(Math.min(sw.x, ne.x), Math.min(sw.y, ne.y), Math.max(sw.x, ne.x), Math.max(sw.y, ne.y));
        } else if (overlay.getPosition() != null) {
            Point p = projection.toScreenLocation(overlay.getPosition());
            float w = (float) (overlay.options.getWidth() / projection.metersPerPixel(overlay.getPosition().latitude));
            float h = overlay.options.getHeight() > 0
                    ? (float) (overlay.options.getHeight() / projection.metersPerPixel(overlay.getPosition().latitude))
                    : w * image.getHeight() / Math.max(1, image.getWidth());
            r = new RectF(p.x - w * overlay.options.getAnchorU(), p.y - h * overlay.options.getAnchorV(), 0, 0);
            r.right = r.left + w;
            r.bottom = r.top + h;
        } else {
            return;
        }
        paint.setAlpha((int) (255 * (1f - overlay.options.getTransparency())));
        canvas.save();
        canvas.rotate(overlay.options.getBearing() - map.getCameraPosition().bearing, r.centerX(), r.centerY());
        canvas.drawBitmap(image, null, r, paint);
        canvas.restore();
    }

    private static Bitmap iconOf(BitmapDescriptor descriptor) {
        return descriptor == null || descriptor.bitmap == null || descriptor.bitmap.isRecycled() ? null : descriptor.bitmap;
    }

    private RectF markerRect(Projection projection, Marker m) {
        Point p = projection.toScreenLocation(m.getPosition());
        Bitmap icon = iconOf(m.getIcon());
        float w = icon != null ? icon.getWidth() : 24 * map.density();
        float h = icon != null ? icon.getHeight() : 24 * map.density();
        float left = p.x - w * m.getAnchorU(), top = p.y - h * m.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Object> items = itemsByZ();
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof Marker && ((Marker) item).isVisible() && ((Marker) item).getPosition() != null
                    && markerRect(projection, (Marker) item).contains(x, y)) {
                return (Marker) item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float slop = 8 * map.density();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger panning is handled, with no pinch or double-tap zoom, rotation,
                // tilt, long click or marker drag, all of which the real view supports. The
                // long-click and marker-drag listeners are not called from this view.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) dragging = true;
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    Projection projection = map.getProjection();
                    Point centre = projection.toScreenLocation(map.getCameraPosition().target);
                    LatLng target = projection.fromScreenLocation(new Point(
                            Math.round(centre.x - (event.getX() - lastX)), Math.round(centre.y - (event.getY() - lastY))));
                    map.setCamera(new CameraPosition.Builder(map.getCameraPosition()).target(target).build());
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Marker marker = markerAt(event.getX(), event.getY());
                    boolean handled = marker != null && map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
                    // When the click listener does not consume the tap, only the info window
                    // opens. The real map also moves the camera onto the marker.
                    if (marker != null && !handled) marker.showInfoWindow();
                    if (marker == null && map.mapClickListener != null) {
                        map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(
                                new Point(Math.round(event.getX()), Math.round(event.getY()))));
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
