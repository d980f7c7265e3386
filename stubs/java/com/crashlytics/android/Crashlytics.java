// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics). The crash-report service is
// not served here; this kit is only named in the log when Fabric starts it.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
