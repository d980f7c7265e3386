// Stand-in for Answers (com.crashlytics.sdk.android:answers). The analytics service is not served
// here; events only go to the log (android.util.Log).
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /** Logs the event; before Fabric.with it is dropped, with a warning. */
    public void logCustom(CustomEvent event) {
        if (!Fabric.isInitialized()) {
            Log.w("Answers", "Fabric not initialized, event dropped: " + event);
            return;
        }
        Log.i("Answers", "logCustom " + event);
    }
}
