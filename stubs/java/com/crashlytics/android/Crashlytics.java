// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics). The crash-report service is
// not served here; this kit only writes uncaught crashes to the log (android.util.Log).
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static boolean handlerInstalled;

    /**
     * Puts a handler before the default uncaught-exception handler (once per process): it logs the
     * crash, then hands it on unchanged.
     */
    @Override
    protected void onInit(final Context context) {
        if (handlerInstalled) return;
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("Crashlytics", "crash in " + context.getPackageName() + " on thread " + thread.getName(), throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }
}
