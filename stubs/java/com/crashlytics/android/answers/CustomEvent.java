// Stand-in for Answers' CustomEvent (com.crashlytics.sdk.android:answers). The analytics service
// is not served here; events only go to the log.
package com.crashlytics.android.answers;

/** A named analytics event, sent with Answers.logCustom. */
public class CustomEvent {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent{name=" + eventName + "}";
    }
}
