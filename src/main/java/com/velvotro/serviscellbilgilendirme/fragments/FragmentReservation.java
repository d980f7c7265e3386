/*
 * Lets the user pick a temporary route for the first stored student whose move type id is 2, then
 * submit that route to the web service. The public `reservation` flag switches the titles, the
 * prompts and which routes are offered: routes whose shift type is 2, or all other routes. The
 * select button calls loadRoute, which fetches routes, and showRoute filters them into a list
 * dialog. Picking a route stores selectedRoute and shows the time panel. The this-day button asks
 * for confirmation, then addRoute posts the choice, and a success calls clearData to reset the
 * shared state.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.helper.gson.GsonCreator;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.AddTempRouteRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.GetTempRouteRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetTempRouteResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetTempRoutesResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Result;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentReservation extends Fragment implements View.OnClickListener {
    /**
     * Read in onCreateView, onClick and showRoute, so it must be set before the view is created.
     * True gives reservation wording and routes whose shift type is null or not 2. False gives
     * additional-vehicle wording and only routes with shift type 2.
     */
    public boolean reservation = false;
    /**
     * Holds the filtered routes behind the selection dialog, in the same order as the dialog
     * items, so the clicked index maps straight into this list.
     */
    List<GetTempRoutesResult> routes=new ArrayList<>();
    /**
     * Set when a dialog item is picked, cleared by clearData and read by addRoute, so a submission
     * relies on a route having been chosen first.
     */
    GetTempRoutesResult selectedRoute=null;
    View view;

    LinearLayout linearLayoutTime;
    Button buttonSelectRoute,buttonThisDay;
    /**
     * Cache filled by getStudent and cleared by clearData, so the next lookup after a successful
     * submission reads the database again.
     */
    StudentDetailInfo activeStudent;
    public FragmentReservation() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_reservation, container, false);
        String title;
        if(reservation){
            title=getString(R.string.reservation);
        }else{
            title=getString(R.string.additional_vehicle);
        }
        // The cast assumes the host is an AppCompatActivity; the action bar's custom view is
        // replaced and its action_title text set to the mode-specific title.
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setCustomView(R.layout.custom_action_free);
            View mCustomView = mActionBar.getCustomView();
            TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.action_title);
            mTitleTextView.setText(title);
        }
        TextView labelTitle=(TextView) view.findViewById(R.id.labelTitle);
        if(reservation){
            labelTitle.setText(getString(R.string.reservation_route_select));
        }else{
            labelTitle.setText(getString(R.string.additional_route_select));
        }
        linearLayoutTime=(LinearLayout) view.findViewById(R.id.linearLayoutTime);
        buttonSelectRoute=(Button) view.findViewById(R.id.buttonSelectRoute);
        buttonThisDay=(Button) view.findViewById(R.id.buttonThisDay);

        buttonThisDay.setOnClickListener(this);
        buttonSelectRoute.setOnClickListener(this);

        // Starts with the time panel hidden and the default button text until a route is chosen.
        clearData();
        return view;
    }

    /**
     * Returns the screen to its initial state; called on creation and after a successful add.
     */
    private void clearData(){
        linearLayoutTime.setVisibility(View.GONE);
        selectedRoute=null;
        buttonSelectRoute.setText(getString(R.string.select_route));
        activeStudent=null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonThisDay) {
            String msg;
            if (reservation) {
                msg = getString(R.string.reservation_do_question);
            } else {
                msg = getString(R.string.additional_vehicle_do_question);

            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.info));
            alertDialog.setMessage(msg);

            // Yes starts the asynchronous add and closes the dialog at once; the result arrives
            // later through addRoute's callback.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        addRoute();
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }else if (view.getId() == R.id.buttonSelectRoute){
            loadRoute();
        }
    }

    /**
     * Returns the cached student if present; otherwise scans all students from DBManager and
     * caches the first with move type id 2. It returns null when none matches or when the database
     * read throws, and caches nothing in either case, so a later call retries.
     */
    private StudentDetailInfo getStudent() {
        if(activeStudent!=null)
            return activeStudent;
        try {
            List<StudentDetailInfo> studentList = new DBManager(getContext()).getAllStudents();
            for (StudentDetailInfo student : studentList) {
                if (student.getMoveTypeId() == 2) {
                    activeStudent = student;
                    return student;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public void loadRoute() {
        StudentDetailInfo activeStudent = getStudent();
        // Without a matching student, a warning is shown and no request or progress dialog is
        // started.
        if(activeStudent==null)
        {
            Helper.showWarning(view, getString(R.string.not_find_personnel));
            return;
        }
        // The progress dialog is dismissed in both callbacks, on success, error and failure alike.
        Helper.showProgressDialog(getActivity());
        UserInformation userInf = Helper.getUserInformationPojo(getContext());

        Gson gson = GsonCreator.Instance();
        GetTempRouteRequest model = new GetTempRouteRequest();
        // The student name is URL-encoded with the single-argument encoder, which uses the
        // platform default charset, before the model is serialized.
        model.setName( URLEncoder.encode(activeStudent.getStudentName()));
        model.setPassword(userInf.getPassword());
        model.setPhoneNumber(userInf.getPhoneNumber());
        // The model is serialized to JSON, encrypted with the key from Helper.getKeyForAndroidAES,
        // and the result is the only argument of getTempRoutes; enqueue runs the call off the main
        // thread.
        Call<RJData> call = RetroClient.getApiServiceServisAracim().getTempRoutes(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()), gson.toJson(model)));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                Helper.dismissProgressDialog();
                // A 2xx response is unwrapped by RJData.getData into GetTempRouteResult; result id
                // 0 leads to showRoute, any other id shows the server's message. Non-2xx responses
                // show the internet error.
                if (response.isSuccessful()) {

                    GetTempRouteResult result = response.body().getData(GetTempRouteResult.class);
                    if(result.getResultId()==0){
                        showRoute(result);
                    }else {
                        Helper.showWarning(buttonSelectRoute, result.getResultMessage());
                    }
                }
                else {
                    Helper.showInternetError(view, getContext());
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                Helper.dismissProgressDialog();
                Helper.showInternetError(view,getContext());
            }
        });
    }
    /**
     * Rebuilds routes from the response, skipping routes whose status is false. For example,
     * active routes with shift types null, 1 and 2 give null and 1 in reservation mode and only 2
     * otherwise. An empty result shows a warning and no dialog.
     */
    public void showRoute(GetTempRouteResult result) {
        routes.clear();
        for (GetTempRoutesResult route:result.getRoutes())
        {
            if(!route.isStatus())
                continue;
            if(reservation){
                // The null test comes first because the shift type is a boxed value, and comparing
                // a null with 2 would throw while unboxing.
                if(route.getShiftType()==null||route.getShiftType()!=2) {
                    routes.add(route);
                }
            }else {
                if(route.getShiftType()!=null&&route.getShiftType()==2) {
                    routes.add(route);
                }
            }
        }

        if(routes.size()==0)
        {
            Helper.showWarning(buttonSelectRoute,getString(R.string.not_found_route));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_route));

        // Parallel to routes, so item index i in the dialog is routes.get(i).
        String[] routeNames = new String[routes.size()];

        for (int i = 0; i < routes.size(); i++) {
            routeNames[i] = routes.get(i).getRouteName();

        }

        builder.setItems(routeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the pick, shows its name on the select button and reveals the time panel.
                selectedRoute=routes.get(which);
                buttonSelectRoute.setText(selectedRoute.getRouteName());
                linearLayoutTime.setVisibility(View.VISIBLE);
            }
        });

        // A null listener means the negative button only dismisses the list, leaving any earlier
        // selection in place.
        builder.setNegativeButton("İptal", null);
        builder.show();
    }
    /**
     * Builds the request from the stored phone number and password, the selected route id, a
     * cancel-active-route value of 1 and the cached student's name. It is encrypted through the
     * Helper.encrypt overload that takes the model and the activity.
     */
    public void addRoute() {
        Helper.showProgressDialog(getActivity());
        AddTempRouteRequest model =new AddTempRouteRequest();
        UserInformation userInf = Helper.getUserInformationPojo(getContext());
        model.setPhoneNumber(userInf.getPhoneNumber());
        model.setPassword(userInf.getPassword());
        model.setRouteId(selectedRoute.getRouteId());
        model.setCancelActiveRoute(1);
        model.setStudentName(activeStudent.getStudentName());

        Call<RJData> call = RetroClient.getApiServiceServisAracim().addTempRoute(Helper.encrypt(model,getActivity()));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                Helper.dismissProgressDialog();
                // The response can arrive after the fragment is detached, and getString or the
                // views would then fail; the progress dialog is still dismissed first.
                if (!isAdded())
                    return;
                if (response.isSuccessful()) {

                    Result result = response.body().getData(Result.class);
                    // On result id 0 the form is cleared, so another route must be selected before
                    // the next submission.
                    if(result.getResultId()==0) {
                        Helper.showInfo(buttonSelectRoute, getString(R.string.complated));
                        clearData();
                    }
                    else
                        Helper.showWarning(buttonSelectRoute, result.getResultMessage());
                }
                else {
                    // Non-2xx responses show a generic error, and any exception raised while
                    // showing it is only printed.
                    try {
                        Helper.showError(buttonSelectRoute,"error");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                Helper.dismissProgressDialog();
                // The progress dialog is always dismissed, but the message is shown only while the
                // fragment is attached.
                if (isAdded())
                    Helper.showInternetError(buttonSelectRoute,getContext());
            }
        });
    }
}
