// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps). The
// real library draws through Google Play services, which no machine here has.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
