// Stand-in for Google Maps' MapView (com.google.android.gms:play-services-maps). The real view
// draws through Google Play services, which no machine here has, and never calls onMapReady
// without them; this one draws the markers on a plain background and calls onMapReady itself.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * A view showing one GoogleMap in a Web Mercator projection around the camera target (256 dp for
 * the whole world at zoom 0). getMapAsync callbacks run on the main thread. A tap calls the
 * map-click listener, a long press the map-long-click listener, or, on a draggable marker, starts
 * a drag that follows the finger. The lifecycle calls the host makes change nothing here, except
 * that onDestroy drops callbacks not yet delivered.
 */
public class MapView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final GoogleMap map;
    private final GestureDetector gestureDetector;
    private Marker draggedMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pinPaint.setColor(Color.RED);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        map = new GoogleMap(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Here a tap anywhere, even on a marker, goes to the map-click listener; the real
                // map sends a tap on a marker to the marker instead of the map.
                map.performMapClick(fromScreen(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = draggableMarkerAt(e.getX(), e.getY());
                if (marker != null) {
                    draggedMarker = marker;
                    map.startMarkerDrag(marker);
                } else {
                    map.performMapLongClick(fromScreen(e.getX(), e.getY()));
                }
            }
        });
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * This lifecycle call and the others below do nothing in this stub, unlike the real MapView,
     * which needs them forwarded from the host before it loads and shows the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    /**
     * Drawing uses only the camera target and zoom and ignores tilt and bearing, which the real
     * map applies.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 228, 216));
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) continue;
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = iconOf(marker);
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() * marker.getAnchorU(), p[1] - icon.getHeight() * marker.getAnchorV(), null);
            } else {
                canvas.drawCircle(p[0], p[1], 8 * density, pinPaint);
            }
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), p[0], p[1] + textPaint.getTextSize(), textPaint);
            }
        }
    }

    /**
     * Touches here only tap, long-press or drag a draggable marker; unlike the real map, this stub
     * has no panning or pinch zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedMarker != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                map.moveMarkerDrag(draggedMarker, fromScreen(event.getX(), event.getY()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                Marker marker = draggedMarker;
                draggedMarker = null;
                map.endMarkerDrag(marker);
            }
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private Bitmap iconOf(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
    }

    /** The newest draggable marker whose icon (or pin) is under x, y. */
    private Marker draggableMarkerAt(float x, float y) {
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isDraggable() || marker.getPosition() == null) continue;
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = iconOf(marker);
            float w = icon != null ? icon.getWidth() : 48 * density;
            float h = icon != null ? icon.getHeight() : 48 * density;
            float left = p[0] - w * (icon != null ? marker.getAnchorU() : 0.5f);
            float top = p[1] - h * (icon != null ? marker.getAnchorV() : 0.5f);
            if (x >= left && x <= left + w && y >= top && y <= top + h) return marker;
        }
        return null;
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private double[] mercator(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        double size = worldSize();
        return new double[]{(point.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private float[] toScreen(LatLng point) {
        double[] centre = mercator(map.getCameraPosition().target);
        double[] p = mercator(point);
        return new float[]{(float) (p[0] - centre[0] + getWidth() / 2.0), (float) (p[1] - centre[1] + getHeight() / 2.0)};
    }

    private LatLng fromScreen(float x, float y) {
        double[] centre = mercator(map.getCameraPosition().target);
        double size = worldSize();
        double mx = centre[0] + x - getWidth() / 2.0;
        double my = centre[1] + y - getHeight() / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / size))));
        return new LatLng(latitude, mx / size * 360 - 180);
    }
}
