/*
 * This page of a ViewPager flow sends a student's daily service setting to the server. It works
 * with the host activity's back and next buttons, pager and StepperIndicator. sendData supplies
 * the student and time list that the request reads, so it must run before a choice is tapped.
 * Tapping morning, evening or everyday sends state 0, 1 or 2. The JSON body is encrypted with a
 * key from Helper, the indicator moves to step 3 while the call runs, and it goes back to step 2
 * on any failure. On success the server's message is shown and the activity closes about a second
 * later.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.badoualy.stepperindicator.StepperIndicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Result;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Time;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentStudentCheck extends Fragment implements View.OnClickListener {


    View rootView;
    LinearLayout morning, evening, everyday;
    Button back, next;
    StudentDetailInfo studentDetailInfo;
    ServiceDialog serviceDialog = new ServiceDialog();
    ArrayList<Time> dateTimes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_fragment_student_check, container, false);
        // back and next live in the activity layout rather than in this fragment's view, so they
        // are looked up through getActivity.
        back = (Button) getActivity().findViewById(R.id.back);
        next = (Button) getActivity().findViewById(R.id.next);
        morning = (LinearLayout) rootView.findViewById(R.id.morning);
        evening = (LinearLayout) rootView.findViewById(R.id.evening);
        everyday = (LinearLayout) rootView.findViewById(R.id.everyday);
        morning.setOnClickListener(this);
        evening.setOnClickListener(this);
        everyday.setOnClickListener(this);
        // Must run before SendDailySettingsToServerService calls start and stop on the dialog.
        serviceDialog.Create(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Detaches the back handler. attachButtons attaches it again and disables next.
     */
    public void detachButtons() {

        back.setOnClickListener(null);
    }

    /**
     * This page moves on only through the three choices, so next is disabled and greyed with
     * colorWhite2 while back is wired to this fragment.
     */
    public void attachButtons() {
        back.setOnClickListener(this);
        next.setEnabled(false);
        next.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite2));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        final ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        switch (view.getId()) {
            case R.id.back:
                // Moves one page back. On the first page the pager clamps the index to 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;

            case R.id.morning:
                SendDailySettingsToServerService(0);
                break;

            case R.id.evening:
                SendDailySettingsToServerService(1);
                break;

            case R.id.everyday:
                SendDailySettingsToServerService(2);
                break;
        }
    }

    /**
     * Stores the references as given. The request reads both fields, so this must be called before
     * any choice is clicked.
     */
    public void sendData(StudentDetailInfo student, ArrayList<Time> dateTimes) {
        studentDetailInfo = student;
        this.dateTimes = dateTimes;
    }

    public void SendDailySettingsToServerService(final int studentState) {
        Gson gson = new Gson();
        JSONArray jsArray = null;
        // The TypeToken keeps the Time element type when the list is serialized.
        Type listType = new TypeToken<ArrayList<Time>>() {
        }.getType();
        String dateTimeEncodeJSON = gson.toJson(dateTimes, listType);
        try {
            // The JSON is parsed back into a JSONArray so that JSONObject nests DateTimes as an
            // array rather than as a quoted string.
            jsArray = new JSONArray(dateTimeEncodeJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final StepperIndicator indicator = (StepperIndicator) getActivity().findViewById(R.id.indicator);
        // Step 3 marks the request as in flight. Every failure path sets the indicator back to 2.
        indicator.setCurrentStep(3);
        serviceDialog.start();
        UserInformation userInformationPojo = Helper.getUserInformationPojo(getActivity());
        IApiService apiService = RetroClient.getApiServiceServisAracim();
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Phone", userInformationPojo.getPhoneNumber());
        jsonParams.put("Password", userInformationPojo.getPassword());

        try {
            // The name is URL-encoded as UTF-8 before encryption. For example, "Ali Can" becomes
            // "Ali+Can".
            jsonParams.put("Name", URLEncoder.encode(studentDetailInfo.getStudentName(), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        jsonParams.put("DateTimes", jsArray);
        jsonParams.put("ServerId", studentDetailInfo.getServerId());
        jsonParams.put("State", studentState);
        JSONObject jsonParamsFormed = new JSONObject(jsonParams);
        String postParametersStr = jsonParamsFormed.toString();
        String encryptionKey = Helper.getKeyForAndroidAES(getActivity());
        // The whole JSON string, including phone and password, is encrypted with the AES key from
        // Helper and sent as the only request parameter.
        String postParametersStrEncoded = Helper.encrypt(encryptionKey, postParametersStr);
        Call<RJData> call = apiService.dailySettingsgoStates(postParametersStrEncoded);
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (!isAdded())
                    return;
                if (response.isSuccessful()) {
                    Result resultClass = response.body().getResultClass();
                    // A resultId of 0 means success. Any other id leaves the user on step 2 with a
                    // generic message rather than the server's text.
                    if (resultClass.getResultId() == 0) {
                        Snackbar.make(morning, resultClass.getResultMessage(), Snackbar.LENGTH_LONG).show();
                        Handler h = new Handler();
                        // The 1000 ms delay keeps the success snackbar visible before the activity
                        // closes. The null check covers a fragment that was detached during the
                        // wait.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().finish();
                            }
                        }, 1000);

                    } else {
                        indicator.setCurrentStep(2);
                        Snackbar.make(morning, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    indicator.setCurrentStep(2);
                    Snackbar.make(morning, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                // The indicator and dialog are reset before the isAdded check, so they are
                // restored even when no snackbar can be shown.
                indicator.setCurrentStep(2);
                serviceDialog.stop();
                if (!isAdded())
                    return;
                Snackbar.make(morning, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();

            }
        });
    }
}
