// Stand-in for Fabric (io.fabric.sdk.android:fabric). Fabric is an analytics service that is not
// served here; this stand-in only logs the kits it is given (android.util.Log).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getName() + " for " + context.getPackageName());
        }
    }
}
