/*
 * Shows a vehicle's live position in a WebView page built from the route and vehicle ids in the
 * launching intent, and closes itself when the watch window ends. On create it checks the network.
 * Only when the network is available, at once or after the retry dialog, does it read the extras
 * and load the map URL. The first finished page load starts a timer that compares the clock with
 * endTime every ten seconds; onPause cancels that timer and onResume restarts it. A broadcast with
 * the notification action, sent when a push arrives, also finishes the screen.
 */
package com.velvotro.serviscellbilgilendirme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FollowOnMapTempActivity extends FragmentActivity implements View.OnClickListener {
    WebView webview_map;
    TextView textViewBusLocationAddress;
    TextView textViewBusSpeed;
    TextView textViewLastObservationTime;
    LinearLayout linearLayoutMapBackButton;
    /**
     * Static, so it is shared by every instance of this activity; the timer thread, the expiry
     * branch and onPause all read and clear it.
     */
    private static Timer timerBusLocation;
    String recordId;
    int routeId;
    /**
     * Watch end as "HH:mm" text; isTimeSuitableForWatch splits it on ':' and parses both parts as
     * the hour and minute of today.
     */
    String endTime;
    int vehicleId;
    int pointDetailId;
    int routePointId;
    String serverId;
    /**
     * Set when the timer first starts and never cleared, so later page loads do not start a second
     * timer and onResume knows whether to restart it.
     */
    boolean isTimerWorking=false;
    NotificationBroadcastreceiver notificationBroadcastreceiver=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_on_map_temp);

        webview_map=(WebView)findViewById(R.id.webview_map);
        textViewBusLocationAddress=(TextView)findViewById(R.id.textViewBusLocationAddress);
        textViewBusSpeed=(TextView)findViewById(R.id.textViewBusSpeed);
        textViewLastObservationTime=(TextView)findViewById(R.id.textViewLastObservationTime);

        linearLayoutMapBackButton=(LinearLayout)findViewById(R.id.linearLayoutMapBackButton);
        linearLayoutMapBackButton.setOnClickListener(this);


        // Both branches run the same pair in the same order: processIntent must fill the id fields
        // before getFirstMaterials puts them into the request.
        IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if(isAvailable) {
                    processIntent(getIntent());
                    getFirstMaterials();

                }else{
                    NetworkDialog dialog = new NetworkDialog(FollowOnMapTempActivity.this);
                    dialog.show();

                    // Retries when the dialog reports its event, without checking the network
                    // again.
                    dialog.setCustomEventListener(new networkListener() {
                        @Override
                        public void onEvent() {
                            processIntent(getIntent());
                            getFirstMaterials();

                        }
                    });
                }
            }
        };
        CheckNetwork checkNetwork = new CheckNetwork();
        checkNetwork.send(isNetworkAvailableListener);
        Answers.getInstance().logCustom(new CustomEvent("Map - ANDROID"));

        // Receives the action that OneSignalReceiver broadcasts for each notification a logged-in
        // user receives, so an incoming push closes this map.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvotro.notification");
        notificationBroadcastreceiver=new NotificationBroadcastreceiver();
        registerReceiver(notificationBroadcastreceiver, filter);

    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    protected void onStop() {
        // Re-applies the stored or device language to the application context when the screen
        // leaves view.
        setLanguage();
        Log.d("ServisCell Bilgi", "Stop map");
        super.onStop();
    }

    /**
     * Uses the stored notification language. When none is stored, it first saves the device's
     * default language code so later calls find it, then applies the locale.
     */
    void setLanguage(){
        String language = Helper.getNotificationLanguage(FollowOnMapTempActivity.this.getApplicationContext());
        if(language==null){
            Locale deviceLanguage = Locale.getDefault();
            language = deviceLanguage.getLanguage();
            Helper.setNotificationLanguage(FollowOnMapTempActivity.this.getApplicationContext(),language);
        }
        Helper.setLocale(FollowOnMapTempActivity.this.getApplicationContext(),language);
    }


    @Override
    public void onClick(View view) {

        int id=view.getId();

        if(id==R.id.linearLayoutMapBackButton){
            finish();
        }

    }


    /**
     * With no intent or no extras the fields keep their defaults, null strings and zero ids; int
     * extras that are missing also read as 0.
     */
    private void processIntent(Intent intent) {

        if(intent==null){
            return;
        }

        Bundle bundle = intent.getExtras();

        if(bundle==null){
            return;
        }

        serverId = bundle.getString("serverId");
        vehicleId = bundle.getInt("vehicleId");
        recordId = bundle.getString("recordId");
        endTime = bundle.getString("endTime");
        routeId = bundle.getInt("routeId");
        pointDetailId = bundle.getInt("pointDetailId");
        routePointId = bundle.getInt("routePointId");
    }

    private void getFirstMaterials(){
        UserInformation userInformation = Helper.getUserInformationPojo(getApplicationContext());
        String phoneNumber = userInformation.getPhoneNumber();
        String password= userInformation.getPassword();

        // org.json drops a key whose value is null, so a missing recordId or serverId is left out
        // of the payload rather than sent as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RecordId",recordId);
            jsonObject.put("RouteId",routeId);
            jsonObject.put("RoutePointId",routePointId);

            jsonObject.put("PointDetailId",pointDetailId);
            jsonObject.put("ServerId",serverId);
            jsonObject.put("Phone",phoneNumber);

            jsonObject.put("Password",password);
            jsonObject.put("VehicleId",vehicleId);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Concatenation calls JSONObject.toString, giving compact JSON text.
        String jsonString = jsonObject + "";


        String mapKeyForAES = Helper.getKMapKeyForAndroidAES(FollowOnMapTempActivity.this.getApplicationContext());
        // The whole payload, phone and password included, is encrypted with the map key before it
        // goes into the URL.
        String json = Helper.encrypt(mapKeyForAES , jsonString );
        String baseURLString = Helper.getBaseURL(FollowOnMapTempActivity.this.getApplicationContext());

        String urlString = null;
        try {
            // URL-encodes the encrypted text so any reserved characters in it stay inside the
            // single mapInfo query value.
            urlString = baseURLString + "MobileMap/Index?mapInfo=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("ServisCell Bilgi","firstMaterialsURL="+urlString);
        webview_map.getSettings().setJavaScriptEnabled(true);
        webview_map.loadUrl(urlString);


        // Every finished page load reapplies the language, but only the first one starts the
        // expiry timer, guarded by isTimerWorking.
        webview_map.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLanguage();
                if(isTimerWorking){
                    return;
                }
                startTimerForIsTimeSuitable();
            }
        });


    }



    public class NotificationBroadcastreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter closes the map, whatever the intent contains.
            FollowOnMapTempActivity.this.finish();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Pairs with the registration in onCreate; the reference is null only if onCreate did not
        // reach that point.
        if(notificationBroadcastreceiver!=null) {
            unregisterReceiver(notificationBroadcastreceiver);
        }
        Log.d("ServisCell Bilgi", "onDestroy");

        if(webview_map!=null){
            // Releases the WebView's resources once the activity is gone.
            webview_map.destroy();
        }

    }

    /**
     * Marks the timer as started and replaces the shared static timer; the first check runs after
     * 1 second, then every 10 seconds.
     */
    private void startTimerForIsTimeSuitable(){

        isTimerWorking=true;
        timerBusLocation=new Timer();
        timerBusLocation.schedule(new TimerTask() {
            @Override
            public void run() {
                // When the watch window has passed, this stops the timer, clears the shared field,
                // shows the end-of-watch toast on the UI thread (a Toast needs a Looper thread)
                // and closes the screen.
                if(!isTimeSuitableForWatch()){
                    // onPause may clear the field meanwhile, so it is read once.
                    Timer timer = timerBusLocation;
                    if(timer != null){
                        timer.cancel();
                    }
                    timerBusLocation=null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FollowOnMapTempActivity.this,getString(R.string.end_of_watching_bus),Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }
            }
        },1000, 10000);
    }

    /**
     * Example: endTime "17:30" gives a calendar for today at 17:30, with seconds and milliseconds
     * taken from the current time, so the result is true through the minute 17:30 and false from
     * 17:31. Only today's date is used, so "00:15" checked at 23:50 returns false.
     */
    private boolean isTimeSuitableForWatch(){

        long now = Calendar.getInstance().getTimeInMillis();

        String[] end = endTime.split(":");
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
        endCalendar.set(Calendar.MINUTE, Integer.parseInt(end[1]));

        long endLong = endCalendar.getTimeInMillis();

        if(now<=endLong){
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the screen dim again while the map is not in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cancels the shared timer so no expiry check runs while paused; isTimerWorking stays true
        // so onResume can restart it.
        Timer timer = timerBusLocation;
        if(timer!=null){
            timer.cancel();
            timerBusLocation=null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while the map is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Restarts the check only after the first page load has started it; before that,
        // onPageFinished starts it.
        if(isTimerWorking){
            startTimerForIsTimeSuitable();
        }
    }

}
