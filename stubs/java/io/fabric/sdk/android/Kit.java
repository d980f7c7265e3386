// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric). Fabric is an analytics service that
// is not served here; its stand-in kits only log.
package io.fabric.sdk.android;

/** One part of Fabric (e.g. Crashlytics), started by Fabric.with. */
public abstract class Kit {
}
