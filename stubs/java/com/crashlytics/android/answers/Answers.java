// Stand-in for Answers (com.crashlytics.sdk.android:answers). The analytics service is not served
// here; events only go to the log (android.util.Log).
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /** Logs the event. */
    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event);
    }
}
