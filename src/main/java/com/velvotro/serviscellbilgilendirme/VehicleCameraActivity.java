/*
 * Streams a vehicle's camera in a WebView for as long as the allowed watching time lasts. onCreate
 * reads serverId, vehicleId and endTime from the intent, checks the network and then posts an
 * encrypted request for the vehicle's camera; result 0 with camera type 1 loads the stream page,
 * and every other outcome ends in a dialog, a toast or finish. After the first page load a timer
 * compares the clock with endTime and finishes the activity once it has passed. onPause cancels
 * that timer and onResume restarts it, while a notification broadcast or the back button closes
 * the screen.
 */
package com.velvotro.serviscellbilgilendirme;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Camera;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.CameraInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleCameraActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static, so one timer reference is shared by every instance; it is written from the UI thread
     * and from the timer's own thread, which is why readers copy it to a local first.
     */
    private static Timer timerBusLocation = null;

    WebView webview_vehicle_camera;
    LinearLayout linearLayoutMapBackButton;

    int vehicleId, serverId;
    String endTime;

    /**
     * Set when the first watch timer starts and never cleared, so onResume knows to restart the
     * timer that onPause cancelled.
     */
    boolean isTimerWorking = false;
    ServiceDialog serviceDialog = new ServiceDialog();

    NotificationBroadcastreceiver notificationBroadcastreceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_camera);

        webview_vehicle_camera = (WebView) findViewById(R.id.webview_vehicle_camera);
        linearLayoutMapBackButton = (LinearLayout) findViewById(R.id.linearLayoutMapBackButton);
        linearLayoutMapBackButton.setOnClickListener(this);
        serviceDialog.Create(VehicleCameraActivity.this);

        processIntent(getIntent());

        //Answers Log
        Answers.getInstance().logCustom(new CustomEvent("Vehicle Camera - ANDROID"));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvotro.notification");
        notificationBroadcastreceiver = new NotificationBroadcastreceiver();
        // Unregistered in onDestroy; any broadcast with this action finishes the activity.
        registerReceiver(notificationBroadcastreceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationBroadcastreceiver != null) {
            unregisterReceiver(notificationBroadcastreceiver);
        }
        Log.d("ServisCell Bilgi", "onDestroy");
        if (webview_vehicle_camera != null) {
            webview_vehicle_camera.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linearLayoutMapBackButton) {
            finish();
        }
    }

    /**
     * Without an intent or extras nothing is requested and the WebView stays empty. Missing keys
     * read as 0 or null, and endTime must later be in "HH:mm" form when the timer parses it.
     */
    private void processIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        this.serverId = extras.getInt("serverId");
        this.vehicleId = extras.getInt("vehicleId");
        this.endTime = extras.getString("endTime");

        getCameraIdFromServer();
    }

    /**
     * Asks CheckNetwork for connectivity first; when none is reported a network dialog is shown
     * whose event retries the same request.
     */
    private void getCameraIdFromServer() {
        final UserInformation userInformation = Helper.getUserInformationPojo(getApplicationContext());
        IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if (isAvailable) {
                    GetCameraIdService(userInformation, vehicleId);
                } else {
                    NetworkDialog networkDialog = new NetworkDialog(VehicleCameraActivity.this);
                    networkDialog.show();
                    networkDialog.setCustomEventListener(new networkListener() {
                        @Override
                        public void onEvent() {
                            GetCameraIdService(userInformation, vehicleId);
                        }
                    });
                }
            }
        };
        CheckNetwork checkNetwork = new CheckNetwork();
        checkNetwork.send(isNetworkAvailableListener);
    }

    /**
     * The parameter vehicleId shadows the field, while serverId comes from the field. The
     * credentials and both ids go into one JSON object, which is encrypted with the key from
     * Helper and sent as a single string. An unsuccessful response or a nonzero result id shows
     * the no-camera dialog, a missing camera finishes silently, and result id 0 loads the stream.
     * A transport failure shows an internet error and leaves the activity open.
     */
    public void GetCameraIdService(final UserInformation userInformation, int vehicleId) {
        serviceDialog.start();
        IApiService apiService = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();

        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());

        map.put("VehicleId", vehicleId);
        map.put("ServerId", serverId);

        JSONObject jobject = new JSONObject(map);
        String requestJson = jobject.toString();
        String encryptedRequestJson = Helper.encrypt(Helper.getKeyForAndroidAES(getApplicationContext()), requestJson);
        Call<RJData> call = apiService.getCameraByVehicleId(encryptedRequestJson);
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // Stopped before any branch, so the loading dialog never outlives the response.
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    Camera camera = response.body().getCameraClass();

                    if(camera == null) {
                        finish();
                        return;
                    }

                    if (camera.getResultId().intValue() == 0) {
                        setWebView(camera);
                    } else {
                        noCameraDialog();
                    }
                } else {
                    noCameraDialog();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Helper.showInternetError(findViewById(android.R.id.content), getApplicationContext());
            }
        });
    }

    /**
     * However the dialog closes, by its button or otherwise, the dismiss listener finishes the
     * activity. If building or showing the dialog throws, a short toast appears instead and the
     * activity stays open.
     */
    private void noCameraDialog() {
        try {
            final Dialog noCameraDialog = new Dialog(this);
            noCameraDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
            // requestFeature has to come before setContentView; once content is set the window
            // rejects it and the catch below takes over.
            noCameraDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            noCameraDialog.setContentView(R.layout.nocameradialog);
            noCameraDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Button button = (Button) noCameraDialog.findViewById(R.id.buttonNetwork);
            final ImageView icon = (ImageView) noCameraDialog.findViewById(R.id.icon);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noCameraDialog.dismiss();
                }
            });

            noCameraDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            noCameraDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    icon.setImageResource(R.drawable.no_camera);

                }
            });

            noCameraDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_camera_found_in_activity), Toast.LENGTH_SHORT).show();
        }
    }

    private void setWebView(Camera camera) {
        CameraInfo cameraInfoPojo = camera.getCameraInfo();
        if (cameraInfoPojo == null) {
            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        int cameraTypeId = cameraInfoPojo.getCameraTypeId();
        String cameraIp = cameraInfoPojo.getCameraIp();
        int cameraId = cameraInfoPojo.getCameraIpId();

        if (cameraTypeId == 1) {

            Helper.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.loading));

            final String cameraURL = "http://" + cameraIp + "/popup/driving/streaming2/" + cameraId;
            Log.d("ServisCell Bilgi", "cameraURL=" + cameraURL);

            webview_vehicle_camera.getSettings().setJavaScriptEnabled(true);
            webview_vehicle_camera.clearCache(true);
            webview_vehicle_camera.loadUrl(cameraURL);

            webview_vehicle_camera.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Helper.dismissProgressDialog();

                    // onPageFinished can run several times for one stream; the flag keeps later
                    // calls from starting another timer.
                    if (isTimerWorking) {
                        return;
                    }
                    startTimerForIsTimeSuitable();
                }
            });

        } else {
            startNoCameraFoundDialog();
        }
    }

    /**
     * Only the cancel button here closes both the dialog and the activity. The width is six
     * sevenths of the screen: for example, 1080 px gives 1080 * 6 / 7 = 925 after integer
     * division.
     */
    private void startNoCameraFoundDialog() {
        final Dialog dialog = new Dialog(VehicleCameraActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_camera_not_available);
        dialog.setTitle("");


        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();

        int width = getResources().getDisplayMetrics().widthPixels;
        // Applied after show so the size takes effect on the window that is already showing.
        dialog.getWindow().setLayout(width * (6) / (7), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The first check runs after 1 s and then every 10 s on the Timer's background thread. Once
     * the end time has passed, the task cancels its timer, posts the end toast to the UI thread
     * and finishes the activity. Each call creates a new Timer and overwrites the field, and an
     * earlier timer is cancelled only through that field, as onPause does.
     */
    private void startTimerForIsTimeSuitable() {
        isTimerWorking = true;
        timerBusLocation = new java.util.Timer();
        timerBusLocation.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        boolean isTimeSuitable = isTimeSuitableForWatch();
                        if (!isTimeSuitable) {
                            // onPause may clear the field meanwhile, so it is read once.
                            Timer timer = timerBusLocation;
                            if (timer != null) {
                                timer.cancel();
                            }
                            timerBusLocation = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VehicleCameraActivity.this, getString(R.string.end_of_watching_bus), Toast.LENGTH_SHORT).show();
                                }
                            });
                            finish();
                        }
                    }
                }, 1000, 10000); //10 Saniye
    }

    /**
     * Builds the end moment on today's date from endTime in "HH:mm" form, keeping the current
     * seconds and milliseconds. Example: with endTime "17:30", at 17:29:45 the end is 17:30:45, so
     * watching is still allowed; at 17:31:00 it is not. An endTime without a colon, or with
     * non-numeric parts, throws.
     */
    private boolean isTimeSuitableForWatch() {
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();

        String[] endTimeSplit = endTime.split(":");
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeSplit[0]));
        endCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeSplit[1]));

        boolean isSuitable = (currentTimeInMillis <= endCalendar.getTimeInMillis());
        return isSuitable;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only while the activity is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cancelled while paused; isTimerWorking stays true, so onResume starts a fresh timer
        // whose first check comes 1 s later.
        Timer timer = timerBusLocation;
        if (timer != null) {
            timer.cancel();
            timerBusLocation = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isTimerWorking) {
            startTimerForIsTimeSuitable();
        }
    }

    public class NotificationBroadcastreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
