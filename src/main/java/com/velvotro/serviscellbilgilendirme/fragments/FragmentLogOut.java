/*
 * Logs the user out from a screen with a single button. In test mode the click clears local state
 * right away. Otherwise it first checks the network and calls the unregistration service with the
 * stored phone number, and clears local state only if the server reports success. With no network,
 * a NetworkDialog is shown and its event retries the service call. Clearing resets the first-login
 * flag, deletes every table row, empties the shared preferences file, resets the OneSignal and
 * login flags, then opens LoginActivity in a new task and finishes the current activity.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.LoginActivity;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Logout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogOut extends Fragment{

    View rootView;
    LinearLayout linearLayoutLogoutFragmentContainer;
    DBManager dbManager;
    /**
     * Set up in onCreateView before any request can start; LogoutService starts it and each
     * callback stops it.
     */
    ServiceDialog serviceDialog = new ServiceDialog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_logout, container, false);

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(R.layout.custom_action_free);
        TextView appTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
        appTitle.setText(getResources().getString(R.string.logout));

        linearLayoutLogoutFragmentContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutLogoutFragmentContainer);

        // A failure to open the database is only printed, and dbManager stays null in that case.
        try {
            dbManager= new DBManager(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        serviceDialog.Create(getActivity());

        Button buttonLogout = (Button) rootView.findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               logoutOperations();
            }
        });

        // The event is logged each time the view is created, not when the logout button is
        // pressed.
        Answers.getInstance().logCustom(new CustomEvent("Logout - ANDROID"));

        return rootView;
    }

    private void logoutOperations() {
        // Test mode skips the network check and the server call and clears local state at once.
        if (Helper.isTestEnabled(getActivity())) {
            Activity activity = getActivity();

            Helper.setFirstLoginToApplication(activity, true);
            dbManager.deleteAllTableRows();
            // This clears every key in that preferences file. The Helper calls that follow run
            // after the clear.
            activity.getSharedPreferences("com.velvotro.serviscellbilgilendirme_shared_pref", Context.MODE_PRIVATE).edit().clear().apply();
            Helper.setOneSignalRegistrationId(activity, null);
            Helper.setUserLoggedIn(activity, false);
            Helper.setOneSignalIdSent(activity, false);

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // NEW_TASK together with CLEAR_TOP starts the login screen fresh. The extras tell it
            // to show no popup and pass an empty popup URL.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isNeedPopup", false);
            intent.putExtra("popupURL", "");
            startActivity(intent);
            // Finishing the host activity keeps the logged-in screens from returning through back.
            activity.finish();

        } else {
            IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
                @Override
                public void isNetworkAvailable(boolean isAvailable) {
                    // The network check answers asynchronously, so a fragment that has left its
                    // activity by then stops here instead of calling getActivity.
                    if (!isAdded())
                        return;
                    if (isAvailable) {
                        UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
                        LogoutService(userInformation);

                    } else {
                        NetworkDialog networkDialog = new NetworkDialog(getActivity());
                        networkDialog.show();

                        // The dialog's event retries with user information read again at that
                        // moment, not the copy captured when the check started.
                        networkDialog.setCustomEventListener(new networkListener() {
                            @Override
                            public void onEvent() {
                                UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
                                LogoutService(userInformation);
                            }
                        });
                    }
                }
            };

            CheckNetwork checkNetwork = new CheckNetwork();
            // The result comes back only through the listener above; nothing happens here after
            // send returns.
            checkNetwork.send(isNetworkAvailableListener);
        }
    }

    /**
     * Callers must have run onCreateView first, since this relies on the dialog, the snackbar
     * container and dbManager set up there.
     */
    public void LogoutService(UserInformation information){
        serviceDialog.start();

        IApiService apiService = RetroClient.getApiServiceServisKontrol();

        // Only the phone number is sent to the unregistration endpoint; the reply's logout flag
        // decides whether local data is removed.
        Call<Logout> unregistration = apiService.unregistration(information.getPhoneNumber());
        unregistration.enqueue(new Callback<Logout>() {
            @Override
            public void onResponse(Call<Logout> call, Response<Logout> response) {
                // The dialog is stopped before the isAdded check, so it is dismissed even when the
                // result is then ignored.
                serviceDialog.stop();
                // A screen left meanwhile keeps the user, who can log out again from the next one.
                if (!isAdded())
                    return;
                if(response.isSuccessful()){
                    Logout logout = response.body();
                    // The body is used without a null check, so the service is expected to return
                    // a Logout object on every successful HTTP response.
                    if(logout.getLogoutSuccess()){

                        // This runs later on the callback; a fragment detached by then has
                        // returned above.
                        Activity activity = getActivity();

                        Helper.setFirstLoginToApplication(activity, true);
                        dbManager.deleteAllTableRows();
                        activity.getSharedPreferences("com.velvotro.serviscellbilgilendirme_shared_pref", Context.MODE_PRIVATE).edit().clear().apply();
                        Helper.setOneSignalRegistrationId(activity, null);
                        Helper.setUserLoggedIn(activity, false);
                        Helper.setOneSignalIdSent(activity, false);

                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isNeedPopup", false);
                        intent.putExtra("popupURL", "");
                        startActivity(intent);

                        activity.finish();

                    }else{
                        // A refused logout keeps every piece of local state and shows the same
                        // message as an HTTP error or a network failure.
                        Snackbar.make(linearLayoutLogoutFragmentContainer, getString(R.string.logout_unsuccess), Snackbar.LENGTH_SHORT).show();
                    }
                }else{
                    Snackbar.make(linearLayoutLogoutFragmentContainer, getString(R.string.logout_unsuccess), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Logout> call, Throwable t) {
                serviceDialog.stop();
                // The snackbar needs an attached fragment for getString, so a failure after the
                // user has left is dropped silently.
                if (isAdded())
                    Snackbar.make(linearLayoutLogoutFragmentContainer, getString(R.string.logout_unsuccess), Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
