// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal). The real SDK needs OneSignal's
// servers and Google Play services (FCM), neither of which is here. This one keeps what init()
// set up and takes pushes from the device side: handleNotificationReceived / handleNotificationOpened.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

public class OneSignal {
    private static final String TAG = "OneSignal";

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
     * A push with this JSON payload arrives: the received handler gets it, on the calling thread.
     * Before init() the push is dropped.
     */
    public static void handleNotificationReceived(String jsonPayload) throws JSONException {
        Builder settings = initialized;
        if (settings == null) {
            Log.w(TAG, "push before init, dropped: " + jsonPayload);
            return;
        }
        OSNotification notification = new OSNotification(new OSNotificationPayload(jsonPayload));
        if (settings.receivedHandler != null) {
            settings.receivedHandler.notificationReceived(notification);
        }
    }

    /**
     * The user opens the push with this JSON payload: a tap on it (actionId null, type Opened) or
     * on its button actionId (type ActionTaken). The opened handler gets it, on the calling thread.
     * Before init() nothing happens.
     */
    public static void handleNotificationOpened(String jsonPayload, String actionId) throws JSONException {
        Builder settings = initialized;
        if (settings == null) {
            Log.w(TAG, "open before init, dropped: " + jsonPayload);
            return;
        }
        OSNotification notification = new OSNotification(new OSNotificationPayload(jsonPayload));
        OSNotificationAction action = actionId == null
                ? new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)
                : new OSNotificationAction(OSNotificationAction.ActionType.ActionTaken, actionId);
        if (settings.openedHandler != null) {
            settings.openedHandler.notificationOpened(new OSNotificationOpenResult(notification, action));
        }
    }
}
