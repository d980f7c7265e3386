/*
 * Lists students whose morning or evening route is inactive and lets the user follow a student's
 * service bus on a map. A row's follow button shows the progress dialog, checks the network and
 * calls BusListService; when offline it shows a NetworkDialog whose event retries that same call.
 * BusListService sends the stored phone, password and URL-encoded student name as one encrypted
 * JSON parameter. On a zero result id, setRouteListInfo stores today's morning and evening routes
 * in two adapter fields, and followMap uses the time of day to open FollowOnMapTempActivity or
 * show a dialog. Those two route fields are shared by every row, so each lookup overwrites the
 * previous one.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.FollowOnMapTempActivity;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Array adapter over StudentDetailInfo rows that also owns one ServiceDialog, created in the
 * constructor and reused as the progress indicator by every request.
 */
public class NotActiveStudentAdapter extends ArrayAdapter<StudentDetailInfo> {

    Activity activity;
    List<StudentDetailInfo> notActiveStudents;
    /**
     * Initialised once with the activity, started before each request and stopped in each callback
     * path.
     */
    ServiceDialog serviceDialog;
    /**
     * Holds the most recent route-list reply and is replaced on every successful response.
     */
    ServiceBus serviceBus;
    /**
     * Today's morning and evening routes from the last successful lookup, or null when none was
     * active today; written by setRouteListInfo and read by followMap.
     */
    RouteListInfo routeListInfoMor = null;
    RouteListInfo routeListInfoEve = null;

    /**
     * The same list is handed to ArrayAdapter and kept in notActiveStudents, so getCount and
     * getView read the items the superclass holds.
     */
    public NotActiveStudentAdapter(@NonNull Activity context, int resource,
                                   List<StudentDetailInfo> students) {
        super(context, resource, students);
        activity = context;
        serviceDialog = new ServiceDialog();
        serviceDialog.Create(activity);

        notActiveStudents = students;
    }


    @Override
    public int getCount() {
        return notActiveStudents.size();
    }


    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A recycled row already carries its ViewHolder in its tag, so the three child views are
        // looked up only when a row is first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_view_notactivestudent_item, parent, false);
            holder = new ViewHolder();
            //add element on holder
            holder.buttonFollow = convertView.findViewById(R.id.buttonFollow);
            holder.textViewStudentDetail = convertView.findViewById(R.id.textViewStudentDetail);
            holder.textViewStudentName = convertView.findViewById(R.id.textViewStudentName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StudentDetailInfo studentDetailInfo = notActiveStudents.get(position);

        holder.textViewStudentName.setText(studentDetailInfo.getStudentName());

        // Picks the detail text from the two route flags: both inactive gives morning_evening,
        // only the morning inactive gives only_morning, and only the evening inactive gives
        // only_evening. When both are active no branch runs and the text is not set here.
        if (!studentDetailInfo.getMorningRouteIsActive() && !studentDetailInfo.getEveningRouteIsActive()) {
            holder.textViewStudentDetail.setText(activity.getResources().getString(R.string.morning_evening));
        } else if (!studentDetailInfo.getMorningRouteIsActive()) {
            holder.textViewStudentDetail.setText(activity.getResources().getString(R.string.only_morning));
        } else if (!studentDetailInfo.getEveningRouteIsActive()) {
            holder.textViewStudentDetail.setText(activity.getResources().getString(R.string.only_evening));
        }
        // Captured as a final local so the anonymous listeners can later use it as the Snackbar
        // anchor.
        final Button buttonFollow = holder.buttonFollow;
        holder.buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the network check. The offline branch stops
                // it before the NetworkDialog appears, and on the online path BusListService's
                // callbacks stop it.
                serviceDialog.start();

                new CheckNetwork().send(new IsNetworkAvailableListener() {
                    @Override
                    public void isNetworkAvailable(boolean isNetworkAvailable) {
                        if (isNetworkAvailable) {
                            BusListService(studentDetailInfo, buttonFollow);
                        } else {
                            serviceDialog.stop();
                            NetworkDialog networkDialog = new NetworkDialog(activity);
                            networkDialog.show();
                            // Retrying from the network dialog calls BusListService directly,
                            // without running the network check again.
                            networkDialog.setCustomEventListener(new networkListener() {
                                @Override
                                public void onEvent() {
                                    BusListService(studentDetailInfo, buttonFollow);
                                }
                            });
                        }
                    }
                });


            }
        });


        return convertView;
    }


    /**
     * Fetches the user's routes for one student and, on a zero result id, hands them to
     * setRouteListInfo. The call is asynchronous, so this method returns before any reply arrives.
     */
    public void BusListService(final StudentDetailInfo studentDetailInfo, final Button buttonFollow) {

        serviceDialog.start();

        final UserInformation userInformationPojo = Helper.getUserInformationPojo(activity);
        String encodedName = "";
        // UTF-8 is a charset every Java platform must support, so the fallback to the raw name is
        // not expected to run.
        try {
            encodedName = URLEncoder.encode(studentDetailInfo.getStudentName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedName = studentDetailInfo.getStudentName();
        }


        IApiService service = RetroClient.getApiServiceServisAracim();

        Map<String, Object> _param = new HashMap<>();
        _param.put("Phone", userInformationPojo.getPhoneNumber());
        _param.put("Password", userInformationPojo.getPassword());
        _param.put("name", encodedName);
        // The request map holds four keys, and DayCount is always sent as 7.
        _param.put("DayCount", 7);

        // The map is serialised to one JSON string and passed through Helper.encrypt with the key
        // from Helper.getKeyForAndroidAES, so the service receives a single string argument
        // instead of separate fields.
        JSONObject jsonObject= new JSONObject(_param);
        String encryptedParam = Helper.encrypt(Helper.getKeyForAndroidAES(getContext()), jsonObject.toString());
        Call<RJData> busList = service.routelist(encryptedParam);
        // Retrofit on Android delivers these callbacks on the main thread, which lets them stop
        // the dialog, show a Snackbar and start an activity directly.
        busList.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // The dialog is stopped for every response. A non-2xx response then does nothing
                // else and shows no message.
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    RJData rjData = response.body();
                    serviceBus = rjData.getServiceBusClass();
                    // A result id of 0 is the only case that goes on to route selection. Any other
                    // id shows the server's message in a Snackbar on the row's follow button.
                    if (serviceBus.getResultId() == 0) {

                        setRouteListInfo(serviceBus, studentDetailInfo);


                    } else {
                        Snackbar snackbar = Snackbar.make(buttonFollow, serviceBus.getResultMessage(), Snackbar.LENGTH_LONG);


                        snackbar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {

                // A transport failure only hides the progress dialog; no message is shown.
                serviceDialog.stop();
            }
        });
    }

    /**
     * Maps the weekday that lies day days from now to an index from Monday as 0 to Sunday as 6,
     * matching the switch cases in setRouteListInfo. Example: on a Saturday getDayId(0) returns 5,
     * while getDayId(1) lands on Sunday, matches no test and falls through to 6.
     */
    private int getDayId(int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, day);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek == Calendar.MONDAY) {
            return 0;
        }

        if (dayOfWeek == Calendar.TUESDAY) {
            return 1;
        }
        if (dayOfWeek == Calendar.WEDNESDAY) {
            return 2;
        }
        if (dayOfWeek == Calendar.THURSDAY) {
            return 3;
        }
        if (dayOfWeek == Calendar.FRIDAY) {
            return 4;
        }
        if (dayOfWeek == Calendar.SATURDAY) {
            return 5;
        }

        return 6;
    }

    private void setRouteListInfo(ServiceBus serviceBus, StudentDetailInfo studentDetailInfo) {

        // routes of a previously followed student must not carry over
        routeListInfoMor = null;
        routeListInfoEve = null;

        // Only today's weekday is used, even though the request asks for seven days.
        int day = getDayId(0);
        List<RouteListInfo> routeListInfos = serviceBus.getRouteListInfo();
        // Each route flagged active for today goes into the morning or evening slot according to
        // getIsMorning, and routes not active today are skipped. A later match overwrites an
        // earlier one, so with two active morning routes the last one in the list wins.
        for (RouteListInfo rli : routeListInfos) {
            boolean isMor = rli.getIsMorning();
            switch (day) {
                case 0: {
                    if (rli.getRouteStateMon() && isMor) {
                        routeListInfoMor = rli;
                    } else if (rli.getRouteStateMon() && !isMor) {
                        routeListInfoEve = rli;
                    }
                    break;
                }
                case 1: {
                    if (rli.getRouteStateTue() && isMor) {
                        routeListInfoMor = rli;
                    } else if (rli.getRouteStateTue() && !isMor) {
                        routeListInfoEve = rli;
                    }
                    break;
                }
                case 2: {
                    if (rli.getRouteStateWed() && isMor) {
                        routeListInfoMor = rli;
                    } else if (rli.getRouteStateWed() && !isMor) {
                        routeListInfoEve = rli;
                    }
                    break;
                }
                case 3: {
                    if (rli.getRouteStateThu() && isMor) {
                        routeListInfoMor = rli;
                    } else if (rli.getRouteStateThu() && !isMor) {
                        routeListInfoEve = rli;
                    }
                    break;
                }
                case 4: {
                    if (rli.getRouteStateFri() && isMor) {
                        routeListInfoMor = rli;
                    } else if (rli.getRouteStateFri() && !isMor) {
                        routeListInfoEve = rli;
                    }
                    break;
                }
                case 5: {
                    if (rli.getRouteStateSat() && isMor) {
                        routeListInfoMor = rli;
                    } else if (rli.getRouteStateSat() && !isMor) {
                        routeListInfoEve = rli;
                    }
                    break;
                }
                case 6: {
                    if (rli.getRouteStateSun() && isMor) {
                        routeListInfoMor = rli;
                    } else if (rli.getRouteStateSun() && !isMor) {
                        routeListInfoEve = rli;
                    }
                    break;
                }
            }
        }

        // followMap runs even when both slots stayed null, and in that case it ends with the
        // no-service dialog.
        followMap(studentDetailInfo);
    }

    /**
     * Reads the clock as an HHmm number and compares it with noon. For example, 09:45 gives 945,
     * which is below 1200 and counts as morning, while 12:00 gives 1200 and counts as afternoon.
     */
    private boolean isMorning() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        int hourAndMinute = Integer.parseInt(dateFormat.format(now.getTime()));
        if (hourAndMinute < 1200)
            return true;
        else
            return false;
    }

    /**
     * Picks the route for the current half of the day and either opens the map or shows a dialog.
     * Each branch that finds a route returns, so one call produces exactly one outcome.
     */
    private void followMap(StudentDetailInfo studentDetailInfo) {
        // In test mode the morning route opens the map without the time-window check; the evening
        // branch has no such bypass.
        boolean isTestActive = Helper.isTestEnabled(activity);

        if (isMorning()) {
            //sabah
            if (routeListInfoMor != null) {
                if (isTestActive) {
                    startMapActivity(
                            routeListInfoMor.getVehicleId(),
                            studentDetailInfo.getRecordId(),
                            routeListInfoMor.getEndTime(),
                            routeListInfoMor.getRouteID(),
                            routeListInfoMor.getPointDetailID(),
                            routeListInfoMor.getRoutePointID(),
                            studentDetailInfo.getServerId()
                    );
                } else {
                    if (isTimeSuitable(routeListInfoMor)) {
                        startMapActivity(
                                routeListInfoMor.getVehicleId(),
                                studentDetailInfo.getRecordId(),
                                routeListInfoMor.getEndTime(),
                                routeListInfoMor.getRouteID(),
                                routeListInfoMor.getPointDetailID(),
                                routeListInfoMor.getRoutePointID(),
                                studentDetailInfo.getServerId()
                        );
                    } else {
                        showNotOnTimeDialog(routeListInfoMor, true);
                    }
                }
                return;
            }
        }
        //akşam
        if (!isMorning()) {
            if (routeListInfoEve != null) {
                if (isTimeSuitable(routeListInfoEve)) {
                    startMapActivity(
                            routeListInfoEve.getVehicleId(),
                            studentDetailInfo.getRecordId(),
                            routeListInfoEve.getEndTime(),
                            routeListInfoEve.getRouteID(),
                            routeListInfoEve.getPointDetailID(),
                            routeListInfoEve.getRoutePointID(),
                            studentDetailInfo.getServerId()
                    );
                } else {
                    showNotOnTimeDialog(routeListInfoEve, true);
                }


                return;
            }
        }

        // Reached when the slot for the current half of the day is null.
        showNoServiceBusAvailableDialog();
    }

    /**
     * Shows a custom dialog with a follow or watch message followed by the route's "start - end"
     * time. Every call in this class passes true, so the follow message is the one used.
     */
    private void showNotOnTimeDialog(RouteListInfo routeListInfo, boolean isFollow) {
        String message;
        String watchMessage = activity.getString(R.string.time_for_watch_not_suitable);
        String followMessage = activity.getString(R.string.time_for_follow_not_suitable);

        if (isFollow) {
            message = followMessage;
        } else {
            message = watchMessage;
        }

        String routeTime = routeListInfo.getStartTime() + " - " + routeListInfo.getEndTime();


        String fullMessage = message + "\n" + routeTime;

        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature must run before setContentView adds content, or Android rejects the
        // feature request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_not_on_time);
        dialog.setTitle("");

        TextView textView = dialog.findViewById(R.id.textView);
        textView.setText(fullMessage);

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The window size is set after show so it applies to the created dialog window. 6 * width
        // / 7 multiplies first: a 1080 px wide screen gives 6480 / 7 = 925 px, whereas dividing
        // first would give 154 * 6 = 924.
        dialog.show();

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(6 * width / 7, height);
    }

    /**
     * Uses the same dialog pattern as showNotOnTimeDialog, with its own layout and a fixed
     * message; Cancel only dismisses it.
     */
    private void showNoServiceBusAvailableDialog() {
        String message = activity.getString(R.string.no_service_bus_available);


        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_no_service_bus_available);
        dialog.setTitle("");

        TextView textView = dialog.findViewById(R.id.textView);
        textView.setText(message);

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(6 * width / 7, height);
    }

    /**
     * Starts the map screen for one route. Vehicle, end time, route, point detail and route point
     * come from the route, while record and server ids come from the student; the receiving
     * activity has to read them under these same key names.
     */
    private void startMapActivity(int vehicleId, String recordId, String endTime, int routeId, int pointDetailId, int routePointId, String serverId) {
        Intent followIntent = new Intent(activity, FollowOnMapTempActivity.class);

        followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        followIntent.putExtra("serverId", serverId);
        followIntent.putExtra("vehicleId", vehicleId);
        followIntent.putExtra("recordId", recordId);
        followIntent.putExtra("endTime", endTime);
        followIntent.putExtra("routeId", routeId);
        followIntent.putExtra("pointDetailId", pointDetailId);

        followIntent.putExtra("routePointId", routePointId);

        activity.startActivity(followIntent);
    }

    /**
     * Splits "HH:mm" at the colon, so "07:30" gives ["07", "30"]; callers read only the first two
     * parts.
     */
    private String[] getParsedTime(String time) {
        return time.split(":");
    }

    /**
     * True when the current time lies between the route's start and end times on today's date,
     * both ends included. Example: start "07:00" and end "08:30" give true at 07:45 and false at
     * 08:31, and an end earlier than the start matches no time. A part that is not a number makes
     * Integer.parseInt throw, and a time without a colon has no index 1.
     */
    private boolean isTimeSuitable(RouteListInfo routeListInfo) {
        String start = routeListInfo.getStartTime();
        String end = routeListInfo.getEndTime();


        String[] baslangicSaat = getParsedTime(start);
        String[] bitisSaat = getParsedTime(end);

        int baslangicSaatInt = Integer.parseInt(baslangicSaat[0]);
        int baslangicDakikaInt = Integer.parseInt(baslangicSaat[1]);

        int bitisSaatInt = Integer.parseInt(bitisSaat[0]);
        int bitisDakikaInt = Integer.parseInt(bitisSaat[1]);

        Calendar now = Calendar.getInstance();
        // Both calendars start as the current moment and only hour and minute are replaced, so
        // date, seconds and milliseconds carry over from now.
        Calendar baslangic = Calendar.getInstance();
        baslangic.set(Calendar.HOUR_OF_DAY, baslangicSaatInt);
        baslangic.set(Calendar.MINUTE, baslangicDakikaInt);


        Calendar bitis = Calendar.getInstance();
        bitis.set(Calendar.HOUR_OF_DAY, bitisSaatInt);
        bitis.set(Calendar.MINUTE, bitisDakikaInt);

        long longNow = now.getTimeInMillis();
        long longBaslangic = baslangic.getTimeInMillis();
        long longBitis = bitis.getTimeInMillis();

        if (longNow >= longBaslangic &&
                longNow <= longBitis) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Holds a row's three views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView textViewStudentName;
        TextView textViewStudentDetail;
        Button buttonFollow;


    }


}
