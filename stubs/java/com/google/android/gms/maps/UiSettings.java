// Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps). The real
// library draws through Google Play services, which no machine here has.
package com.google.android.gms.maps;

/** The on-map controls a screen turns on or off; the stand-in map draws none of them. */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
