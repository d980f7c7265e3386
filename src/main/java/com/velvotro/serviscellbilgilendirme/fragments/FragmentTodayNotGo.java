/*
 * Lets the user mark one student as not riding the morning run, the evening run or both on a
 * single date, and cancel such marks. Marks are kept in a JSON list stored through Helper and
 * reported to the server. sendData sets the student and the target date (today, or tomorrow from
 * 18:00 on) and calls isHaveToday, which prunes the stored list, sets the two active flags and
 * repaints the three option views. Tapping an option opens a confirmation dialog whose OK calls
 * SendDailySettingsToServerService with index 0 (morning), 1 (evening) or 2 (both); on a result id
 * of 0 the local list is updated and the activity is finished a second later. sendData must run
 * before any option tap, since the dialogs and the request read studentDetailInfo and
 * calculateDate.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.extensions.FDate;
import com.velvotro.serviscellbilgilendirme.listeners.SendDataInterface;
import com.velvotro.serviscellbilgilendirme.pojo.NotCommingStudent;
import com.velvotro.serviscellbilgilendirme.pojo.NotCommingStudents;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Result;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTodayNotGo extends Fragment implements View.OnClickListener{
    /**
     * Option views, all four routed to onClick in onCreateView.
     */
    LinearLayout morning,evening,everyday,selectDate;
    TextView textMorning,textEvening,textMorningEvening;
    /**
     * Progress dialog created in onCreateView, shown by start() before the request and hidden by
     * stop() in both Retrofit callbacks.
     */
    ServiceDialog serviceDialog = new ServiceDialog();
    /**
     * These belong to the hosting activity's layout, not rootView, so they only reach onClick
     * while attachButtons is in force.
     */
    Button next,back;
    View rootView;
    StudentDetailInfo studentDetailInfo;
    SendDataInterface sendDataInterface;
    /**
     * Target date set by sendData and null until then; only its day and month are compared against
     * stored entries, while the request sends the full date.
     */
    Date calculateDate=null;
    /**
     * True when the stored list already has a morning or evening entry for this student on
     * calculateDate; reset and recomputed by isHaveToday, and read again when OK is pressed to
     * choose between reporting and cancelling.
     */
    Boolean isActiveMorning=false,isActiveEvening=false;
    /**
     * Built in onCreateView with pattern dd.MM.yyyy; formats calculateDate for the Time sent to
     * the server.
     */
    SimpleDateFormat formatter=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView=inflater.inflate(R.layout.fragment_fragment_today_not_go, container, false);
        // Looked up through the activity because the buttons sit outside this fragment's layout.
        back=(Button)getActivity().findViewById(R.id.back);
        next=(Button)getActivity().findViewById(R.id.next);
        morning=(LinearLayout)rootView.findViewById(R.id.morning);
        evening=(LinearLayout)rootView.findViewById(R.id.evening);
        everyday=(LinearLayout)rootView.findViewById(R.id.everyday);
        selectDate=(LinearLayout)rootView.findViewById(R.id.selectDate);
        textMorning=(TextView)rootView.findViewById(R.id.textMorning) ;
        textEvening=(TextView)rootView.findViewById(R.id.textEvening) ;
        textMorningEvening=(TextView)rootView.findViewById(R.id.textMorningEvening) ;
        morning.setOnClickListener(this);
        evening.setOnClickListener(this);
        everyday.setOnClickListener(this);
        selectDate.setOnClickListener(this);
        serviceDialog.Create(getActivity());
        formatter = new SimpleDateFormat("dd.MM.yyyy");
        return rootView;
    }
    /**
     * Reads the stored list and walks it in place: an entry for another day or month is removed
     * and max lowered without advancing i, so the entry that shifted into slot i is checked next.
     * For example, with [A for another day, B for calculateDate] and max 2, A is removed at i 0,
     * max becomes 1, B is now at 0, is checked, i becomes 1 and the loop ends. Entries for
     * calculateDate but other students are kept.
     */
    private void isHaveToday(){
        isActiveMorning=false;
        isActiveEvening=false;
        String json =Helper.getNotCommingInfo(getActivity());
        // With no stored list the method returns before repainting, so the views keep their
        // current look while both flags stay false.
        if(json==null)
            return;
        Gson gson= new Gson();
        NotCommingStudents notCommingStudents=null;
        try
        {
             notCommingStudents = gson.fromJson(json, NotCommingStudents.class);
        }catch (Exception e){e.printStackTrace();}
        if(notCommingStudents==null)
            return;
        int max=notCommingStudents.notCommingStudents.size();
        int calDay=FDate.getDay(calculateDate);
        int calMonth= FDate.getMonth(calculateDate);
        int i=0;
        while(i<max){
        NotCommingStudent notCommingStudent=notCommingStudents.notCommingStudents.get(i);
        if(calDay==notCommingStudent.getDayId()&&calMonth==notCommingStudent.getMonthId()) {
            // Matches on both the route point detail id and the server id, the latter parsed from
            // a string each time; a non-numeric value throws NumberFormatException.
            if(notCommingStudent.getRoutePointDetailId()==studentDetailInfo.getId()&&
                    notCommingStudent.getServerId()==Integer.parseInt(studentDetailInfo.getServerId())){
                // Any matching entry that is not a morning one counts as evening.
                if (notCommingStudent.isMorning()) {
                    isActiveMorning = true;
                } else {
                    isActiveEvening = true;
                }
            }
            i++;
        }else{
            notCommingStudents.notCommingStudents.remove(i);
            max--;
        }
        }
        // The pruned list is written back even when nothing was removed.
        Helper.setNotCommingInfo(getActivity(),gson.toJson(notCommingStudents));

        // Reads the clock again, so only the label wording depends on it here, not which entries
        // matched.
        boolean isTomorrow=isTomorrow();
        // A gray background marks a run already reported and its label offers cancelling;
        // otherwise the rounded background and a report label are used.
        if(isActiveEvening==true){
            evening.setBackground(getResources().getDrawable(R.drawable.button_background_gray));
            if(isTomorrow) {
                textEvening.setText(getResources().getString(R.string.evening_tomorrow_cancel));
            }else {
                textEvening.setText(getResources().getString(R.string.evening_cancel));
            }
        }else {
            evening.setBackground(getResources().getDrawable(R.drawable.background_button_corner));
            if(isTomorrow==false)
                textEvening.setText(getString(R.string.useEvening));
            else
                textEvening.setText(getString(R.string.useEveningTomorrow));
        }
        if(isActiveMorning==true){
            morning.setBackground(getResources().getDrawable(R.drawable.button_background_gray));
            if(isTomorrow==false) {
                textMorning.setText(getResources().getString(R.string.morning_cancel));
            }else
                textMorning.setText(getResources().getString(R.string.morning_tomorrow_cancel));

        }else{
            morning.setBackground(getResources().getDrawable(R.drawable.background_button_corner));
            if(isTomorrow==false)
                textMorning.setText(getString(R.string.useMorning));
            else
                textMorning.setText(getString(R.string.useMorningTomorrow));


        }
        // The combined option shows as reported only when both runs are.
        if(isActiveMorning==true&&isActiveEvening==true){
            everyday.setBackground(getResources().getDrawable(R.drawable.button_background_gray));
            if(isTomorrow==false)
                textMorningEvening.setText(getResources().getString(R.string.morning_evening_cancel));
            else
                textMorningEvening.setText(getResources().getString(R.string.morning_evening_tomorrow_cancel));
        }else{
            everyday.setBackground(getResources().getDrawable(R.drawable.background_button_corner));
            if(isTomorrow==false)
                textMorningEvening.setText(getString(R.string.useMorningEvening));
            else
                textMorningEvening.setText(getString(R.string.useMorningEveningTomorrow));
        }
    }
    /**
     * Clears the click listeners on the shared activity buttons so their taps no longer reach this
     * fragment; their enabled state and color are left as they are.
     */
    public void detachButtons(){
        next.setOnClickListener(null);
        back.setOnClickListener(null);
    }

    /**
     * Sends next and back clicks to onClick, enables both and sets their text color.
     */
    public void attachButtons(){
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        next.setEnabled(true);
        back.setEnabled(true);
        back.setTextColor(ContextCompat.getColor(getActivity(),R.color.list_divider));
        next.setTextColor(ContextCompat.getColor(getActivity(),R.color.list_divider));
    }

    /**
     * Sets the toolbar title, stores the student and fixes calculateDate before isHaveToday reads
     * it; isHaveToday touches the views, so onCreateView must have run first.
     */
    public void sendData(StudentDetailInfo studentDetailInfo){
        Toolbar myToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        myToolbar.setTitle(studentDetailInfo.getStudentName());
        this.studentDetailInfo=studentDetailInfo;
        Calendar calendar = Calendar.getInstance();
        if(isTomorrow()) {
            calendar.add(Calendar.DATE, 1);
        }else {
            // Adding zero leaves the calendar at the current moment, so calculateDate is now.
            calendar.add(Calendar.DATE, 0);
        }
        calculateDate=calendar.getTime();
        isHaveToday();
    }

    @Override
    public void onClick(View v) {
        // Looked up in the activity on every click; only the navigation cases use it.
        ViewPager viewPager=(ViewPager) getActivity().findViewById(R.id.viewPager);
        switch (v.getId()){
            // next and selectDate do the same: hand the student to the activity, which must
            // implement SendDataInterface or the cast throws ClassCastException, then move one
            // page forward.
            case R.id.next:
                sendDataInterface=(SendDataInterface)getActivity();
                sendDataInterface.sendDataDate(studentDetailInfo);
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                break;
            case R.id.back:
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
                break;
            // The message depends on the flag at dialog time, and OK checks the flag again when
            // pressed: an active run is cancelled with state false, otherwise reported with state
            // true.
            case R.id.morning:
                AlertDialog.Builder builderMorning=new AlertDialog.Builder(getActivity());
                if(isActiveMorning){
                    builderMorning.setTitle(getResources().getString(R.string.info));
                    builderMorning.setMessage(getResources().getString(R.string.not_comming_cancel));
                }else{
                    builderMorning.setTitle(getResources().getString(R.string.info));
                    builderMorning.setMessage(getResources().getString(R.string.not_comming));
                }
                builderMorning.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(isActiveMorning){
                            SendDailySettingsToServerService(0,false);
                        }else{
                            SendDailySettingsToServerService(0,true);
                        }



                    }
                });
                // A null listener means the cancel button just dismisses the dialog.
                builderMorning.setNegativeButton(getResources().getString(R.string.cancel), null);
                builderMorning.show();
                break;
            case R.id.evening:
                AlertDialog.Builder builderEvening=new AlertDialog.Builder(getActivity());
                if(isActiveEvening){
                    builderEvening.setTitle(getResources().getString(R.string.info));
                    builderEvening.setMessage(getResources().getString(R.string.not_comming_cancel));
                }else{
                    builderEvening.setTitle(getResources().getString(R.string.info));
                    builderEvening.setMessage(getResources().getString(R.string.not_comming));
                }
                builderEvening.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(isActiveEvening){
                            SendDailySettingsToServerService(1,false);
                        }else{
                            SendDailySettingsToServerService(1,true);
                        }

                    }
                });
                builderEvening.setNegativeButton(getResources().getString(R.string.cancel), null);
                builderEvening.show();

                break;
            // Both runs active leads to cancelling both with index 2; if only one is active, OK
            // reports both.
            case R.id.everyday:
                AlertDialog.Builder builderEveryDay=new AlertDialog.Builder(getActivity());
                if(isActiveEvening&&isActiveMorning){
                    builderEveryDay.setTitle(getResources().getString(R.string.info));
                    builderEveryDay.setMessage(getResources().getString(R.string.not_comming_cancel));
                }else{
                    builderEveryDay.setTitle(getResources().getString(R.string.info));
                    builderEveryDay.setMessage(getResources().getString(R.string.not_comming));
                }
                builderEveryDay.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(isActiveMorning&&isActiveEvening){
                            SendDailySettingsToServerService(2,false);
                        }else{
                            SendDailySettingsToServerService(2,true);
                        }
                    }
                });
                builderEveryDay.setNegativeButton(getResources().getString(R.string.cancel), null);
                builderEveryDay.show();

                break;
            case R.id.selectDate:
                sendDataInterface=(SendDataInterface)getActivity();
                sendDataInterface.sendDataDate(studentDetailInfo);
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                break;
        }
    }
    /**
     * Formats the current time as HHmm and compares it as an integer, so 18:05 gives 1805 and
     * returns true, while 09:30 gives "0930", parsed as 930, and returns false. The device's
     * default time zone applies.
     */
    private boolean isTomorrow(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("HHmm");
        Date now = calendar.getTime();
        String strDate = sdfDate.format(now);
        if (Integer.parseInt(strDate) >= 1800) {//18.00
            return true;
        }else
            return false;
    }
    /**
     * Deletes this student's entries for calculateDate with the same in-place removal as
     * isHaveToday: index 0 removes morning entries, 1 removes evening entries and 2 removes both
     * kinds. Other matching entries advance i and stay. The result is saved through Helper.
     */
    private void removeStudent(NotCommingStudents notCommingStudents, int index){
        int max=notCommingStudents.notCommingStudents.size();
        // An empty list returns before saving, leaving storage untouched.
        if(max==0)
            return;
        int calDay=FDate.getDay(calculateDate);
        int calMonth= FDate.getMonth(calculateDate);
        int i=0;
        while (i<max) {
            NotCommingStudent notCommingStudent = notCommingStudents.notCommingStudents.get(i);
            if(calDay==notCommingStudent.getDayId()&&calMonth==notCommingStudent.getMonthId()&&
                     studentDetailInfo.getId()==notCommingStudent.getRoutePointDetailId()&&
                    Integer.parseInt(studentDetailInfo.getServerId())==notCommingStudent.getServerId()) {
                if(index==0 && notCommingStudent.isMorning()) {
                    notCommingStudents.notCommingStudents.remove(i);
                    max--;
                }else if(index==1 && notCommingStudent.isMorning()==false){
                    notCommingStudents.notCommingStudents.remove(i);
                    max--;
                }else if(index==2 ){
                    notCommingStudents.notCommingStudents.remove(i);
                    max--;
                }else
                    i++;
            }else {
                i++;
            }

        }
        Gson gson= new Gson();
        Helper.setNotCommingInfo(getActivity(),gson.toJson(notCommingStudents));
    }

    /**
     * Builds one Time with the formatted date and gotoState, packs it with credentials, the
     * encoded name, the server id and the index into a JSON object, encrypts the string and
     * enqueues it with Retrofit. On Android, Retrofit runs the callbacks on the main thread, where
     * they update views and storage.
     */
    public void SendDailySettingsToServerService(final int index,boolean gotoState){
        ArrayList<Time> arrayListTimes = new ArrayList<Time>();
        arrayListTimes.add(new Time(formatter.format(calculateDate), gotoState));
        JSONArray jsonArray = null;
        Gson gson = new Gson();
        try {
            // Gson writes the list as JSON text, which is reparsed into an org.json JSONArray so
            // it nests as an array inside the request object rather than as a quoted string; on
            // JSONException jsonArray stays null.
            String json=gson.toJson(arrayListTimes, new TypeToken<ArrayList<Time>>(){}.getType());
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        serviceDialog.start();
        String studentnameencoded;
        try {
             // The name is URL-encoded as UTF-8; if that encoding is unsupported the raw name is
             // sent instead.
             studentnameencoded = URLEncoder.encode(studentDetailInfo.getStudentName(), "UTF-8");
        }catch (UnsupportedEncodingException ex){
            studentnameencoded=studentDetailInfo.getStudentName();
            ex.printStackTrace();
        }

        UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
        IApiService retroInterface = RetroClient.getApiServiceServisAracim();

        // State carries the index, so the server gets 0, 1 or 2 alongside the true or false value
        // inside DateTimes.
        Map<String,Object> map= new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        map.put("Name", studentnameencoded);
        map.put("DateTimes",jsonArray);
        map.put("ServerId", studentDetailInfo.getServerId());
        map.put("State",index);
        JSONObject jsonObject = new JSONObject(map);
        String jData=jsonObject.toString();

        // The whole request JSON is encrypted with the key from Helper, and the resulting string
        // is the only argument of the call.
        String jEncryptedAndroid= Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),jData);
        Call<RJData> call = retroInterface.dailySettingsgoStates(jEncryptedAndroid);
        // Final copy read by the anonymous callback.
        final boolean finalGotoState = gotoState;
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                // isSuccessful covers HTTP 2xx only; within it, only a result id of 0 counts as
                // success, and every other outcome shows the same generic message.
                if (response.isSuccessful()) {
                    RJData rjData = response.body();
                    Result result=rjData.getResultClass();
                    if(result.getResultId()==0){
                        // The server message is URL-decoded before it is shown; the one-argument
                        // decode uses the platform default charset.
                        Snackbar.make(morning, URLDecoder.decode(result.getResultMessage()), Snackbar.LENGTH_LONG).show();
                        String json=Helper.getNotCommingInfo(getActivity());
                        Gson gson=new Gson();
                        NotCommingStudents notCommingStudents=null;
                        // With no stored list a fresh NotCommingStudents is used so new entries
                        // have somewhere to go.
                        if(json==null)
                            notCommingStudents= new NotCommingStudents();
                        else
                            notCommingStudents=gson.fromJson(json, NotCommingStudents.class);
                        // Reporting adds a morning entry for index 0 or 2 and an evening entry for
                        // index 1 or 2, so index 2 adds two. Existing entries are not checked, so
                        // reporting both when morning is already stored leaves two morning
                        // entries.
                        if(finalGotoState==true) {
                            if (index == 0 || index == 2) {
                                NotCommingStudent student = new NotCommingStudent();
                                student.setDayId(FDate.getDay(calculateDate));
                                student.setMonthId(FDate.getMonth(calculateDate));
                                student.setRoutePointDetailId(studentDetailInfo.getId());
                                Log.d("ServisCell Bilgi", "Id :" + studentDetailInfo.getId());
                                student.setServerId(Integer.parseInt(studentDetailInfo.getServerId()));
                                student.setMorning(true);
                                notCommingStudents.notCommingStudents.add(student);
                            }
                            if (index == 1 || index == 2) {
                                NotCommingStudent student = new NotCommingStudent();
                                student.setDayId(FDate.getDay(calculateDate));
                                student.setMonthId(FDate.getMonth(calculateDate));
                                student.setRoutePointDetailId(studentDetailInfo.getId());
                                Log.d("ServisCell Bilgi", "Id :" + studentDetailInfo.getId());
                                student.setServerId(Integer.parseInt(studentDetailInfo.getServerId()));
                                student.setMorning(false);
                                notCommingStudents.notCommingStudents.add(student);
                            }
                            Helper.setNotCommingInfo(getActivity(), gson.toJson(notCommingStudents));
                        }else{

                          // Cancelling filters the list in removeStudent, which also saves it.
                          removeStudent(notCommingStudents,index);
                        }
                        // The Handler posts to the thread running this callback; the activity is
                        // finished after 1000 ms, and the null check covers the fragment being
                        // detached by then.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().finish();
                            }
                        }, 1000L);
                    }
                    else{
                        // Reached when the server answers with a result id other than 0; storage
                        // is left unchanged.
                        Snackbar.make(morning, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(morning, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                // Network or conversion failure: the dialog is hidden, the generic message shown,
                // and the stored list left unchanged.
                serviceDialog.stop();
                Snackbar.make(morning, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
            }

        });
    }
}
