/*
 * Shows the bus-route screen for one student, whose data arrives as JSON in the "student" intent
 * extra. On every resume it checks the network, asks the route-list web service for that student,
 * and keeps the routes active today in two fields, one for morning and one for evening. Click
 * handling reads those fields. It opens a date list, a live map or a vehicle camera, or it shows a
 * dialog when no route exists or the time window is closed. Tapping the photo starts a separate
 * flow: the chosen student is stored, the image picker returns a file, and the file is uploaded or
 * the server copy is removed, after which the picture is reloaded.
 */
package com.velvotro.serviscellbilgilendirme;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RouteListInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.ServiceBus;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick method serves the four route buttons, both frames and the student image, switching
 * on the view id.
 */
public class StudentBusRouteActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in initiatePicker during onCreate; the permission, activity-result and save-state
     * callbacks below all dereference it, so it must exist before any of them run.
     */
    public ImageFileSelector imageFileSelector;
    /**
     * Create must run before start or stop are used; each web call starts it and stops it in both
     * its success and failure callbacks.
     */
    ServiceDialog serviceDialog = new ServiceDialog();
    /**
     * Holds the last response that had a result id of 0, as set in BusListService.
     */
    ServiceBus serviceBus;
    StudentDetailInfo studentDetailInfo;
    Button morningStudent;
    Button morningNotification;
    Button eveningStudent;
    Button eveningNotification;
    FrameLayout fallowFrame;
    FrameLayout watchFrame;
    TextView studentName;
    TextView schoolName;
    TextView driverName;
    ImageView studentImage;
    /**
     * These two stay null until setRouteListInfo finds a route active on today's weekday; every
     * click branch treats null as "no service bus" and shows that dialog instead of opening a
     * screen.
     */
    RouteListInfo routeListInfoMor = null;
    RouteListInfo routeListInfoEve = null;
    /**
     * Set when the image is tapped, before the photo dialog opens; the delete flow and the upload
     * filename both read it later, so those flows depend on that tap having happened first.
     */
    StudentDetailInfo selectedStudentForPhoto = null;
    /**
     * Written in the picker callback and read again inside the network callback, which may run
     * after the user confirms the retry dialog.
     */
    private File selectedPhotoFile;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    NotificationBroadcastreceiver notificationBroadcastreceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_bus_route);


        Gson gson = new Gson();
        // The caller must supply this extra; without it Gson yields no object and the toolbar
        // title call further down fails.
        String studentDetailInfoString = getIntent().getStringExtra("student");
        studentDetailInfo = gson.fromJson(studentDetailInfoString, StudentDetailInfo.class);


        // Prepares the progress dialog before any web call can start it.
        serviceDialog.Create(StudentBusRouteActivity.this);
        morningStudent = (Button) findViewById(R.id.morningStudent);
        morningNotification = (Button) findViewById(R.id.morningNotification);
        eveningStudent = (Button) findViewById(R.id.eveningStudent);
        eveningNotification = (Button) findViewById(R.id.eveningNotification);
        fallowFrame = (FrameLayout) findViewById(R.id.fallowFrame);
        watchFrame = (FrameLayout) findViewById(R.id.watchFrame);
        studentName = (TextView) findViewById(R.id.studentName);
        schoolName = (TextView) findViewById(R.id.schoolName);
        driverName = (TextView) findViewById(R.id.driverName);
        studentImage = (ImageView) findViewById(R.id.studentImage);

        // For any move type other than 1, both "student" buttons get the "will not go for today"
        // label instead of their layout text.
        if (Helper.getMoveTypeId(StudentBusRouteActivity.this) != 1) {
            morningStudent.setText(getResources().getString(R.string.will_not_go_for_today));
            eveningStudent.setText(getResources().getString(R.string.will_not_go_for_today));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(studentDetailInfo.getStudentName());
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.list_background));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        getSupportActionBar().setIcon(null);


        morningStudent.setOnClickListener(this);
        morningNotification.setOnClickListener(this);
        eveningStudent.setOnClickListener(this);
        eveningNotification.setOnClickListener(this);
        fallowFrame.setOnClickListener(this);
        watchFrame.setOnClickListener(this);

        schoolName.setText(studentDetailInfo.getSchoolName());

        // With memory and disk caching switched off, Glide fetches the picture from the server on
        // every load, so a newly uploaded or deleted photo is not masked by a cached copy; when
        // the load fails, the add-person drawable appears.
        String picturePath = Helper.getPictureImageName(studentDetailInfo);
        String url = "http://images.app-host.example/" + picturePath;
        Glide.with(getApplicationContext()).load(url).skipMemoryCache(true).error(R.drawable.person_add).diskCacheStrategy(DiskCacheStrategy.NONE).into(studentImage);
        studentImage.setOnClickListener(this);

        // The picker must be built here because the lifecycle overrides assume it already exists.
        initiatePicker();

        // Any broadcast with this action closes the screen through the inner receiver below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvotro.notification");
        notificationBroadcastreceiver = new NotificationBroadcastreceiver();
        registerReceiver(notificationBroadcastreceiver, intentFilter);
    }

    public class NotificationBroadcastreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen on every matching broadcast, without reading the intent's
            // contents.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards the unregister call, which needs a receiver that was registered.
        if (notificationBroadcastreceiver != null) {
            unregisterReceiver(notificationBroadcastreceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the route list is fetched again each time the user comes back
        // to this screen.
        IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if (isAvailable) {
                    BusListService();
                } else {
                    // When there is no network, the dialog's event listener retries the same
                    // request, letting the user try again without leaving the screen.
                    NetworkDialog networkDialog = new NetworkDialog(StudentBusRouteActivity.this);
                    networkDialog.show();
                    networkDialog.setCustomEventListener(new networkListener() {
                        @Override
                        public void onEvent() {
                            BusListService();
                        }
                    });

                }
            }
        };
        CheckNetwork checkNetwork = new CheckNetwork();
        checkNetwork.send(isNetworkAvailableListener);


    }


    /**
     * Sends the phone, password and URL-encoded student name, along with a day count of 7, as an
     * encrypted JSON string. A result id of 0 fills the driver label and the route fields; any
     * other id, a non-2xx response or a transport failure closes the screen.
     */
    public void BusListService() {
        serviceDialog.start();
        UserInformation userInformationPojo = Helper.getUserInformationPojo(getApplicationContext());

        // This local string hides the studentName TextView field, which is why the Snackbar below
        // names the field through StudentBusRouteActivity.this.
        String studentName = "";
        try {
            studentName = URLEncoder.encode(studentDetailInfo.getStudentName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding is not available, the name is sent without encoding.
            studentName = studentDetailInfo.getStudentName();
        }

        Map<String, String> params = new HashMap<>();
        params.put("Phone", userInformationPojo.getPhoneNumber());
        params.put("Password", userInformationPojo.getPassword());
        params.put("name", studentName);
        params.put("DayCount", "7");

        // The parameter map becomes a JSON object string, which is encrypted with the key from
        // Helper before it is passed as the single request argument.
        RetroClient.getApiServiceServisAracim().routelist(Helper.encrypt(Helper.getKeyForAndroidAES(getApplicationContext()), new JSONObject(params).toString())).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // The progress dialog is stopped first so that it is gone on every path, including
                // the paths that finish the activity.
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    serviceBus = response.body().getServiceBusClass();
                    // Route fields are only set on this path, so after a non-zero result the click
                    // branches still see null, or whatever a previous resume left there.
                    if (serviceBus.getResultId() == 0) {
                        driverName.setText(getString(R.string.driver) + " " + serviceBus.getServiceBusResult().getDriverName());
                        setRouteListInfo(serviceBus);
                    } else {
                        // The server's message is shown on the screen that is about to close
                        // through finish.
                        Snackbar.make(StudentBusRouteActivity.this.studentName, serviceBus.getResultMessage(), Snackbar.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The four route buttons differ only in two booleans: isMorning picks which route is
            // sent, and isGoState picks the student button (true) over the notification button
            // (false).
            case R.id.morningStudent:
                if (routeListInfoMor != null) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(getApplicationContext(), StudentDateListActivity.class);
                    // The student and the chosen route travel as JSON strings, so the target
                    // screen must read them back with the same classes.
                    intent.putExtra("student", gson.toJson(studentDetailInfo));
                    intent.putExtra("routeList", gson.toJson(routeListInfoMor));
                    intent.putExtra("isMorning", true);
                    intent.putExtra("isGoState", true);
                    startActivity(intent);
                } else {
                    showNoServiceBusAvailableDialog();
                }
                break;
            case R.id.morningNotification:
                if (routeListInfoMor != null) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(getApplicationContext(), StudentDateListActivity.class);
                    intent.putExtra("student", gson.toJson(studentDetailInfo));
                    intent.putExtra("routeList", gson.toJson(routeListInfoMor));
                    intent.putExtra("isMorning", true);
                    intent.putExtra("isGoState", false);
                    startActivity(intent);
                } else {
                    showNoServiceBusAvailableDialog();
                }
                break;
            case R.id.eveningStudent:
                if (routeListInfoEve != null) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(getApplicationContext(), StudentDateListActivity.class);
                    intent.putExtra("student", gson.toJson(studentDetailInfo));
                    intent.putExtra("routeList", gson.toJson(routeListInfoEve));
                    intent.putExtra("isMorning", false);
                    intent.putExtra("isGoState", true);
                    startActivity(intent);
                } else {
                    showNoServiceBusAvailableDialog();
                }
                break;
            case R.id.eveningNotification:
                if (routeListInfoEve != null) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(getApplicationContext(), StudentDateListActivity.class);
                    intent.putExtra("student", gson.toJson(studentDetailInfo));
                    intent.putExtra("routeList", gson.toJson(routeListInfoEve));
                    intent.putExtra("isMorning", false);
                    intent.putExtra("isGoState", false);
                    startActivity(intent);
                } else {
                    showNoServiceBusAvailableDialog();
                }
                break;
            case R.id.fallowFrame:
                // In test mode the morning route can be followed at any time
                boolean isTestEnabled = Helper.isTestEnabled(getApplicationContext());
                // The branch follows the clock and not which routes exist. At 14:00 with only a
                // morning route, isMorning is false and routeListInfoEve is null, so the
                // no-service dialog appears.
                if(this.isMorning()  && routeListInfoMor != null){
                    if(isTestEnabled) {
                        startMapActivity(routeListInfoMor.getVehicleId(),studentDetailInfo.getRecordId(), routeListInfoMor.getEndTime(),routeListInfoMor.getRouteID(), routeListInfoMor.getPointDetailID(), routeListInfoMor.getRoutePointID());
                    }
                    else {

                        if (isTimeSuitable(routeListInfoMor)) {
                            startMapActivity(routeListInfoMor.getVehicleId(),studentDetailInfo.getRecordId(), routeListInfoMor.getEndTime(),routeListInfoMor.getRouteID(), routeListInfoMor.getPointDetailID(), routeListInfoMor.getRoutePointID());
                        } else {
                            showNotOnTimeDialog(routeListInfoMor,true);
                        }
                    }
                }else if(!isMorning() && routeListInfoEve != null){
                    if (isTimeSuitable(routeListInfoEve)) {
                        startMapActivity(routeListInfoEve.getVehicleId(),studentDetailInfo.getRecordId(), routeListInfoEve.getEndTime(),routeListInfoEve.getRouteID(), routeListInfoEve.getPointDetailID(), routeListInfoEve.getRoutePointID());
                    } else {
                        showNotOnTimeDialog(routeListInfoEve,true);
                    }
                }else{
                    showNoServiceBusAvailableDialog();
                }
                break;
            case R.id.watchFrame:


                // Watching the camera requires both the time window and a match between this day
                // id and today's weekday; a failure of either condition shows the "watch" version
                // of the not-on-time dialog.
                int dayId = getDayId(0);
                if(isMorning()  && routeListInfoMor != null){
                    if (isTimeSuitable(routeListInfoMor) && isToday(dayId)) {
                        startVehicleCameraActivity(routeListInfoMor.getVehicleId(),routeListInfoMor.getEndTime(),studentDetailInfo.getServerId());
                    } else {
                        showNotOnTimeDialog(routeListInfoMor,false);
                    }
                }else if(!isMorning() && routeListInfoEve != null){
                    if (isTimeSuitable(routeListInfoEve) && isToday(dayId)) {
                        startVehicleCameraActivity(routeListInfoEve.getVehicleId(),routeListInfoEve.getEndTime(),studentDetailInfo.getServerId());
                    } else {
                        showNotOnTimeDialog(routeListInfoEve,false);
                    }
                }else{
                    showNoServiceBusAvailableDialog();
                }
                break;
            case R.id.studentImage:
                // The student is recorded before the dialog opens so that the upload filename and
                // the delete request refer to this student.
                selectedStudentForPhoto = studentDetailInfo;
                String title = getString(R.string.take_photo);
                final String take_photo = getString(R.string.camera);
                final String chose = getString(R.string.library);
                final String delete_photo = getString(R.string.delete_photo);
                final String cancel = getString(android.R.string.cancel);
                // The item chosen is recognised by comparing its text with these strings, so two
                // options with the same localized text would be handled by whichever check comes
                // first.
                final CharSequence[] items = {take_photo, chose, delete_photo, cancel};
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (items[which].equals(take_photo)) {
                            // From Android M onward, a camera shot goes through the runtime
                            // permission step; older versions take the photo at once with request
                            // code 1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                reqPermission();

                            } else {
                                imageFileSelector.takePhoto(StudentBusRouteActivity.this, 1);
                            }
                        } else if (items[which].equals(chose)) {
                            // Library selection uses request code 2, and its result comes back
                            // through onActivityResult to the selector.
                            imageFileSelector.selectImage(StudentBusRouteActivity.this, 2);
                        } else if (items[which].equals(cancel)) {
                            dialog.dismiss();
                        } else if (items[which].equals(delete_photo)) {
                            StudentBusRouteActivity.this.deletePhotoOperation();
                            dialog.dismiss();
                        }
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }

    /**
     * Walks every route and checks the weekday flag that matches today's id, from 0 for Monday to
     * 6 for Sunday. A route with today's flag set fills the morning or evening field according to
     * its isMorning value. When several routes match, the last one wins, and the fields are not
     * cleared first.
     */
    private void setRouteListInfo(ServiceBus serviceBus) {
        int dayId = getDayId(0);
        for (RouteListInfo routeListInfo : serviceBus.getRouteListInfo()) {
            boolean isMorning = routeListInfo.getIsMorning();
            // For example, on a Wednesday dayId is 2, so only getRouteStateWed decides whether
            // each route is kept.
            switch (dayId) {
                case 0:
                    if (routeListInfo.getRouteStateMon() && isMorning) {
                        routeListInfoMor = routeListInfo;
                    } else if (routeListInfo.getRouteStateMon() && !isMorning) {
                        routeListInfoEve = routeListInfo;
                    }
                    break;
                case 1:
                    if (routeListInfo.getRouteStateTue() && isMorning) {
                        routeListInfoMor = routeListInfo;
                    } else if (routeListInfo.getRouteStateTue() && !isMorning) {
                        routeListInfoEve = routeListInfo;
                    }
                    break;
                case 2:
                    if (routeListInfo.getRouteStateWed() && isMorning) {
                        routeListInfoMor = routeListInfo;
                    } else if (routeListInfo.getRouteStateWed() && !isMorning) {
                        routeListInfoEve = routeListInfo;
                    }
                    break;
                case 3:
                    if (routeListInfo.getRouteStateThu() && isMorning) {
                        routeListInfoMor = routeListInfo;
                    } else if (routeListInfo.getRouteStateThu() && !isMorning) {
                        routeListInfoEve = routeListInfo;
                    }
                    break;
                case 4:
                    if (routeListInfo.getRouteStateFri() && isMorning) {
                        routeListInfoMor = routeListInfo;
                    } else if (routeListInfo.getRouteStateFri() && !isMorning) {
                        routeListInfoEve = routeListInfo;
                    }
                    break;
                case 5:
                    if (routeListInfo.getRouteStateSat() && isMorning) {
                        routeListInfoMor = routeListInfo;
                    } else if (routeListInfo.getRouteStateSat() && !isMorning) {
                        routeListInfoEve = routeListInfo;
                    }
                    break;
                case 6:
                    if (routeListInfo.getRouteStateSun() && isMorning) {
                        routeListInfoMor = routeListInfo;
                    } else if (routeListInfo.getRouteStateSun() && !isMorning) {
                        routeListInfoEve = routeListInfo;
                    }
                    break;
            }

        }
    }


    /**
     * Builds a dialog without a title from a custom layout, showing a fixed message and one button
     * that dismisses it.
     */
    private void showNoServiceBusAvailableDialog() {
        String message = getString(R.string.no_service_bus_available);
        final Dialog dialog = new Dialog(StudentBusRouteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_no_service_bus_available);
        dialog.setTitle("");
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        textView.setText(message);
        final Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is applied after show and set to six sevenths of the screen. On a
        // 1080-pixel-wide display that is 6*1080/7 = 925 pixels, using integer division.
        int width = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout(6 * width / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the same Monday-based numbering as getDayId and returns true only when the given id
     * equals today's id.
     */
    private boolean isToday(int dayId) {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and Saturday as 7, so the default of 6 stands for Sunday,
        // and days 2 to 7 map to ids 0 to 5.
        int todayId = 6;
        if (dayOfWeek == 2) {
            todayId = 0;
        } else if (dayOfWeek == 3) {
            todayId = 1;
        } else if (dayOfWeek == 4) {
            todayId = 2;
        } else if (dayOfWeek == 5) {
            todayId = 3;
        } else if (dayOfWeek == 6) {
            todayId = 4;
        } else if (dayOfWeek == 7) {
            todayId = 5;
        }
        return dayId == todayId;
    }

    /**
     * The message defaults to the watch wording, and isFollow switches it to the follow wording.
     */
    private void showNotOnTimeDialog(RouteListInfo routeListInfo, boolean isFollow) {
        String message = getString(R.string.time_for_watch_not_suitable);
        if (isFollow) {
            message = getString(R.string.time_for_follow_not_suitable);
        }
        // The route's window is appended to the message as given, for example "07:00 - 08:30".
        String time = routeListInfo.getStartTime() + " - " + routeListInfo.getEndTime();
        message += " " + time;

        final Dialog dialog = new Dialog(StudentBusRouteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_not_on_time);
        dialog.setTitle("");
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        textView.setText(message);
        final Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        int width = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout(6 * width / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Builds today's start and end instants from "HH:mm" strings and tests whether now falls
     * between them, inclusive at both ends.
     */
    private boolean isTimeSuitable(RouteListInfo routeListInfo) {
        String st = routeListInfo.getStartTime();
        String et = routeListInfo.getEndTime();

        String startTime[] = getParsedTime(st);
        String endTime[] = getParsedTime(et);

        int startH = Integer.parseInt(startTime[0]);
        int startM = Integer.parseInt(startTime[1]);

        int endH = Integer.parseInt(endTime[0]);
        int endM = Integer.parseInt(endTime[1]);


        Calendar now = Calendar.getInstance();
        // Only the hour and minute are replaced, so seconds and milliseconds stay at the current
        // time's values; a window on one day cannot cross midnight in this check.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, startH);
        start.set(Calendar.MINUTE, startM);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, endH);
        end.set(Calendar.MINUTE, endM);


        long nowMilis = now.getTimeInMillis();
        long startMilis = start.getTimeInMillis();
        long endMilis = end.getTimeInMillis();

        // For a route from "07:00" to "08:30", a time of 07:45 returns true, while 08:31 or 06:59
        // returns false.
        return (nowMilis >= startMilis) && (nowMilis <= endMilis);

    }


    /**
     * Splits on the colon, so "07:30" becomes ["07", "30"]. A string with no colon gives one
     * element, and isTimeSuitable then fails when it reads index 1.
     */
    private String[] getParsedTime(String time) {
        return time.split(":");
    }


    private boolean isMorning() {

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
        String sTime = simpleDateFormat.format(date);
        // Formatting as HHmm turns the time into a four-digit number, so 09:05 becomes 905.
        int time = Integer.parseInt(sTime);


        // Times before noon count as morning, for example 1159 returns true and 1200 returns
        // false.
        return time < 1200;


    }


    /**
     * Passes the route's vehicle, point ids and end time, along with the student's record id, to
     * the map screen as extras.
     */
    private void startMapActivity( int vehicleId,  String  recordId,  String  endTime,  int  routeId,  int  pointDetailId,  int  routePointId) {



        Intent intent = new Intent(getApplicationContext(), FollowOnMapTempActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The server id is sent here as the String from the student object, but
        // startVehicleCameraActivity sends it as an int, so each target screen has to read it with
        // the matching type.
        intent.putExtra("serverId",studentDetailInfo.getServerId());
        intent.putExtra("vehicleId", vehicleId);
        intent.putExtra("recordId", recordId);
        intent.putExtra("endTime", endTime);
        intent.putExtra("routeId", routeId);
        intent.putExtra("pointDetailId", pointDetailId);
        intent.putExtra("routePointId", routePointId);
        startActivity(intent);
    }


    private void startVehicleCameraActivity( int vehicleId,String endTime, String serverId) {
        Intent intent = new Intent(getApplicationContext(), VehicleCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Integer.parseInt throws NumberFormatException if the server id is not a plain decimal
        // number.
        intent.putExtra("serverId", Integer.parseInt(serverId));
        intent.putExtra("vehicleId", vehicleId);
        intent.putExtra("endTime", endTime);
        startActivity(intent);
    }


    // Maps the day (today plus offset) to 0 = Monday ... 6 = Sunday
    private int getDayId(int offset) {
        // The offset is added in days before the weekday is read, so a Saturday call with offset 1
        // reads Sunday and returns 6.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int dayId = 6;
        if (day == 2) {
            //Pazartesi
            dayId = 0;
        } else if (day == 3) {
            //Salı
            dayId = 1;
        } else if (day == 4) {
            //Çarşamba
            dayId = 2;
        } else if (day == 5) {
            //Perşembe
            dayId = 3;
        } else if (day == 6) {
            //Cuma
            dayId = 4;
        } else if (day == 7) {
            //Cumartesi
            dayId = 5;
        }
        return dayId;
    }


    private void reqPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 543 is used here, and the outcome reaches the image selector
                // through onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 543);
            }
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            imageFileSelector.takePhoto(StudentBusRouteActivity.this, 1);
        } else {
            Snackbar.make(studentImage, getResources().getString(R.string.not_permission), Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The selector needs the permission result so it can continue any capture it started.
        imageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and library results (request codes 1 and 2) come back through this call, which
        // leads to the selector's onSuccess or onError callback.
        imageFileSelector.onActivityResult(getApplicationContext(), requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the selector keep its pending capture state if the activity is recreated during the
        // camera round trip.
        imageFileSelector.onSaveInstanceState(outState);
    }

    /**
     * Reads the credentials and the student chosen on the image tap, then waits for the network
     * check before sending the delete request.
     */
    private void deletePhotoOperation() {
        UserInformation userInformationPojo = Helper.getUserInformationPojo(getApplicationContext());
        final String phoneNumber = userInformationPojo.getPhoneNumber();
        final String password = userInformationPojo.getPassword();
        // The picture name loses every ".jpg" occurrence, so "abc.jpg" is sent as "abc".
        String filename = Helper.getPictureImageName(selectedStudentForPhoto).replace(".jpg", "");
        Log.d("ServisCell Bilgi", "deletePhotoOperation filename=" + filename);
        // A final copy is needed because the anonymous listener below captures it.
        final String finalFilename = filename;
        IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if (isAvailable) {
                    DeletePhotoService(phoneNumber, password, finalFilename);
                } else {
                    NetworkDialog networkDialog = new NetworkDialog(StudentBusRouteActivity.this);
                    networkDialog.show();
                    networkDialog.setCustomEventListener(new networkListener() {
                        @Override
                        public void onEvent() {
                            DeletePhotoService(phoneNumber, password, finalFilename);
                        }
                    });

                }
            }
        };
        CheckNetwork checkNetwork = new CheckNetwork();
        checkNetwork.send(isNetworkAvailableListener);
    }

    /**
     * Sends the phone number, password and filename as an encrypted JSON string, in the same way
     * as the route-list request.
     */
    public void DeletePhotoService(String phoneNumber, String password, String filename) {
        serviceDialog.start();

        Map<String, String> params = new HashMap<>();
        params.put("PhoneNumber", phoneNumber);
        params.put("Password", password);
        params.put("FileName", filename);

        RetroClient.getApiServiceServisAracim().imageRemove(Helper.encrypt(Helper.getKeyForAndroidAES(getApplicationContext()), new JSONObject(params).toString())).enqueue(new Callback<RJData>() {


            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // Every response, successful or not, reloads the picture without cache; if the
                // file is gone, the default person icon appears through the error drawable.
                serviceDialog.stop();

                String picturePath = Helper.getPictureImageName(studentDetailInfo);
                String url = "http://images.app-host.example/" + picturePath;
                Glide.with(getApplicationContext()).load(url).skipMemoryCache(true).error(R.drawable.default_person_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(studentImage);
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {

                // A transport failure only closes the progress dialog, and the current picture
                // stays in place.
                serviceDialog.stop();
            }
        });
    }


    /**
     * Uploads the file as a multipart part named "file" with an image/jpg content type, and sends
     * the name again as a plain-text part.
     */
    public void SendPhotoService(String filename, String filepath) {
        File file = new File(filepath);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", filename, RequestBody.create(MediaType.parse("image/jpg"), file));
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), filename);
        serviceDialog.start();
        RetroClient.getApiServiceUpload().uploadFile(body, name).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    // Only a body of exactly "1" counts as success and triggers the reload; any
                    // other body or a non-2xx status shows the failure message.
                    if (response.body().equals("1")) {
                        Snackbar.make(studentImage, getString(R.string.upload_photo_success), Snackbar.LENGTH_LONG).show();

                        String picturePath = Helper.getPictureImageName(studentDetailInfo);
                        String url = "http://images.app-host.example/" + picturePath;
                        Glide.with(getApplicationContext()).load(url).skipMemoryCache(true).error(R.drawable.default_person_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(studentImage);
                    } else {
                        Snackbar.make(studentImage, getString(R.string.upload_photo_unsuccess), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(studentImage, getString(R.string.upload_photo_unsuccess), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // A transport failure only stops the progress dialog and shows no message.
                serviceDialog.stop();
            }
        });
    }


    private void initiatePicker() {

        // Quality 100 asks the selector for full-quality output.
        imageFileSelector = new ImageFileSelector(getApplicationContext());
        imageFileSelector.setQuality(100);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The screen width is used for both dimensions, so the output size is requested as a
        // square of the screen width.
        imageFileSelector.setOutPutImageSize(width, width);
        imageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(final String file) {
                // An empty path shows the error toast, while a non-empty path starts the network
                // check followed by the upload.
                if (!TextUtils.isEmpty(file)) {
                    try {
                        // Saved in the field because the retry listener reads it later, not at
                        // this moment.
                        selectedPhotoFile = new File(file);

                        // The upload name is "S_" followed by the server id and the record id of
                        // the student chosen on the image tap, with no file extension.
                        final String filename = "S_" + selectedStudentForPhoto.getServerId() + "_" + selectedStudentForPhoto.getRecordId();
                        IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
                            @Override
                            public void isNetworkAvailable(boolean isAvailable) {
                                if (isAvailable) {
                                    SendPhotoService(filename, selectedPhotoFile.toString());
                                } else {
                                    NetworkDialog networkDialog = new NetworkDialog(StudentBusRouteActivity.this);
                                    networkDialog.show();
                                    networkDialog.setCustomEventListener(new networkListener() {
                                        @Override
                                        public void onEvent() {
                                            SendPhotoService(filename, selectedPhotoFile.toString());
                                        }
                                    });

                                }
                            }
                        };
                        CheckNetwork checkNetwork = new CheckNetwork();
                        checkNetwork.send(isNetworkAvailableListener);
                    } catch (Exception e) {
                        // Any exception while preparing the upload is printed and then dropped, so
                        // the user sees no message.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "select image file error", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(ErrorResult errorCode) {
                // Errors are ignored
                switch (errorCode) {
                    default:
                        break;
                }
            }
        });
    }


}
