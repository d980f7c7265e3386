/*
 * Lets the user mark one locally stored student as not riding the service bus in the morning or
 * the evening of a chosen day. On start it loads the students from the local database and
 * preselects the first one. It then checks connectivity and fetches that student's route list, and
 * the first successful fetch builds a row of tappable student tiles. Tapping a tile selects that
 * student, clears the held routes and fetches them again. The morning and evening buttons check
 * the picked date and the held route list, then post an encrypted status update, and a success
 * result closes the activity.
 */
package com.velvotro.serviscellbilgilendirme;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.florent37.singledateandtimepicker.widget.WheelDayPicker;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.RoundedImageView;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RouteListInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.ServiceBus;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class StudentNotGoDialogActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnNotGoMorning;
    Button btnNotGoEvening;
    WheelDayPicker notGoStudentDate;
    LinearLayout studentsContainer;
    /**
     * Starts as an empty list, so the size checks still work when the database read throws.
     */
    ArrayList<StudentDetailInfo> studentArrayList = new ArrayList<>();
    /**
     * Progress dialog started before each web call and stopped in both the response and the
     * failure callbacks.
     */
    ServiceDialog serviceDialog = new ServiceDialog();
    /**
     * Tiles built by setLayouts, kept so unselectAllViews can reset every background.
     */
    private ArrayList<View> studentViews = new ArrayList<>();
    /**
     * Student the morning and evening buttons act on; sendNotGoForSelectedStudent returns silently
     * while it is null.
     */
    StudentDetailInfo selectedStudent = null;

    /**
     * Route data for the selected student. It is null until a fetch succeeds, and again after each
     * tile tap until the new fetch succeeds, so the buttons do nothing in that gap.
     */
    ServiceBus serviceBus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_not_go_dialog);

        serviceDialog.Create(this);

        btnNotGoMorning = (Button) findViewById(R.id.dialogButtonNotGoMorning);
        btnNotGoEvening = (Button) findViewById(R.id.dialogButtonNotGoEvening);

        btnNotGoMorning.setOnClickListener(this);
        btnNotGoEvening.setOnClickListener(this);

        notGoStudentDate = (WheelDayPicker) findViewById(R.id.notGoStudentDate);
        notGoStudentDate.setDayFormatter(new SimpleDateFormat("dd.MM.yyyy EEEE"));

        studentsContainer = (LinearLayout) findViewById(R.id.studentsContainer);

        // If the read throws, the empty initial list stays, no fetch runs and no tiles are built,
        // but the window is still resized below.
        try {
            studentArrayList = new DBManager(getApplicationContext()).getAllStudents();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (studentArrayList.size() > 0) {
            try {
                final UserInformation userInformation = Helper.getUserInformationPojo(getApplicationContext());
                final StudentDetailInfo student = studentArrayList.get(0);
                // Passing no view only records the student and clears highlights, since no tiles
                // exist yet; setLayouts later highlights tile 0 to match this choice.
                setSelectedStudent(student, null);

                // Both branches fetch with isFirst true so the tiles get built; when offline the
                // fetch waits until the network dialog fires its event.
                IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
                    @Override
                    public void isNetworkAvailable(boolean isAvailable) {
                        if (isAvailable) {
                            BusListService(userInformation.getPhoneNumber(), userInformation.getPassword(), student.getStudentName(), true);
                        } else {
                            NetworkDialog networkDialog = new NetworkDialog(StudentNotGoDialogActivity.this);
                            networkDialog.show();
                            networkDialog.setCustomEventListener(new networkListener() {
                                @Override
                                public void onEvent() {
                                    BusListService(userInformation.getPhoneNumber(), userInformation.getPassword(), student.getStudentName(), true);
                                }
                            });
                        }
                    }
                };
                new CheckNetwork().send(isNetworkAvailableListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On a screen 1080 px wide this gives (1080 * 95) / 100 = 1026 px, with the height
        // wrapping the content.
        setWindowWidth(95);
    }

    // Sets the dialog width to the given percentage of the screen width
    private void setWindowWidth(int percent) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Multiplying before dividing keeps integer division from truncating the percentage: 1080
        // * 95 = 102600, then / 100 = 1026.
        params.width = (width * percent) / 100;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * Builds a JSON request from the credentials, the student name and a day count, encrypts it
     * with the app's AES key and posts it with routelist. A successful response replaces
     * serviceBus. Only onCreate passes isFirst true, so the tiles are built once and tile taps
     * only refresh the route data. An HTTP error or a failure leaves serviceBus unchanged.
     */
    public void BusListService(String Phone, String Password, String name, boolean isFirst) {
        serviceDialog.start();
        IApiService iApiService = RetroClient.getApiServiceServisAracim();

        Map<String, Object> request = new HashMap<String, Object>();
        request.put("Phone", Phone);
        request.put("Password", Password);
        request.put("name", name);
        request.put("DayCount", 7);

        // JSONObject built from a HashMap, so the key order in the posted text is not fixed.
        JSONObject jsonObject = new JSONObject(request);
        String post_string = jsonObject.toString();

        Call<RJData> call = iApiService.routelist(Helper.encrypt(Helper.getKeyForAndroidAES(getApplicationContext()), post_string));
        call.enqueue(new retrofit2.Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // Stopped before the result is checked, so the dialog closes in every outcome.
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    // Held for sendNotGoForSelectedStudent, which reads the route list from it.
                    serviceBus = response.body().getServiceBusClass();
                    if (isFirst) {
                        setLayouts();
                    }
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
            }
        });
    }

    /**
     * Builds one tile per student with equal layout weights: three students give weight 1/3 each,
     * and a width of 0 lets the LinearLayout split the row evenly. An empty list closes the
     * activity instead.
     */
    private void setLayouts() {
        studentsContainer.removeAllViews();
        float totalSize = studentArrayList.size();
        if (totalSize == 0) {
            finish();
            return;
        }
        float weight = 1.0f / totalSize;
        Log.d("ServisCell Bilgi", "setLayouts weight=" + weight + " totalSize=" + totalSize);
        int i = 0;
        for (final StudentDetailInfo student : studentArrayList) {
            // Inflated without a parent, which is why layout params are set explicitly on the next
            // line.
            View studentItemView = getLayoutInflater().inflate(R.layout.servicebus_student_item, null);
            studentItemView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
            LinearLayout viewContainer = (LinearLayout) studentItemView.findViewById(R.id.studentItemContainer);

            TextView textViewServiceBusStudentItemName = (TextView) studentItemView.findViewById(R.id.textViewServiceBusStudentItemName);
            textViewServiceBusStudentItemName.setText(student.getStudentName());

            RoundedImageView imageViewServiceBusStudentItem = (RoundedImageView) studentItemView.findViewById(R.id.imageViewServiceBusStudentItem);
            String imageName = "http://pictures.schoolbus.example/" + Helper.getPictureImageName(student);
            Glide.with(this).load(imageName).error(R.drawable.default_person_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewServiceBusStudentItem);

            studentsContainer.addView(studentItemView);

            // Each tile's listener captures its own student, so a tap selects and fetches for that
            // one.
            setOnClickListener(studentItemView, student);

            studentViews.add(studentItemView);

            // First tile gets the highlight to match onCreate's preselection of student 0.
            if (i == 0) {
                viewContainer.setBackgroundResource(R.drawable.selected_student_bg);
            }
            i++;
        }
    }

    private void unselectAllViews() {
        for (View targetView : studentViews) {
            LinearLayout viewContainer = (LinearLayout) targetView.findViewById(R.id.studentItemContainer);
            viewContainer.setBackgroundResource(R.drawable.unselected_student_bg);
        }
    }

    /**
     * Records the student, clears every tile's highlight, then highlights the given tile; with a
     * null view it stops after clearing.
     */
    private void setSelectedStudent(StudentDetailInfo selectedStudent, View selectedView) {
        this.selectedStudent = selectedStudent;
        unselectAllViews();
        if (selectedView == null)
            return;
        LinearLayout viewContainer = (LinearLayout) selectedView.findViewById(R.id.studentItemContainer);
        viewContainer.setBackgroundResource(R.drawable.selected_student_bg);
    }


    /**
     * A tap selects the tile, drops the old routes, then checks connectivity and fetches routes
     * with isFirst false, so the existing tiles stay in place.
     */
    private void setOnClickListener(View v, final StudentDetailInfo student) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setSelectedStudent(student, v);
                    // The routes of the previous student no longer apply.
                    serviceBus = null;
                    final UserInformation userInformation = Helper.getUserInformationPojo(getApplicationContext());
                    IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
                        @Override
                        public void isNetworkAvailable(boolean isAvailable) {
                            if (isAvailable) {
                                BusListService(userInformation.getPhoneNumber(), userInformation.getPassword(), student.getStudentName(), false);
                            } else {
                                NetworkDialog networkDialog = new NetworkDialog(StudentNotGoDialogActivity.this);
                                networkDialog.show();
                                networkDialog.setCustomEventListener(new networkListener() {
                                    @Override
                                    public void onEvent() {
                                        BusListService(userInformation.getPhoneNumber(), userInformation.getPassword(), student.getStudentName(), false);
                                    }
                                });
                            }
                        }
                    };
                    new CheckNetwork().send(isNetworkAvailableListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a one-day status change for one route point using the same encrypt-and-post pattern as
     * BusListService, through dailySettingsgoState. A result id of 0 shows the success message and
     * closes the activity. Any other id, an HTTP error or a failure shows the unsuccessful message
     * and leaves the activity open for another try.
     */
    public void SendDailySettingsToServerService(String Phone, String Password, String RoutePointDetailId, String DateTime, boolean Status, String ServerId, final boolean isMorning) {
        serviceDialog.start();
        IApiService iApiService = RetroClient.getApiServiceServisAracim();

        Map<String, Object> request = new HashMap<String, Object>();
        request.put("Phone", Phone);
        request.put("Password", Password);
        request.put("RoutePointDetailId", RoutePointDetailId);
        request.put("DateTime", DateTime);
        request.put("Status", Status);
        request.put("ServerId", ServerId);

        JSONObject jsonObject = new JSONObject(request);
        String post_string = jsonObject.toString();

        Call<RJData> call = iApiService.dailySettingsgoState(Helper.encrypt(Helper.getKeyForAndroidAES(getApplicationContext()), post_string));
        call.enqueue(new retrofit2.Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    // The server's result id 0 is the only value treated as success.
                    if (response.body().getResultClass().getResultId() == 0) {
                        Snackbar.make(studentsContainer, getString(R.string.request_successful), Snackbar.LENGTH_LONG).show();
                        finish();
                    } else {
                        Snackbar.make(studentsContainer, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(studentsContainer, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Snackbar.make(studentsContainer, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both bus buttons lead to the same send path, told apart only by the isMorning flag.
        switch (view.getId()) {
            case R.id.dialogButtonNotGoMorning:
                boolean isMorning = true;
                sendNotGoForSelectedStudent(isMorning);
                break;
            case R.id.dialogButtonNotGoEvening:
                isMorning = false;
                sendNotGoForSelectedStudent(isMorning);
                break;
            case R.id.dialogButtonCancel:
                finish();
            default:
                break;
        }
    }

    /**
     * Guards run in order: a student is selected, routes are loaded, the date is not past and not
     * too far ahead, and at least one route exists. Morning uses the first route and needs it to
     * be a morning route. Evening uses the second route when there are exactly two, otherwise the
     * first, and needs it not to be a morning route. With [morning, evening], morning picks index
     * 0 and evening index 1. With only [evening], morning is refused and evening picks index 0.
     */
    private void sendNotGoForSelectedStudent(boolean isMorning) {
        if (selectedStudent == null)
            return;
        // Also returns silently while a route fetch is pending or after it failed; no message is
        // shown.
        if (serviceBus == null)
            return;

        Date selectedDate = notGoStudentDate.getCurrentDate();
        if (isDatePassed(selectedDate)) {
            Toast.makeText(getApplicationContext(), getString(R.string.can_not_select_past), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDateBiggerThanOneWeek(selectedDate)) {
            Toast.makeText(getApplicationContext(), getString(R.string.maximum_change_limit), Toast.LENGTH_SHORT).show();
            return;
        }

        // Sent to the server as a two-digit day, two-digit month and four-digit year joined by
        // dots, without the weekday the picker shows.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
        String strDate = sdfDate.format(selectedDate);

        if (serviceBus.getRouteListInfo() == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_active_route_today), Toast.LENGTH_SHORT).show();
            return;
        } else if (serviceBus.getRouteListInfo().size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_active_route_today), Toast.LENGTH_SHORT).show();
            return;
        }
        RouteListInfo routeInfo = null;
        if (isMorning) {
            routeInfo = serviceBus.getRouteListInfo().get(0);
            if (!routeInfo.getIsMorning()) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_active_route_today_morning), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (serviceBus.getRouteListInfo().size() == 2)
                routeInfo = serviceBus.getRouteListInfo().get(1);
            else
                routeInfo = serviceBus.getRouteListInfo().get(0);
            if (routeInfo.getIsMorning()) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_active_route_today_evening), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        sendNotGoStatusToServer(true, routeInfo, selectedStudent.getServerId(), isMorning, strDate);
    }

    /**
     * A date is past only when it is before the current instant and not on today. A picked date on
     * today can carry a time earlier than now, and the isToday check keeps it selectable.
     */
    private boolean isDatePassed(Date selectedDate) {
        Calendar mCalendarSelected = Calendar.getInstance();
        mCalendarSelected.setTime(selectedDate);
        long validTime = mCalendarSelected.getTimeInMillis();

        Calendar mCalendarCurrent = Calendar.getInstance();
        long curTime = mCalendarCurrent.getTimeInMillis();

        boolean isBeforeNow = validTime < curTime;
        if (isBeforeNow) {
            if (DateUtils.isToday(mCalendarSelected.getTimeInMillis()))
                return false;
            return true;
        }
        return false;
    }

    // True when the selected date is 6 or more whole days away from now
    private boolean isDateBiggerThanOneWeek(Date selectedDate) {
        Calendar mCalendarSelected = Calendar.getInstance();
        mCalendarSelected.setTime(selectedDate);
        long validTime = mCalendarSelected.getTimeInMillis();

        Calendar mCalendarCurrent = Calendar.getInstance();
        long curTime = mCalendarCurrent.getTimeInMillis();

        // Divides the millisecond gap by 86,400,000 ms per day, and the int cast truncates toward
        // zero before abs. A date 6.5 days ahead gives -6.5, truncated to -6, abs 6, and is
        // refused; 5.9 days ahead gives 5 and is allowed.
        double dayCount = Math.abs((int) ((curTime - validTime) / (1000 * 60 * 60 * 24)));
        boolean isGreaterOneWeek = dayCount >= 6;
        return isGreaterOneWeek;
    }

    /**
     * Reads the stored credentials and the route's point detail id. It then uses the same
     * check-connectivity-then-call pattern, waiting for the network dialog when offline. The only
     * caller passes status true.
     */
    private void sendNotGoStatusToServer(final boolean status, RouteListInfo routeInfo, final String serverId, final boolean isMorning, final String dayString) {
        final UserInformation userInformation = Helper.getUserInformationPojo(this);
        final String phoneNumber = userInformation.getPhoneNumber();
        final String password = userInformation.getPassword();
        final String pointDetailId = String.valueOf(routeInfo.getPointDetailID());

        IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if (isAvailable) {
                    SendDailySettingsToServerService(phoneNumber, password, pointDetailId, dayString, status, serverId, isMorning);
                } else {
                    NetworkDialog networkDialog = new NetworkDialog(StudentNotGoDialogActivity.this);
                    networkDialog.show();
                    networkDialog.setCustomEventListener(new networkListener() {
                        @Override
                        public void onEvent() {
                            SendDailySettingsToServerService(phoneNumber, password, pointDetailId, dayString, status, serverId, isMorning);
                        }
                    });
                }
            }
        };
        new CheckNetwork().send(isNetworkAvailableListener);
    }
}
