/*
 * Shows the students stored on the device in a list and reacts to a pick in one of two ways. If
 * the host activity has a next button, the picked student is handed to the activity through
 * SendDataInterface and the view pager moves on. Otherwise the fragment checks the network, sends
 * an encrypted route-list request for that student, picks today's morning and evening routes from
 * the reply, and opens the map screen for whichever fits the current half of the day. The picked
 * student is kept in studentDetailInfo, which BusListService and startMapActivity read, so a pick
 * must set it first.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.FollowOnMapTempActivity;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.adapters.StudentsBusAdapter;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.SendDataInterface;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RouteListInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.ServiceBus;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as both the list's item listener and the next button's click listener, so onItemClick and
 * onClick are the two entry points for user input.
 */
public class FragmentStudentList extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Kept as a field because Snackbar in onClick anchors to the list inside this view.
     */
    View rootView;
    ListView studentListView;
    DBManager dbManager;
    ArrayList<StudentDetailInfo> studentArrayList;
    StudentsBusAdapter studentsBusAdapter;
    /**
     * Found in the host activity rather than in this fragment's layout, so it stays null when the
     * activity has no such button; that null is what switches onItemClick into the route-lookup
     * path.
     */
    Button next = null;
    Button back = null;
    SendDataInterface sendDataInterface;
    /**
     * Position of the last picked row, or -1 while nothing is picked; onClick checks this sentinel
     * before moving on.
     */
    int selectedItem = -1;
    StudentDetailInfo studentDetailInfo;
    /**
     * One progress dialog is shared by the network check and the web call; it is started before
     * each of them and stopped in every callback branch.
     */
    ServiceDialog serviceDialog = new ServiceDialog();

    ServiceBus serviceBus;
    /**
     * Today's morning and evening routes, reset and refilled by setRouteListInfo on each
     * successful reply; null means no route runs in that half of today.
     */
    RouteListInfo routeListInfoMor = null;
    RouteListInfo routeListInfoEve = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        serviceDialog.Create(getActivity());
        // Passing false keeps the inflater from attaching the view, because the fragment manager
        // adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_fragment_student_list, container, false);
        studentListView = (ListView) rootView.findViewById(R.id.studentListView);

        next = (Button) getActivity().findViewById(R.id.next);
        back = (Button) getActivity().findViewById(R.id.back);

        studentListView.setOnItemClickListener(this);
        // Any failure while opening the database or building the adapter is only printed, so the
        // fragment still shows, with an empty list.
        try {
            dbManager = new DBManager(getActivity());
            studentArrayList = dbManager.getAllStudents();
            // The adapter receives the current selectedItem, which is always -1 at this point
            // because no row can have been picked yet.
            studentsBusAdapter = new StudentsBusAdapter(getActivity(), R.layout.servicebus_student_list_item, studentArrayList, selectedItem);
            studentListView.setAdapter(studentsBusAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (next != null) {
            next.setOnClickListener(this);
        }

        // The first step has no earlier page, so back is disabled and greyed out.
        if (back != null) {
            back.setEnabled(false);
            back.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite2));
        }
        return rootView;

    }

    /**
     * Stores the pick and either hands it on to the wizard (next button present) or looks up and
     * opens the student's live route (no next button).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewPager);

        selectedItem = position;
        studentDetailInfo = studentArrayList.get(position);

        if (next != null) {
            sendDataInterface = (SendDataInterface) getActivity();
            sendDataInterface.sendData(studentDetailInfo);
            // Jumps to page 1 directly rather than to the current page plus one, as onClick does.
            viewpager.setCurrentItem(1);
        } else {
            serviceDialog.start();
            new CheckNetwork().send(new IsNetworkAvailableListener() {
                @Override
                public void isNetworkAvailable(boolean isNetworkAvailable) {
                    // The network check answers asynchronously, so the fragment may already be
                    // detached; getActivity() would then return null.
                    if (!isAdded())
                        return;
                    if (isNetworkAvailable == true) {
                        BusListService();
                    } else {
                        serviceDialog.stop();
                        NetworkDialog netDialog = new NetworkDialog(getActivity());

                        netDialog.show();
                        // The retry listener calls BusListService directly without checking the
                        // network again.
                        netDialog.setCustomEventListener(new networkListener() {
                            @Override
                            public void onEvent() {
                                BusListService();
                            }
                        });
                    }
                }
            });
        }

    }


    /**
     * Builds the request from the stored user credentials and the picked student's name, encrypts
     * it as one JSON string and posts it asynchronously. A reply with result id 0 goes on to route
     * selection; any other id, an unsuccessful HTTP status or a transport failure closes the host
     * activity.
     */
    public void BusListService() {

        serviceDialog.start();

        UserInformation userInformation = Helper.getUserInformationPojo(getActivity());

        // If UTF-8 encoding throws, the raw name is sent instead, so the name field is never empty
        // for a non-empty student name.
        String tumkelime = "";
        try {
            tumkelime = URLEncoder.encode(studentDetailInfo.getStudentName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            tumkelime = studentDetailInfo.getStudentName();
        }

        IApiService apiService = RetroClient.getApiServiceServisAracim();
        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        map.put("name", tumkelime);

        // Asks the server for a week of route data, though only today's day is read from the reply
        // in setRouteListInfo.
        map.put("DayCount", 7);
        JSONObject jsonObject = new JSONObject(map);
        String jsonString = jsonObject.toString();
        // The whole JSON object, credentials included, is encrypted with a key derived for this
        // device before it is passed to routelist.
        String encryptStr = Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()), jsonString);

        Call<RJData> call = apiService.routelist(encryptStr);

        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // The dialog is stopped before the isAdded check so it is dismissed even when the
                // fragment has gone.
                serviceDialog.stop();
                if (!isAdded())
                    return;
                if (response.isSuccessful()) {
                    serviceBus = response.body().getServiceBusClass();
                    if (serviceBus.getResultId() == 0) {
                        setRouteListInfo(serviceBus);
                    } else {
                        // A toast, as the activity closes at once and a snackbar would go with it.
                        Toast.makeText(getActivity(), serviceBus.getResultMessage(), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                if (isAdded())
                    getActivity().finish();
            }
        });
    }

    /**
     * Turns Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, into a Monday-first index 0
     * to 6 for the day that lies the given number of days from today. Example: if today is
     * Wednesday, day 0 gives DAY_OF_WEEK 4 and returns 2, and day 5 lands on Monday and returns 0.
     */
    private int getDayId(int day) {
        int dayNumber = 0;

        // Associating the day number with an actual day
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);

        int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);

        if (dayOfTheWeek == 2)
            dayNumber = 0;

        else if (dayOfTheWeek == 3)
            dayNumber = 1;

        else if (dayOfTheWeek == 4)
            dayNumber = 2;

        else if (dayOfTheWeek == 5)
            dayNumber = 3;

        else if (dayOfTheWeek == 6)
            dayNumber = 4;

        else if (dayOfTheWeek == 7)
            dayNumber = 5;

        else if (dayOfTheWeek == 1)
            dayNumber = 6;

        return dayNumber;
    }

    /**
     * For each route that runs on today's weekday, stores it as the morning or evening route by
     * its morning flag. When several routes match the same half of the day, the later one in the
     * list replaces the earlier, so the last match wins. Then followMap picks one of the two.
     */
    private void setRouteListInfo(ServiceBus serviceBus) {

        routeListInfoMor = null;
        routeListInfoEve = null;
        boolean isMorning = false;
        int dayId = getDayId(0);
        for (RouteListInfo routeListInfo : serviceBus.getRouteListInfo()) {
            isMorning = routeListInfo.getIsMorning();

            switch (dayId) {
                case 0:
                    if (routeListInfo.getRouteStateMon() && isMorning)
                        routeListInfoMor = routeListInfo;
                    else if (routeListInfo.getRouteStateMon() && !isMorning)
                        routeListInfoEve = routeListInfo;
                    break;
                case 1:
                    if (routeListInfo.getRouteStateTue() && isMorning)
                        routeListInfoMor = routeListInfo;
                    else if (routeListInfo.getRouteStateTue() && !isMorning)
                        routeListInfoEve = routeListInfo;
                    break;
                case 2:
                    if (routeListInfo.getRouteStateWed() && isMorning)
                        routeListInfoMor = routeListInfo;
                    else if (routeListInfo.getRouteStateWed() && !isMorning)
                        routeListInfoEve = routeListInfo;
                    break;
                case 3:
                    if (routeListInfo.getRouteStateThu() && isMorning)
                        routeListInfoMor = routeListInfo;
                    else if (routeListInfo.getRouteStateThu() && !isMorning)
                        routeListInfoEve = routeListInfo;
                    break;
                case 4:
                    if (routeListInfo.getRouteStateFri() && isMorning)
                        routeListInfoMor = routeListInfo;
                    else if (routeListInfo.getRouteStateFri() && !isMorning)
                        routeListInfoEve = routeListInfo;
                    break;
                case 5:
                    if (routeListInfo.getRouteStateSat() && isMorning)
                        routeListInfoMor = routeListInfo;
                    else if (routeListInfo.getRouteStateSat() && !isMorning)
                        routeListInfoEve = routeListInfo;
                    break;
                case 6:
                    if (routeListInfo.getRouteStateSun() && isMorning)
                        routeListInfoMor = routeListInfo;
                    else if (routeListInfo.getRouteStateSun() && !isMorning)
                        routeListInfoEve = routeListInfo;
                    break;
            }
        }

        followMap();
    }

    /**
     * Formats the current local time as HHmm and compares it as an integer: 09:45 becomes 945 and
     * counts as morning, while 12:00 becomes 1200 and does not.
     */
    private boolean isMorning() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HHmm");
        String formattedDate = df.format(c.getTime());
        int now = Integer.parseInt(formattedDate);
        return now < 1200 ? true : false;
    }

    /**
     * Uses the morning route before noon and the evening route from noon on; if the route for the
     * current half is null, the no-service dialog shows even when the other half has a route.
     */
    private void followMap() {
        boolean isMorning = isMorning();

        if (isMorning && routeListInfoMor != null) {//sabah
            startMapActivity(routeListInfoMor.getVehicleId(), studentDetailInfo.getRecordId(),
                    routeListInfoMor.getEndTime(), routeListInfoMor.getRouteID(),
                    routeListInfoMor.getPointDetailID(), routeListInfoMor.getRoutePointID());
        } else if (!isMorning && routeListInfoEve != null) { //Öğlen
            startMapActivity(routeListInfoEve.getVehicleId(), studentDetailInfo.getRecordId(),
                    routeListInfoEve.getEndTime(), routeListInfoEve.getRouteID(),
                    routeListInfoEve.getPointDetailID(), routeListInfoEve.getRoutePointID());
        } else
            showNoServiceBusAvailableDialog();
    }

    /**
     * Shows the follow or watch message, chosen by isFollow, with the route's start and end times
     * on a new line, e.g. "... \n07:30 - 08:15".
     */
    private void showNotOnTimeDialog(RouteListInfo routeListInfo, boolean isFollow) {
        String message = "";
        String time_for_watch_not_suitable = getString(R.string.time_for_watch_not_suitable);
        String time_for_follow_not_suitable = getString(R.string.time_for_follow_not_suitable);

        String startToFinishTime = routeListInfo.getStartTime() + " - " + routeListInfo.getEndTime();
        message = isFollow ? time_for_follow_not_suitable : time_for_watch_not_suitable;
        message = message + "\n" + startToFinishTime;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_not_on_time);
        dialog.setTitle("");
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        textView.setText(message);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // The width is set after show(), when the dialog window exists; 6/7 of a 1080-pixel screen
        // is 6480 / 7, truncated to 925 pixels.
        int width = (getResources().getDisplayMetrics().widthPixels * 6) / 7;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same dialog frame as showNotOnTimeDialog, with a fixed message and its own layout.
     */
    private void showNoServiceBusAvailableDialog() {
        String message = getString(R.string.no_service_bus_available);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_no_service_bus_available);
        dialog.setTitle("");
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        textView.setText(message);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        int width = (getResources().getDisplayMetrics().widthPixels * 6) / 7;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Puts the route's "HH:mm" start and end times onto today's date and checks whether now lies
     * between them, both ends included. Example: start 07:30, end 08:15 and now 08:00 gives true;
     * at 08:16 it gives false. A range whose end is past midnight never matches, because both
     * times fall on today's date.
     */
    private boolean isTimeSuitable(RouteListInfo routeListInfo) {
        String startTime = routeListInfo.getStartTime();
        String finishTime = routeListInfo.getEndTime();
        String[] parsedStartTime = getParsedTime(startTime);
        String[] parsedFinishTime = getParsedTime(finishTime);
        int startHour = Integer.parseInt(parsedStartTime[0]);
        int startMin = Integer.parseInt(parsedStartTime[1]);
        int finHour = Integer.parseInt(parsedFinishTime[0]);
        int finMin = Integer.parseInt(parsedFinishTime[1]);

        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        // Only hour and minute are overwritten, so seconds and milliseconds stay at the moment
        // each Calendar was created.
        start.set(Calendar.HOUR_OF_DAY, startHour);
        start.set(Calendar.MINUTE, startMin);
        Calendar fin = Calendar.getInstance();
        fin.set(Calendar.HOUR_OF_DAY, finHour);
        fin.set(Calendar.MINUTE, finMin);

        long can = now.getTimeInMillis();
        long yeter = start.getTimeInMillis();
        long artik = fin.getTimeInMillis();

        boolean isOnRoute = false;
        if ((can >= yeter) && (can <= artik)) isOnRoute = true;
        return isOnRoute;
    }

    /**
     * "07:30" splits into ["07", "30"], which parseInt reads as 7 and 30; a time without a colon
     * yields a one-element array and isTimeSuitable fails reading index 1.
     */
    private String[] getParsedTime(String time) {
        return time.split(":");
    }

    private void startMapActivity(int vehicleId, String recordId, String endTime,
                                  int routeId, int pointDetailId,
                                  int routePointId) {
        // serverId is taken from the picked student, and the other extras come from the chosen
        // route; the receiving activity reads them under these key names.
        Intent intent = new Intent(getActivity(), FollowOnMapTempActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("serverId", studentDetailInfo.getServerId());
        intent.putExtra("vehicleId", vehicleId);
        intent.putExtra("recordId", recordId);
        intent.putExtra("endTime", endTime);
        intent.putExtra("routeId", routeId);
        intent.putExtra("pointDetailId", pointDetailId);
        intent.putExtra("routePointId", routePointId);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Assumes the next button exists; with a null button this throws.
     */
    public void detachButtons() {
        next.setOnClickListener(null);
    }

    /**
     * Restores this page's toolbar title and its next-button handler and disables back again,
     * matching the state set in onCreateView; it also requires next and back to be non-null.
     */
    public void attachButtons() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_student_not_use_bus));

        next.setOnClickListener(this);
        back.setEnabled(false);
        back.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite2));
    }

    /**
     * Advances the pager one page from wherever it is, after handing the student at selectedItem
     * to the activity; with no pick yet it only shows a snackbar asking for one.
     */
    @Override
    public void onClick(View v) {
        if (selectedItem != -1) {
            ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewPager);
            studentDetailInfo = studentArrayList.get(selectedItem);
            sendDataInterface = (SendDataInterface) getActivity();
            sendDataInterface.sendData(studentDetailInfo);
            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
        } else {
            Snackbar.make(studentListView, getActivity().getString(R.string.selectStudent), Snackbar.LENGTH_LONG).show();
        }
    }
}
