/*
 * Lists the seven days starting today for one student's route point and lets the user flip one
 * on/off flag per weekday, then send the whole week to the server. onCreate reads the student and
 * route from JSON intent extras and builds the rows; getExpandableTitles fills the day names and,
 * in step with them, the dateTimes list that is later sent. A row click flips the weekday's flag
 * in routeListInfo through setDayStatus, replaces that row's entry in dateTimes, and shows a save
 * snackbar whose action calls GoStateChangeService. isGoState decides whether the go-state flags
 * or the notification flags are read, changed and sent, and which endpoint receives them.
 */
package com.velvotro.serviscellbilgilendirme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvotro.serviscellbilgilendirme.adapters.StudentsDateAdapter;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Result;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RouteListInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.ServiceBus;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentDateListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    ListView dateListView;
    StudentsDateAdapter studentsDateAdapter;
    StudentDetailInfo studentDetailInfo;
    ServiceBus serviceBus;
    ServiceDialog serviceDialog = new ServiceDialog();
    RouteListInfo routeListInfo;
    /**
     * Sent as the "State" parameter: 0 when true, 1 when false.
     */
    boolean isMorning = true;
    /**
     * Chooses which of routeListInfo's two weekday flag families getDayStatus and setDayStatus
     * use, and which service call GoStateChangeService makes.
     */
    boolean isGoState = true;
    /**
     * True while no save snackbar is up; onItemClick and the snackbar callbacks keep it in step so
     * only one prompt shows at a time.
     */
    boolean isSnackBar = true;
    Snackbar snackbar;
    /**
     * One Time per list row, indexed by row position, holding the row's date and its flag; it
     * becomes the "DateTimes" array in the request.
     */
    ArrayList<Time> dateTimes = new ArrayList<>();
    Map<String, Object> goStateParams = new HashMap<String, Object>();
    StudentDateListActivity.NotificationBroadcastreceiver notificationBroadcastreceiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_date_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Gson gson = new Gson();
        String studentDetailInfoJson = getIntent().getStringExtra("student");
        String routeListInfoJson = getIntent().getStringExtra("routeList");
        studentDetailInfo = gson.fromJson(studentDetailInfoJson, StudentDetailInfo.class);
        routeListInfo = gson.fromJson(routeListInfoJson, RouteListInfo.class);
        // studentDetailInfo and routeListInfo are decoded from the "student" and "routeList"
        // extras just above.
        toolbar.setTitle(studentDetailInfo.getStudentName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        serviceDialog.Create(StudentDateListActivity.this);
        isMorning = getIntent().getBooleanExtra("isMorning",true);
        isGoState = getIntent().getBooleanExtra("isGoState",true);
        dateListView = findViewById(R.id.dateListView);
        studentsDateAdapter = new StudentsDateAdapter(StudentDateListActivity.this,R.layout.student_date_list_item,getExpandableTitles(),isMorning,isGoState,routeListInfo);
        dateListView.setAdapter(studentsDateAdapter);
        dateListView.setOnItemClickListener(StudentDateListActivity.this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvotro.notification");
        notificationBroadcastreceiver = new StudentDateListActivity.NotificationBroadcastreceiver();
        registerReceiver(notificationBroadcastreceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(notificationBroadcastreceiver != null){
            unregisterReceiver(notificationBroadcastreceiver);
        }
    }
    /**
     * Returns seven localized day names starting with today and appends one Time per day to
     * dateTimes, dated in dd.MM.yyyy with that weekday's current flag. Example: if today is
     * Thursday, the names run Thursday to Wednesday, and entry 3 holds the date three days ahead
     * with Sunday's flag. It appends rather than clears, so it must run once for indexes to match
     * list positions.
     */
    private ArrayList<String> getExpandableTitles() {
        ArrayList<String> dayNames = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String date;
        for (int i = 0; i < 7; i++) {
            dayNames.add(getDayName(dayOfWeek));
            date = dateFormat.format(calendar.getTime());
            dateTimes.add(new Time(date,getDayStatus(dayOfWeek)));
            calendar.add(Calendar.DATE, 1);  //increments calendar to next day
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }
        return dayNames;
    }
    /**
     * Reads the current flag for a Calendar weekday (SUNDAY=1 to SATURDAY=7): a go-state flag when
     * isGoState is true, otherwise a notification flag. The final false is reached only for values
     * outside 1 to 7.
     */
    private Boolean getDayStatus(int dayOfWeek){
        if (isGoState) {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    return routeListInfo.getGoStateSun();
                case Calendar.MONDAY:
                    return routeListInfo.getGoStateMon();
                case Calendar.TUESDAY:
                    return routeListInfo.getGoStateTue();
                case Calendar.WEDNESDAY:
                    return routeListInfo.getGoStateWed();
                case Calendar.THURSDAY:
                    return routeListInfo.getGoStateThu();
                case Calendar.FRIDAY:
                    return routeListInfo.getGoStateFri();
                case Calendar.SATURDAY:
                    return routeListInfo.getGoStateSat();
            }
        } else {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    return routeListInfo.getIsNotiEnabledSun();
                case Calendar.MONDAY:
                    return routeListInfo.getIsNotiEnabledMon();
                case Calendar.TUESDAY:
                    return routeListInfo.getIsNotiEnabledTue();
                case Calendar.WEDNESDAY:
                    return routeListInfo.getIsNotiEnabledWed();
                case Calendar.THURSDAY:
                    return routeListInfo.getIsNotiEnabledThu();
                case Calendar.FRIDAY:
                    return routeListInfo.getIsNotiEnabledFri();
                case Calendar.SATURDAY:
                    return routeListInfo.getIsNotiEnabledSat();
            }
        }
        return false;
    }
    /**
     * Inverts the same weekday flag that getDayStatus reads, so calling it twice for one day
     * restores the original value. Values outside 1 to 7 change nothing.
     */
    private void setDayStatus(int dayOfWeek){
        if(isGoState){
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    routeListInfo.setGoStateSun(!routeListInfo.getGoStateSun());
                    break;
                case Calendar.MONDAY:
                    routeListInfo.setGoStateMon(!routeListInfo.getGoStateMon());
                    break;
                case Calendar.TUESDAY:
                    routeListInfo.setGoStateTue(!routeListInfo.getGoStateTue());
                    break;
                case Calendar.WEDNESDAY:
                    routeListInfo.setGoStateWed(!routeListInfo.getGoStateWed());
                    break;
                case Calendar.THURSDAY:
                    routeListInfo.setGoStateThu(!routeListInfo.getGoStateThu());
                    break;
                case Calendar.FRIDAY:
                    routeListInfo.setGoStateFri(!routeListInfo.getGoStateFri());
                    break;
                case Calendar.SATURDAY:
                    routeListInfo.setGoStateSat(!routeListInfo.getGoStateSat());
                    break;
            }
        }else {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    routeListInfo.setIsNotiEnabledSun(!routeListInfo.getIsNotiEnabledSun());
                    break;
                case Calendar.MONDAY:
                    routeListInfo.setIsNotiEnabledMon(!routeListInfo.getIsNotiEnabledMon());
                    break;
                case Calendar.TUESDAY:
                    routeListInfo.setIsNotiEnabledTue(!routeListInfo.getIsNotiEnabledTue());
                    break;
                case Calendar.WEDNESDAY:
                    routeListInfo.setIsNotiEnabledWed(!routeListInfo.getIsNotiEnabledWed());
                    break;
                case Calendar.THURSDAY:
                    routeListInfo.setIsNotiEnabledThu(!routeListInfo.getIsNotiEnabledThu());
                    break;
                case Calendar.FRIDAY:
                    routeListInfo.setIsNotiEnabledFri(!routeListInfo.getIsNotiEnabledFri());
                    break;
                case Calendar.SATURDAY:
                    routeListInfo.setIsNotiEnabledSat(!routeListInfo.getIsNotiEnabledSat());
                    break;
            }
        }
    }
    /**
     * Maps a Calendar weekday to its string resource, or to an empty string for a value outside 1
     * to 7.
     */
    private String getDayName(int dayOfWeek){
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return getString(R.string.sunday);
            case Calendar.MONDAY:
                return getString(R.string.monday);
            case Calendar.TUESDAY:
                return getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return getString(R.string.thursday);
            case Calendar.FRIDAY:
                return getString(R.string.friday);
            case Calendar.SATURDAY:
                return getString(R.string.saturday);
        }
        return "";
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView dateTextView = view.findViewById(R.id.date);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,position);  //moves calendar to the clicked day
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        try {
            // The row's own date, in case the day has changed since the list was built.
            calendar.setTime(dateFormat.parse(dateTextView.getText().toString().split("\\(")[0].trim()));
        } catch (ParseException e) {
            // If parsing fails, the calendar keeps today plus the row position, so the weekday
            // comes from the row index instead.
            e.printStackTrace();
        }
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The flag stored for the row is the inverse of the checkbox as read here, which matches
        // the toggle setDayStatus applies to routeListInfo.
        boolean status = checkBox.isChecked();
        dateTimes.set(position,new Time(dateTextView.getText().toString().split("\\(")[0].trim(),!status));
        setDayStatus(dayOfWeek);
        // Only a click made while no prompt is showing opens one. Later clicks just toggle, and
        // the one prompt saves them all.
        if(isSnackBar){
            isSnackBar = false;
            showSavePrompt();
        }
        // Redraws the rows so they show the changed routeListInfo flags.
        studentsDateAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the week's flags and the user's credentials in one encrypted request. The dateTimes
     * list goes through Gson and JSONArray. The params map becomes a JSONObject string, which
     * Helper encrypts with its key. The progress dialog is started before the call and stopped in
     * both callbacks.
     */
    public void GoStateChangeService(){
        Gson gson = new Gson();
        JSONArray jsonArray = null;

        try
        {
            // The TypeToken gives Gson the full ArrayList<Time> type so each element is written
            // with Time's fields.
            String json = gson.toJson(dateTimes, new TypeToken<ArrayList<Time>>() {}.getType());
            jsonArray = new JSONArray(json);
        }catch (JSONException exception){
            exception.printStackTrace();
        }
        UserInformation userInformation = Helper.getUserInformationPojo(getApplicationContext());
        serviceDialog.start();
        IApiService apiService = RetroClient.getApiServiceServisAracim();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Phone",userInformation.getPhoneNumber());
        params.put("Password",userInformation.getPassword());
        params.put("RoutePointDetailId",routeListInfo.getPointDetailID());
        try {
            // The student name is URL-encoded before it goes into the JSON. UTF-8 is always
            // supported by Java, so the catch is not expected to run.
            params.put("Name", URLEncoder.encode(studentDetailInfo.getStudentName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("DateTimes",jsonArray);
        params.put("ServerId",studentDetailInfo.getServerId());
        params.put("State",isMorning ? 0 : 1);
        JSONObject jsonObject = new JSONObject(params);
        Call<RJData> call = null;
        String jsonData = jsonObject.toString();
        String key = Helper.getKeyForAndroidAES(getApplicationContext());
        String encryptedData = Helper.encrypt(key,jsonData);
        // Both endpoints get the same encrypted payload; only the service method differs.
        if(isGoState){
            call = apiService.dailySettingsgoStates(encryptedData);
        }else {
            call = apiService.dailySettingGlobal(encryptedData);
        }

        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                // Only a successful HTTP response is examined; otherwise the callback ends once
                // the dialog is hidden.
                if (response.isSuccessful()) {
                    RJData rjData = response.body();
                    Result results = rjData.getResultClass();
                    // Result id 0 shows the message and closes the screen; any other id shows
                    // the unsuccessful-request message.
                    if(results.getResultId() == 0){
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String date = dateFormat.format(calendar.getTime());
                        date = date + "0";
                        if (results.getResultId() == 0) {
                            Snackbar.make(dateListView, results.getResultMessage(), Snackbar.LENGTH_LONG).show();
                            // The one-second delay lets the server's message show on the snackbar
                            // before the screen closes.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        }else {
                            Snackbar.make(dateListView, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(dateListView, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                // Network or conversion failures hide the dialog and show the unsuccessful-request
                // message.
                Snackbar.make(dateListView, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Shows an indefinite snackbar whose action runs GoStateChangeService. It stays until the user
     * acts or it is dismissed.
     */
    public void showSavePrompt(){
        snackbar = Snackbar.make(dateListView,"Değişiklikleri kaydetmek ister misiniz?",Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Evet", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoStateChangeService();
            }
        }).show();

        // onShown clears isSnackBar and onDismissed sets it again, so a click after a dismissal
        // can bring the prompt back.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                isSnackBar = true;
            }
            @Override
            public void onShown(Snackbar snackbar) {
                isSnackBar = false;
            }
        });
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    /**
     * Closes this screen on any "com.velvotro.notification" broadcast. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    public class NotificationBroadcastreceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
