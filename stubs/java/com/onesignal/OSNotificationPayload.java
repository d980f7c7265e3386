// Stand-in for OneSignal's OSNotificationPayload (com.onesignal:OneSignal). The real SDK needs
// OneSignal's servers and Google Play services (FCM) to receive pushes, neither of which is here.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of one push, read from its JSON payload:
 * {"collapseId": "...", "additionalData": {...}}; every key may be
 * missing. rawPayload is the JSON text as it came.
 */
public class OSNotificationPayload {
    public String collapseId;
    public JSONObject additionalData;
    public String rawPayload;

    OSNotificationPayload(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        collapseId = object.optString("collapseId", null);
        additionalData = object.optJSONObject("additionalData");
        rawPayload = json;
    }
}
