// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps). The real map
// draws through Google Play services, which no machine here has, and the real library never calls
// onMapReady without them; this one keeps the map's state so the screens' own logic runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map a MapView or SupportMapFragment hands to onMapReady: its markers, camera, listeners and
 * settings. Every change makes the view redraw through onChange.
 * <p>
 * Device side (what the user's touches do, also callable from tests): performMapClick,
 * performMapLongClick and dragMarker call the listeners the way a tap, a long press and a marker
 * drag do; getMarkers lists the markers on the map.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final Runnable onChange;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        onChange.run();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        onChange.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /** Indoor maps and the my-location layer are not drawn here. */
    public void setIndoorEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    // ---- device side ----

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /** A long press on the map at point (not on a draggable marker). */
    public void performMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(point);
    }

    /** The user drags a draggable marker of this map to point: drag start, move, drag end. */
    public void dragMarker(Marker marker, LatLng point) {
        if (!markers.contains(marker) || !marker.isDraggable()) return;
        startMarkerDrag(marker);
        moveMarkerDrag(marker, point);
        endMarkerDrag(marker);
    }

    void startMarkerDrag(Marker marker) {
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragStart(marker);
    }

    void moveMarkerDrag(Marker marker, LatLng point) {
        marker.setPosition(point);
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDrag(marker);
    }

    void endMarkerDrag(Marker marker) {
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragEnd(marker);
    }
}
