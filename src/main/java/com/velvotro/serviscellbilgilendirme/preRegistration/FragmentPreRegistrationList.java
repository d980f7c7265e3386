/*
 * Shows the signed-in user's pre-registration records in a list, with an empty-state panel when
 * there are none. On first creation it wires add, refresh, back and exit actions. It then either
 * loads the records with the stored user information or, when none is stored, opens the
 * pre-registration login screen. Records come from an encrypted getPreRecords call whose result
 * replaces the list adapter each time. The exit button's visibility depends on the stored user
 * information and Helper.isUserLoggedIn and is rechecked on every resume; the host may call resume
 * to reload and setBackIsFinish to change the back action.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.LoginActivity;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.adapters.PreRegistrationStudentsAdapter;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.GetPreRecordsRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPreRecordsResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPreRegistrationList extends Fragment {
    ListView listView;
    PreRegistrationStudentsAdapter preRegistrationStudentsAdapter;
    /**
     * Chooses the back control's action: true goes through the activity's back handling, false
     * restarts at LoginActivity in a cleared task.
     */
    boolean backIsFinish = false;
    ServiceDialog serviceDialog = new ServiceDialog();
    View view;
    final String LOG = "FragmentPreRegistration";
    RelativeLayout relativeLayoutNotFound;
    Button buttonExit;

    public FragmentPreRegistrationList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept on the fragment, so when the view is requested again the same
        // one is returned without rewiring listeners or reloading data; all setup below runs once
        // per fragment instance.
        if (view != null) {
        } else {
            view = inflater.inflate(R.layout.fragment_preregistration_list, container, false);
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.setCustomView(R.layout.custom_action_free);
                TextView textView = (TextView) bar.getCustomView().findViewById(R.id.action_title);
                textView.setText(getResources().getString(R.string.pre_registration));
            }

            view.findViewById(R.id.fabAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addButtonClick();
                }
            });

            view.findViewById(R.id.fabRefresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClick();
                }
            });


            // When Helper.isUserLoggedIn reports true the bar holding the add and refresh buttons
            // is hidden, leaving only the floating buttons; otherwise those bar buttons get the
            // same actions as the floating ones.
            if (Helper.isUserLoggedIn(getActivity())) {
                RelativeLayout relativeLayoutBar = (RelativeLayout) (view.findViewById(R.id.relativeLayoutBar));
                relativeLayoutBar.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.buttonAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addButtonClick();
                    }
                });
                view.findViewById(R.id.buttonRefresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshButtonClick();
                    }
                });
            }

            listView = (ListView) view.findViewById(R.id.listViewPreRegistration);

            view.findViewById(R.id.linearLayoutBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backIsFinish) {
                        getActivity().onBackPressed();
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // These flags clear the existing task so LoginActivity becomes the new
                        // root and this screen cannot be reached again with back.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            });
            relativeLayoutNotFound = (RelativeLayout) view.findViewById(R.id.relativeLayoutNotFound);
            buttonExit = (Button) view.findViewById(R.id.buttonExit);

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder myBuild = new AlertDialog.Builder(getContext());
                    myBuild.setMessage("Çıkmak istediğinize eminmisiniz?");

                    myBuild.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });

                    myBuild.setPositiveButton("Evet", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming clears the stored user information; showExitButton then
                            // finds none and hides the button, and the list is swapped for the
                            // empty-state panel without any request.
                            Helper.setUserInformationPojo(getContext(), null);
                            showExitButton();
                            listView.setVisibility(View.GONE);
                            relativeLayoutNotFound.setVisibility(View.VISIBLE);
                        }
                    });

                    myBuild.show();
                }
            });


            serviceDialog.Create(getActivity());
            UserInformation userInformationPojo = Helper.getUserInformationPojo(getActivity());
            // Without stored user information nothing is loaded here; the list stays as laid out
            // until a later refresh or resume call finds information.
            if (userInformationPojo == null) {
                Intent intent = new Intent(getActivity(), ActivityPreRegistrationLogin.class);
                getActivity().startActivity(intent);
            } else {
                loadData(userInformationPojo);
            }
        }
        return view;
    }

    private void refreshButtonClick() {
        // Passing null makes loadData read the stored user information.
        loadData(null);
    }

    private void addButtonClick() {
        Intent intent;
        // Without stored user information the add action leads to the login screen first;
        // otherwise it goes to the firm code screen.
        if (Helper.getUserInformationPojo(getContext()) == null) {
            intent = new Intent(getActivity(), ActivityPreRegistrationLogin.class);
            startActivity(intent);

        } else {
            intent = new Intent(getActivity(), ActivityPreRegistrationFirmCode.class);
            startActivity(intent);
        }
    }


    /**
     * Uses the given information, or the stored one when null; if neither exists it shows a toast
     * and returns before the progress dialog starts, so there is nothing to stop.
     */
    private void loadData(UserInformation userInformation) {
        UserInformation information;
        if (userInformation == null) {
            information = Helper.getUserInformationPojo(getActivity());
            if (information == null) {
                Toast.makeText(getActivity(), "Öncelikle giriş yapmalısınız", Toast.LENGTH_LONG).show();
                return;
            }
        } else
            information = userInformation;

        // The phone number and password form the request, which Helper.encrypt turns into the
        // value sent with getPreRecords.
        GetPreRecordsRequest getPreRecordsParam = new GetPreRecordsRequest();
        getPreRecordsParam.setPassword(information.getPassword());
        getPreRecordsParam.setPhoneNumber(information.getPhoneNumber());
        serviceDialog.start();
        RetroClient.getApiServiceServisAracim().getPreRecords(
                Helper.encrypt(getPreRecordsParam, getActivity())
        ).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    GetPreRecordsResult data = response.body().getData(GetPreRecordsResult.class);
                    // A new adapter is built on each successful load, so a refresh fully replaces
                    // the previous rows.
                    preRegistrationStudentsAdapter = new PreRegistrationStudentsAdapter(getActivity(), data.getPreRecords());
                    listView.setAdapter(preRegistrationStudentsAdapter);
                    // Exactly one of the list and the empty-state panel is visible: with three
                    // records the list shows, with zero the not-found panel shows.
                    if (data.getPreRecords().size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        relativeLayoutNotFound.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        relativeLayoutNotFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Errors here are shown on the fragment's own view rather than on the activity
                    // content root.
                    Helper.showErrorText(view, getActivity());
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Helper.showInternetError(view, getActivity());
            }
        });

    }

    /**
     * Public entry for the host to reload with the stored user information.
     */
    public void resume() {
        loadData(null);

    }

    /**
     * The exit button shows only when user information is stored and Helper.isUserLoggedIn returns
     * false; in both other cases it is hidden.
     */
    public void showExitButton() {
        Log.d(LOG, "control user");
        UserInformation userInformationPojo = Helper.getUserInformationPojo(getActivity());
        if (userInformationPojo == null) {
            buttonExit.setVisibility(View.GONE);
        } else {
            if (Helper.isUserLoggedIn(getActivity())) {
                buttonExit.setVisibility(View.GONE);
            } else buttonExit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Rechecks the exit button each time the fragment returns to the foreground, so its
        // visibility follows the stored user information at that moment.
        showExitButton();
        super.onResume();
    }

    public void setBackIsFinish(boolean backIsFinish) {
        this.backIsFinish = backIsFinish;
    }
}
