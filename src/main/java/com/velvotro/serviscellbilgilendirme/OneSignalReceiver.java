/*
 * Sets up the app's services at process start and handles OneSignal push notifications. onCreate
 * sets the Retrofit root URL, starts Crashlytics and registers one handler object for both
 * received and opened notifications. For a logged-in user, a received notification is parsed from
 * its "data" object, reported to a callback URL and stored in the local database. A
 * "com.velvotro.notification" broadcast then announces it. Opening a notification starts
 * MainFragmentActivity unless the notifications fragment already has an instance.
 */
package com.velvotro.serviscellbilgilendirme;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentNotifications;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.NotificationData;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OneSignalReceiver extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex before onCreate runs so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the base URL before any service is built from RetroClient.
        new RetroClient().setRootUrl(Helper.getBaseURL(this));
        Fabric.with(this, new Crashlytics());
        NotificationHandler notificationHandler = new NotificationHandler();

        // Notifications that arrive while the app is in front still appear in the notification
        // shade, and the SDK is told not to ask for location by itself.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(notificationHandler)
                .setNotificationReceivedHandler(notificationHandler)
                .autoPromptLocation(false).init();
    }


    private class NotificationHandler implements OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler {
        private NotificationHandler() {
        }

        @Override
        public void notificationReceived(OSNotification notification) {
            boolean isUserLoggedIn = Helper.isUserLoggedIn(OneSignalReceiver.this.getApplicationContext());
            // Nothing is parsed, stored or broadcast for a signed-out user.
            if (!isUserLoggedIn) {
                return;
            }
            OneSignalReceiver.this.parseNotification(OneSignalReceiver.this.getApplicationContext(), notification.payload.additionalData);
            Log.i("ServisCell Bilgi", "notificationReceived");
            try {
                String message = notification.payload.rawPayload;
                String collapseKey = notification.payload.collapseId;
                Log.d("ServisCell Bilgi", "notificationReceived rawPayload=" + message);
                // Sent after parsing; FollowOnMapTempActivity listens for this action and closes
                // itself.
                Intent broadCastIntent = new Intent("com.velvotro.notification");
                OneSignalReceiver.this.sendBroadcast(broadCastIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType type = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("customkey", null);
                if (customKey != null) {
                    Log.i("ServisCell Bilgi", "customkey set with value: " + customKey);
                }
            }
            if (type == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("ServisCell Bilgi", "Button pressed with id: " + result.action.actionID);
            }
            // A null instance is taken to mean the notifications screen is not open, so
            // MainFragmentActivity is started with the notification flag set.
            if (FragmentNotifications.instance == null) {
                Intent intent = new Intent(OneSignalReceiver.this.getApplicationContext(), MainFragmentActivity.class);
                // NEW_TASK is needed because the start comes from the application context, not an
                // activity; REORDER_TO_FRONT brings an existing instance forward instead of
                // creating another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle = new Bundle();
                bundle.putBoolean("notification", true);
                intent.putExtras(bundle);
                OneSignalReceiver.this.startActivity(intent);
            }
        }
    }

    private void postCallBackToServerService(Context context, String collapseKey, String callbackUrl) {
        UserInformation userInformationPojo = Helper.getUserInformationPojo(context);
        String resultUrl = "http://www.notify-host.example/WebServices/Navigation/NotificationResult.aspx/";
        // A null or empty callback URL falls back to the default endpoint.
        if (callbackUrl!=null && !callbackUrl.equals("")) {
            resultUrl = callbackUrl;
        }
        IApiService apiService = new RetroClient().getApiServiceUrl(resultUrl);
        HashMap params = new HashMap();
        params.put("user_phone", userInformationPojo.getPhoneNumber());
        params.put("collapse_key", collapseKey);
        Calendar serverTime = Calendar.getInstance();
        // Current device time as day.month.year with 24-hour hours, minutes and seconds, sent as
        // the gt value.
        String serverTImeString = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(serverTime.getTime());
        params.put("gt", serverTImeString);
        // Sent asynchronously; both callbacks discard the outcome, so success and failure have the
        // same effect here.
        apiService.notificationResultToUrl(resultUrl, userInformationPojo.getPhoneNumber(), collapseKey, serverTImeString).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Boolean.valueOf(true);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Boolean.valueOf(true);
            }
        });
    }

    private void parseNotification(Context context, JSONObject data) {
        // notifications without additional data carry nothing to store
        if (data == null) {
            return;
        }
        try {
            // Throws JSONException when "data" is absent or not an object, which skips both the
            // callback and the database insert.
            JSONObject postData = data.getJSONObject("data");
            NotificationData notification = new Gson().fromJson(postData.toString(), NotificationData.class);
            // The callback is enqueued before the insert, so it goes out even when storing fails.
            postCallBackToServerService(getApplicationContext(), notification.getCollapseKey(), notification.getUrl());
            try {
                new DBManager(context).insertNewDataToNotifications(notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
