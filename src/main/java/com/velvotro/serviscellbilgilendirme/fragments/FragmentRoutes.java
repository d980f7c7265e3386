/*
 * Shows every temporary route returned for the first stored student whose move type id is 2, and
 * opens RouteMapActivity for the tapped one. onCreateView sets the action bar title and starts
 * loadRoute at once. loadRoute resolves the student through getStudent, sends the same encrypted
 * request as the reservation screen and, on success, fills the list with a new RoutesAdapter and
 * installs the item click handler. The map screen receives the route, customer and server ids as
 * intent extras.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.RouteMapActivity;
import com.velvotro.serviscellbilgilendirme.adapters.RoutesAdapter;
import com.velvotro.serviscellbilgilendirme.helper.gson.GsonCreator;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.GetTempRouteRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetTempRouteResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetTempRoutesResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.net.URLEncoder;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRoutes extends Fragment {
    View view;
    ListView listViewRoute;
    /**
     * Cache filled by getStudent; it is never cleared here, so the lookup runs at most once
     * successfully per fragment instance.
     */
    StudentDetailInfo activeStudent;
    /**
     * Replaced on every successful load with an adapter over the full, unfiltered route list.
     */
    RoutesAdapter routesAdapter;
    public FragmentRoutes() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_routes, container, false);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setCustomView(R.layout.custom_action_free);
            View mCustomView = mActionBar.getCustomView();
            TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.action_title);
            mTitleTextView.setText(getString(R.string.routes));
        }
        listViewRoute=(ListView)view.findViewById(R.id.listViewRoutes);
        // Runs each time the view is created; listViewRoute is assigned first because the warnings
        // and errors are anchored to it.
        loadRoute();
        return view;
    }

    private void loadRoute() {

        StudentDetailInfo activeStudent = getStudent();
        // Without a matching student, only a warning is shown; no progress dialog or request is
        // started.
        if(activeStudent==null)
        {
            Helper.showWarning(listViewRoute, getString(R.string.not_find_personnel));
            return;
        }
        Helper.showProgressDialog(getActivity());
        UserInformation userInf = Helper.getUserInformationPojo(getContext());

        Gson gson = GsonCreator.Instance();
        GetTempRouteRequest model = new GetTempRouteRequest();
        model.setName( URLEncoder.encode(activeStudent.getStudentName()));
        model.setPassword(userInf.getPassword());
        model.setPhoneNumber(userInf.getPhoneNumber());
        // The model is serialized to JSON, encrypted with the key from Helper.getKeyForAndroidAES
        // and sent asynchronously to getTempRoutes.
        Call<RJData> call = RetroClient.getApiServiceServisAracim().getTempRoutes(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()), gson.toJson(model)));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {

                if (response.isSuccessful()) {

                    GetTempRouteResult result = response.body().getData(GetTempRouteResult.class);
                    // Result id 0 fills the list; any other id shows the server's message instead.
                    if(result.getResultId()==0){
                        // Unlike the reservation screen, no status or shift-type filter is applied
                        // to the returned routes.
                        routesAdapter = new RoutesAdapter(getActivity(), result.getRoutes());
                        listViewRoute.setAdapter(routesAdapter);

                        listViewRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The item is read back from the list view, so the position maps
                                // to the adapter's row.
                                GetTempRoutesResult selectedRoute=(GetTempRoutesResult)listViewRoute.getItemAtPosition(position);
                                Intent i = new Intent(getActivity(), RouteMapActivity.class);
                                // Passes the three identifiers under the keys routeId, customerId
                                // and serverId.
                                i.putExtra("routeId", selectedRoute.getRouteId());
                                i.putExtra("customerId", selectedRoute.getCustomerId());
                                i.putExtra("serverId", selectedRoute.getServerId());
                                startActivity(i);
                            }
                        });

                    }else {
                        Helper.showWarning(listViewRoute, result.getResultMessage());
                    }
                }
                else {
                    Helper.showInternetError(listViewRoute, getContext());
                }
                // On this path the dialog is dismissed after the outcome is handled; on failure it
                // is dismissed before the message.
                Helper.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                Helper.dismissProgressDialog();
                Helper.showInternetError(listViewRoute,getContext());
            }
        });
    }

    /**
     * Returns the cached student if present; otherwise it caches the first stored student with
     * move type id 2. It returns null on no match or on any exception, caching nothing, so the
     * next load retries.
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

}
