// Stand-in for FusedLocationProviderClient (com.google.android.gms:play-services-location), which
// needs Google Play services, which no machine here has. The app only declares a field of this
// type (FragmentMyHome) and never calls it, so the class has no members.
package com.google.android.gms.location;

public class FusedLocationProviderClient {
}
