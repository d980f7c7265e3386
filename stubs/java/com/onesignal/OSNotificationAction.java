// Stand-in for OneSignal's OSNotificationAction (com.onesignal:OneSignal). The real SDK needs
// OneSignal's servers and Google Play services (FCM) to receive pushes, neither of which is here.
package com.onesignal;

/** What the user did with a push: opened it, or pressed its button actionID. */
public class OSNotificationAction {
    public enum ActionType {
        Opened,
        ActionTaken
    }

    public ActionType type;
    public String actionID;

    OSNotificationAction(ActionType type, String actionID) {
        this.type = type;
        this.actionID = actionID;
    }
}
