// Stand-in for OneSignal's OSNotification (com.onesignal:OneSignal). The real SDK needs
// OneSignal's servers and Google Play services (FCM) to receive pushes, neither of which is here.
package com.onesignal;

/** A received push, as handed to OneSignal.NotificationReceivedHandler. */
public class OSNotification {
    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
