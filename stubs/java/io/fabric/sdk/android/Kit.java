// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric). Fabric is an analytics service that
// is not served here; its stand-in kits only log.
package io.fabric.sdk.android;

import android.content.Context;

/** One part of Fabric (e.g. Crashlytics), started by Fabric.with. */
public abstract class Kit {
    protected abstract void onInit(Context context);
}
