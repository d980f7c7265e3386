// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps). The
// real library draws through Google Play services, which no machine here has.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: either a drawable resource or a ready bitmap. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image to draw; a resource is decoded from the given resources. */
    public Bitmap getBitmap(Resources resources) {
        if (bitmap != null) return bitmap;
        return BitmapFactory.decodeResource(resources, resourceId);
    }
}
