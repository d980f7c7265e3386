// Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps). The real library
// draws through Google Play services, which no machine here has.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker. Its position can change (setPosition, or a
 * drag by the user); every change makes the map redraw through onChange.
 */
public final class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private LatLng position;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    /** The icon the map view draws, null for the plain pin. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public float getAnchorU() {
        return options.getAnchorU();
    }

    public float getAnchorV() {
        return options.getAnchorV();
    }
}
