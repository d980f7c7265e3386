// Stand-in for OneSignal's OSNotificationOpenResult (com.onesignal:OneSignal). The real SDK needs
// OneSignal's servers and Google Play services (FCM) to receive pushes, neither of which is here.
package com.onesignal;

/** An opened push and what was done with it, as handed to OneSignal.NotificationOpenedHandler. */
public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;

    OSNotificationOpenResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }
}
