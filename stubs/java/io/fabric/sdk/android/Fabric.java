// Stand-in for Fabric (io.fabric.sdk.android:fabric). Fabric is an analytics service that is not
// served here; this stand-in starts the kits it is given, and they only log (android.util.Log).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getName() + " for " + context.getPackageName());
            kit.onInit(context.getApplicationContext());
        }
        initialized = true;
    }

    /** True once Fabric.with has run. */
    public static boolean isInitialized() {
        return initialized;
    }
}
