// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal). The real SDK needs OneSignal's
// servers and Google Play services (FCM), neither of which is here. This one keeps what init()
// set up and takes pushes from the device side: handleNotificationReceived / handleNotificationOpened.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import org.json.JSONException;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static final String CHANNEL_ID = "onesignal_default";

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** The settings of the last init(); null before it. */
    private static Builder initialized;
    private static int lastNotificationId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption displayOption;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;
        private boolean autoPromptLocation;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.receivedHandler = handler;
            return this;
        }

        public Builder autoPromptLocation(boolean autoPrompt) {
            this.autoPromptLocation = autoPrompt;
            return this;
        }

        public void init() {
            initialized = this;
            Log.i(TAG, "init for " + context.getPackageName() + ", in-focus display " + displayOption
                    + ", location prompt " + autoPromptLocation);
        }
    }

    // ---- device side: what the push service does when a push arrives or the user opens it ----

    /**
     * A push with this JSON payload arrives: with in-focus display Notification it is shown in the
     * status bar (the same collapseId replaces the earlier one), then the received handler gets it,
     * on the calling thread. Before init() the push is dropped.
     */
    public static void handleNotificationReceived(String jsonPayload) throws JSONException {
        Builder settings = initialized;
        if (settings == null) {
            Log.w(TAG, "push before init, dropped: " + jsonPayload);
            return;
        }
        OSNotification notification = new OSNotification(new OSNotificationPayload(jsonPayload));
        if (settings.displayOption == OSInFocusDisplayOption.Notification) {
            show(settings.context, notification.payload);
        }
        if (settings.receivedHandler != null) {
            settings.receivedHandler.notificationReceived(notification);
        }
    }

    /**
     * The user opens the push with this JSON payload: a tap on it (actionId null, type Opened) or
     * on its button actionId (type ActionTaken). The shown notification goes away and the opened
     * handler gets it, on the calling thread. Before init() nothing happens.
     */
    public static void handleNotificationOpened(String jsonPayload, String actionId) throws JSONException {
        Builder settings = initialized;
        if (settings == null) {
            Log.w(TAG, "open before init, dropped: " + jsonPayload);
            return;
        }
        OSNotification notification = new OSNotification(new OSNotificationPayload(jsonPayload));
        if (notification.payload.collapseId != null) {
            NotificationManagerCompat.from(settings.context).cancel(notification.payload.collapseId.hashCode());
        }
        OSNotificationAction action = actionId == null
                ? new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)
                : new OSNotificationAction(OSNotificationAction.ActionType.ActionTaken, actionId);
        if (settings.openedHandler != null) {
            settings.openedHandler.notificationOpened(new OSNotificationOpenResult(notification, action));
        }
    }

    private static void show(Context context, OSNotificationPayload payload) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true);
        int id = payload.collapseId != null ? payload.collapseId.hashCode() : ++lastNotificationId;
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
