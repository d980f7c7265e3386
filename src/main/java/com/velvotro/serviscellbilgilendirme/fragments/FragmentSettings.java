/*
 * Turns taps on the settings rows into small dialogs, one per account setting: password,
 * notification phone, backup phone, email, morning and evening notification on or off, per-student
 * notification distances, language and notification sound. Almost every save follows one chain:
 * some paths first run a network check through IsNetworkAvailableAsyncTask, then a JSON body is
 * built with the stored phone and password plus the new value, encrypted with a key from Helper,
 * and enqueued through Retrofit while serviceDialog shows progress. A result id of 0 counts as
 * success, and only then does the code update local state in DBManager, SharedPreferences or the
 * stored UserInformation and close the dialog. Fields carry the state that dialogs and callbacks
 * share: the sound selection flags, the chosen sound name and index, and the SMS code returned by
 * the phone change request.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.LoginActivity;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.SplashActivity;
import com.velvotro.serviscellbilgilendirme.adapters.ExpandableAdapterChangeDistance;
import com.velvotro.serviscellbilgilendirme.adapters.SoundListAdapter;
import com.velvotro.serviscellbilgilendirme.asynctask.IsNetworkAvailableAsyncTask;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetBackupPhoneNumber;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.LoginSettingsInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.SettingsNumber;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment which shows the settings of user application
 */

public class FragmentSettings extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout, kept so the rows and text views can be looked up from it after onCreateView
     * returns.
     */
    View rootView;

    /**
     * Tappable rows, each routed by onClick to one dialog. The change phone, backup phone and
     * sound rows also serve as anchor views for Snackbar messages in the request callbacks, so
     * they must be assigned before any request can return.
     */
    LinearLayout linearLayoutChangePassword;
    LinearLayout linearLayoutChangePhone;
    LinearLayout linearLayoutChangeEmail;
    LinearLayout linearLayoutChangeNotificationDistance;
    LinearLayout linearLayoutChangeNotificationDistanceEvening;
    LinearLayout linearLayoutChangeEveningNotificationStatus;
    LinearLayout linearLayoutChangeMorningNotificationStatus;
    LinearLayout linearLayoutChangeLanguage;
    LinearLayout linearLayoutChangeSound;
    LinearLayout linearLayoutChangeBackupPhone;

    /**
     * Text views that setLayouts refreshes on every resume; textViewEmailTitle is also set
     * directly after a successful email change.
     */
    TextView textViewEmailTitle;
    TextView textViewEveningNotificationStatusTitle;
    TextView textViewSettingsPhoneNumber;

    /**
     * Local database access for the single settings row and the student list. It is created in
     * onCreateView; if the constructor throws, the exception is printed and the field keeps its
     * previous value.
     */
    DBManager dbManager;

    /**
     * Preview player for the sound dialog. Each tap stops and releases the previous instance
     * before creating the next one, so a preview never keeps running under a new one.
     */
    MediaPlayer mediaPlayer;

    /**
     * Progress dialog shared by every request here. Each request calls start just before
     * enqueueing, and both onResponse and onFailure call stop first, so it closes whatever the
     * outcome.
     */
    ServiceDialog serviceDialog = new ServiceDialog();

    /**
     * Preferences file that holds the saved sound index under the key "sound". The base URL dialog
     * clears a different file, so this index survives a sign-out.
     */
    SharedPreferences sharedPref;
    /**
     * Selection flags for the sound list, built in onCreateView and handed to SoundListAdapter as
     * the same list object. Item clicks and Cancel move the true flag by clearing index pos and
     * then setting the new index, so the adapter shows the change after a redraw.
     */
    ArrayList<Boolean> status = new ArrayList<Boolean>();
    /**
     * Sound titles from the string array resource; a title's index is also its position in the
     * sound list and in status.
     */
    String[] soundTitles;
    /**
     * Index of the sound currently marked in status. It starts as the saved index, follows list
     * taps, and SendSoundNameService stores it on success. Example: saved index 2 gives pos 2;
     * tapping item 3 makes it 3; Cancel puts it back to 2.
     */
    int pos = 0;

    /**
     * Name sent to the server for the chosen sound. showChangeSoundDialog resets it to an empty
     * string so that OK with no tap closes the dialog without a request.
     */
    String soundName = "normal";
    /**
     * SMS code taken from the reply to the first step of the phone change flow; it is set only
     * when the request carried an empty smsCode.
     */
    String serverSMSCode = "";

    /**
     * Inflates the layout, sets the action bar title, wires every row to onClick, loads the sound
     * titles and builds the selection flags from the saved index. It also logs an analytics event.
     * Text values are not filled here; onResume does that through setLayouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The cast assumes the host activity is an AppCompatActivity with a support action bar.
        // Its custom view is replaced with a title-only layout whose text is set just below.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(R.layout.custom_action_free);
        final View view = actionBar.getCustomView();
        TextView actionBarTitle;
        actionBarTitle = (TextView) view.findViewById(R.id.action_title);
        actionBarTitle.setText(getResources().getString(R.string.settings));

        // Any exception from the database constructor is printed and not rethrown, so creating the
        // view goes on without it.
        try {
            dbManager = new DBManager(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binds the shared progress dialog to the activity before any row can be tapped and any
        // request can call start.
        serviceDialog.Create(getActivity());
        //region View Mapping
        linearLayoutChangePassword = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangePassword);
        linearLayoutChangePhone = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangePhone);
        linearLayoutChangeEmail = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeEmail);
        linearLayoutChangeNotificationDistance = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeNotificationDistance);
        linearLayoutChangeNotificationDistanceEvening = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeNotificationDistanceEvening);
        linearLayoutChangeEveningNotificationStatus = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeEveningNotificationStatus);
        linearLayoutChangeMorningNotificationStatus = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeMorningNotificationStatus);
        linearLayoutChangeLanguage = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeLanguage);
        linearLayoutChangeSound = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeSound);
        linearLayoutChangeBackupPhone = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeBackupPhone);

        textViewEmailTitle = (TextView) rootView.findViewById(R.id.textViewEmailTitle);
        textViewEveningNotificationStatusTitle = (TextView) rootView.findViewById(R.id.textViewEveningNotificationStatusTitle);
        textViewSettingsPhoneNumber = (TextView) rootView.findViewById(R.id.textViewSettingsPhoneNumber);
        //endregion

        linearLayoutChangePassword.setOnClickListener(this);
        linearLayoutChangePhone.setOnClickListener(this);
        linearLayoutChangeEmail.setOnClickListener(this);
        linearLayoutChangeNotificationDistance.setOnClickListener(this);
        linearLayoutChangeNotificationDistanceEvening.setOnClickListener(this);
        linearLayoutChangeEveningNotificationStatus.setOnClickListener(this);
        linearLayoutChangeMorningNotificationStatus.setOnClickListener(this);
        linearLayoutChangeLanguage.setOnClickListener(this);
        linearLayoutChangeSound.setOnClickListener(this);
        linearLayoutChangeBackupPhone.setOnClickListener(this);

        // Loaded before the flag loop below, which needs the title count.
        soundTitles = getResources().getStringArray(R.array.sound_items);

        // Same preferences file that SendSoundNameService writes the sound index into on success.
        sharedPref = getActivity().getSharedPreferences("Serviscell.Veli", Context.MODE_PRIVATE);

        // Builds one flag per title, true only at the saved index, which defaults to 0. Example:
        // four titles and saved index 1 give false, true, false, false and pos 1. A saved index
        // outside the array leaves every flag false and pos at 0.
        for (int i = 0; i < soundTitles.length; i++) {
            if (sharedPref.getInt("sound", 0) == i) {
                pos = i;
                status.add(true);
            } else
                status.add(false);
        }

        // Asks the activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();

        //Log custom event
        CustomEvent customEvent = new CustomEvent("Settings - ANDROID");
        // Logs one Answers custom event each time this view is created, including when the
        // fragment is shown again.
        Answers.getInstance().logCustom(customEvent);

        return rootView;
    }

    /**
     * Refreshes the phone and email texts each time the fragment comes back to the foreground, so
     * values saved while it was hidden are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLayouts();
    }

    /**
     * Fills the phone from the stored UserInformation and the email from the local settings row. A
     * stored email that is null or the literal text "null" leaves the current text unchanged; with
     * no settings row the not-defined message is shown. Any exception is printed, and fields not
     * yet set keep their old text.
     */
    private void setLayouts() {
        try {
            UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
            textViewSettingsPhoneNumber.setText(userInformation.getPhoneNumber());

            LoginSettingsInfo loginSettingsInfo = dbManager.getSettingsPojo();

            if (loginSettingsInfo != null) {
                String email = loginSettingsInfo.getEmail();
                if (email != null && !email.equals("null")) {
                    textViewEmailTitle.setText(email);
                }
            } else  {
                textViewEmailTitle.setText(R.string.email_not_defined);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each row to its dialog. The boolean given to the distance and status dialogs is true
     * for the morning row and false for the evening row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutChangeBackupPhone:
                showChangeBackupPhoneDialog();
                break;
            case R.id.linearLayoutChangeLanguage:
                showChangeLanguageDialog();
                break;
            case R.id.linearLayoutChangeSound:
                showChangeSoundDialog();
                break;
            case R.id.linearLayoutChangePhone:
                showChangePhoneNumberDialog();
                break;
            case R.id.linearLayoutChangeEmail:
                showSetEmailDialog();
                break;
            case R.id.linearLayoutChangeNotificationDistanceEvening:
                showChangeNotificationDistanceDialog(false);
                break;
            case R.id.linearLayoutChangeNotificationDistance:
                showChangeNotificationDistanceDialog(true);
                break;
            case R.id.linearLayoutChangePassword:
                changePasswordDialog();
                break;
            case R.id.linearLayoutChangeEveningNotificationStatus:
                showNotificationStatusDialog(false);
                break;
            case R.id.linearLayoutChangeMorningNotificationStatus:
                showNotificationStatusDialog(true);
                break;
        }
    }

    /**
     * Fetches the current backup number before opening the edit dialog. The dialog opens only for
     * result 0 or -8: with 0 the field is prefilled with the returned number, and with -8 it opens
     * empty. Any other result or an unsuccessful HTTP status shows a Snackbar instead, and a
     * transport failure only closes the progress dialog.
     */
    private void showChangeBackupPhoneDialog() {
        //region Get Backup Phone Number From WebService
        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());

        // Shown until one of the callbacks below runs.
        serviceDialog.start();
        IApiService api = RetroClient.getApiServiceServisAracim();
        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        // JSONObject over the map gives the body text; key order follows the HashMap's iteration
        // and may differ from the order of the put calls.
        String json = new JSONObject(map).toString();

        // The JSON is encrypted with the device key from Helper before it is passed to the API
        // method, and every request in this class does the same. enqueue runs the call in the
        // background, and Retrofit on Android delivers the callbacks on the main thread, which is
        // why they can touch views and dialogs.
        Call<RJData> call = api.getBackupPhoneNumber(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    final GetBackupPhoneNumber backupPhoneNumberClass = response.body().getBackupPhoneNumberClass();

                    Log.d("ServisCell Bilgi", "BackupNumber Result Id : " + backupPhoneNumberClass.getResultId());

                    // The result id alone decides whether the edit dialog appears; 0 and -8 both
                    // open it, and they differ only in whether the field is prefilled just below.
                    if (backupPhoneNumberClass.getResultId() == 0 || backupPhoneNumberClass.getResultId() == -8) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.change_backupphonenumber_dialog);
                        dialog.setTitle("");

                        final EditText editText = (EditText) dialog.findViewById(R.id.edittextPhoneNumber);

                        // Only a result of 0 carries a number worth showing; for -8 the field
                        // stays empty for a first entry.
                        if (backupPhoneNumberClass.getResultId() == 0)
                            editText.setText(backupPhoneNumberClass.getBackupPhoneNumber());

                        Button buttonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Passes this dialog along so saveBackupPhoneNumber can close it
                                // only after the server accepts the number; otherwise it stays
                                // open for corrections.
                                saveBackupPhoneNumber(editText.getText().toString(), dialog);
                            }
                        });
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        // Same failure message as the other branch, anchored on the backup row.
                        Snackbar.make(linearLayoutChangeBackupPhone, getString(R.string.change_notification_status_unsuccess), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(linearLayoutChangeBackupPhone, getString(R.string.change_notification_status_unsuccess), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                // A transport failure only closes the progress dialog, with no message and no edit
                // dialog.
                serviceDialog.stop();
            }
        });
        //endregion
    }

    /**
     * Takes only an entry of exactly 11 characters; for example, a 10-digit number shows the
     * incorrect-number Snackbar and sends nothing. The check counts characters, so spaces or
     * dashes count toward the 11. On result 0 the edit dialog closes; any other result keeps it
     * open with a failure message so the user can fix the entry and try again.
     */
    private void saveBackupPhoneNumber(String number, final Dialog dialog) {
        if (number.length() != 11) {
            Snackbar.make(linearLayoutChangeBackupPhone, getString(R.string.error_incorrect_phone_number), Snackbar.LENGTH_LONG).show();
            return;
        }

        //region Send new backup phone number to webservice
        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());

        serviceDialog.start();
        IApiService api = RetroClient.getApiServiceServisAracim();
        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        // The new number travels in the same body as the stored account phone and password, like
        // every other request here.
        map.put("BackupPhoneNumber", number);
        String json = new JSONObject(map).toString();

        Call<RJData> call = api.setBackupPhoneNumber(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    // Only result 0 closes the edit dialog; every other outcome leaves it on
                    // screen.
                    if (response.body().getResultClass().getResultId() == 0) {
                        dialog.dismiss();
                    } else {
                        Snackbar.make(linearLayoutChangeBackupPhone, getString(R.string.change_notification_status_unsuccess), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(linearLayoutChangeBackupPhone, getString(R.string.change_notification_status_unsuccess), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
            }
        });
        //endregion
    }

    /**
     * Preselects the radio button for the stored notification language: tr, fr and ar have their
     * own buttons, and every other value, en included, selects English. The code sent on OK comes
     * from whichever button is checked at that moment.
     */
    private void showChangeLanguageDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_language_dialog);
        dialog.setTitle("");

        final RadioGroup radioGroupLanguagex = (RadioGroup) dialog.findViewById(R.id.radioGroupLanguagex);

        // The value read here is the one DeviceLanguageService stores after a successful change,
        // so the dialog reopens on the last accepted choice.
        String language = Helper.getNotificationLanguage(getActivity());
        RadioButton radioButton = null;

        if(language.equals("tr"))
            radioButton = (RadioButton) dialog.findViewById(R.id.radioTurkish);
        else if(language.equals("fr"))
            radioButton = (RadioButton) dialog.findViewById(R.id.radioFrench);
        else if(language.equals("ar"))
            radioButton = (RadioButton) dialog.findViewById(R.id.radioAr);
        else
            radioButton = (RadioButton) dialog.findViewById(R.id.radioEnglish);

        // radioButton is never null here, because the final else always picks the English button.
        radioGroupLanguagex.check(radioButton.getId());

        Button buttonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the checked id back to a code, with en as the fallback. If no button is
                // checked the id is -1 and also falls through to en.
                int radioButtonId = radioGroupLanguagex.getCheckedRadioButtonId();
                if(radioButtonId ==  R.id.radioTurkish)
                    sendDeviceLanguageToServer("tr", dialog);
                else if(radioButtonId ==  R.id.radioFrench)
                    sendDeviceLanguageToServer("fr", dialog);
                else if(radioButtonId ==  R.id.radioAr)
                    sendDeviceLanguageToServer("ar", dialog);
                else
                    sendDeviceLanguageToServer("en", dialog);
            }
        });

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Resize Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Multiplying before dividing keeps precision in integer math: 1080 px times 6 is 6480,
        // and 6480 / 7 is 925 px with the fraction dropped. Dividing first would give 154 times 6,
        // which is 924.
        width = width * 6 / 7;

        // The width is applied to the shown dialog's window, and the height follows the content.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lets the user preview sounds and pick one. savedPos records the marked index when the dialog
     * opens so Cancel can restore both pos and the flags; OK hands over to SendSoundNameService,
     * which stores pos only on server success.
     */
    private void showChangeSoundDialog() {
        // Cleared so that an OK with no tap since opening is detected by SendSoundNameService and
        // closes the dialog without a request.
        soundName = "";
        final int savedPos = pos;

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_sound_dialog);
        dialog.setTitle("");

        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        // The adapter gets the shared status list itself, so flag changes made by the click
        // handler appear after notifyDataSetChanged.
        final SoundListAdapter adapter = new SoundListAdapter(getActivity(), R.layout.sound_list_item, soundTitles, status);
        listView.setAdapter(adapter);

        Button buttonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSoundNameService(dialog);
            }
        });

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing was saved, so the saved sound is marked again.
                status.set(pos, false);
                // The order matters when nothing was tapped: pos equals savedPos, so this set
                // restores the flag that the line above just cleared, and the saved item stays
                // marked.
                status.set(savedPos, true);
                pos = savedPos;
                dialog.dismiss();
            }
        });

        // Each tap stops the previous preview, picks the name to send and the raw resource to
        // play, then moves the mark. Positions 0 and 1 both play the raw resource named serviscell
        // but set different names, normal and serviscell. Every other position builds the name
        // from its title.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null only before the first preview in the fragment's life; after that the old
                // player is stopped and released before being replaced.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                // Both of the first two positions look up the raw resource by the fixed name
                // serviscell instead of deriving it from the title.
                if (position == 0) {
                    soundName = "normal";
                    int resId = getResources().getIdentifier("serviscell", "raw", getActivity().getPackageName());
                    mediaPlayer = MediaPlayer.create(getActivity(), resId);
                    mediaPlayer.start();
                } else if (position == 1) {
                    soundName = "serviscell";
                    int resId = getResources().getIdentifier("serviscell", "raw", getActivity().getPackageName());
                    mediaPlayer = MediaPlayer.create(getActivity(), resId);
                    mediaPlayer.start();
                } else {
                    soundName = soundTitles[position];
                    soundName = soundName.replaceAll(" ", "_");
                    soundName = soundName.toLowerCase(Locale.ENGLISH);

                    // The derived name must match a raw resource name, because getIdentifier looks
                    // it up by that exact string.
                    int resId = getResources().getIdentifier(soundName, "raw", getActivity().getPackageName());
                    mediaPlayer = MediaPlayer.create(getActivity(), resId);
                    mediaPlayer.start();
                }

                // Moves the single mark from the old index to the tapped one, then redraws the
                // list from the shared flags.
                status.set(pos, false);
                status.set(position, true);
                pos = position;

                adapter.notifyDataSetChanged();

            }
        });

        dialog.show();
        // Resize Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Same resizing idea with a 0.9 factor computed in floating point and truncated: 1080 px
        // gives 972.0, stored as 972.
        width = (int) (width * 0.9);

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Changes the notification phone in two steps inside one dialog. Step one checks the two
     * entries, hides them and requests a code with an empty smsCode; the OK button is hidden until
     * that request returns 0. Step two sends the same number with the typed code and closes the
     * dialog on 0.
     */
    private void showChangePhoneNumberDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_new_phone_number_dialog);
        dialog.setTitle("");


        final ProgressBar progressBarWaitForCode = (ProgressBar) dialog.findViewById(R.id.progressBarWaitForCode);
        final Button buttonSendCodeForValidation = (Button) dialog.findViewById(R.id.buttonSendCodeForValidation);
        final EditText edittextNewPhone = (EditText) dialog.findViewById(R.id.edittextNewPhone);
        final EditText edittextNewPhoneConfirm = (EditText) dialog.findViewById(R.id.edittextNewPhoneConfirm);
        final EditText edittextValidationCode = (EditText) dialog.findViewById(R.id.edittextValidationCode);
        final TextView textViewWaitForCode = (TextView) dialog.findViewById(R.id.textViewWaitForCode);
        final Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        // Kept hidden until the code request succeeds, so the code cannot be submitted before one
        // has been requested.
        dialogButton.setVisibility(View.GONE);

        // Checks for an empty number first, then for a mismatch with the confirmation field; both
        // return early and leave the dialog as it is.
        buttonSendCodeForValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //region Request Validation Code From Server
                String newPhone = edittextNewPhone.getText().toString();
                String newPhoneConfirm = edittextNewPhoneConfirm.getText().toString();
                /*
                 * Check whether fields is empty or not
                  */
                if(newPhone.equals("")){
                    edittextNewPhone.setError(getString(R.string.error_field_required));
                    edittextNewPhone.requestFocus();
                    return;
                }

                /*
                 * Check whether phone fields are equal or not
                  */
                if(!newPhone.equals(newPhoneConfirm)){
                    edittextNewPhone.setError(getString(R.string.not_equal));
                    edittextNewPhoneConfirm.setError(getString(R.string.not_equal));
                    return;
                }

                // Errors from an earlier attempt are cleared only after both checks pass.
                edittextNewPhone.setError(null);
                edittextNewPhoneConfirm.setError(null);
                /*
                 * If everything is OK hide the input fields, show the progress
                 * and request a validation code for the new phone from the server
                  */

                buttonSendCodeForValidation.setVisibility(View.GONE);
                edittextNewPhone.setVisibility(View.GONE);
                edittextNewPhoneConfirm.setVisibility(View.GONE);
                progressBarWaitForCode.setVisibility(View.VISIBLE);
                textViewWaitForCode.setVisibility(View.VISIBLE);

                // The empty smsCode marks this as the code request, and
                // RequestValidationCodeService uses it to choose which branch handles the reply.
                requestValidationCodeFromServer(dialogButton, newPhone, "", dialog);
            }
        });

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Step two: requires a non-empty code before sending anything.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String validationCode = edittextValidationCode.getText().toString();
                // The phone field is hidden at this point but keeps its text, so the number sent
                // with the code is the one checked in step one.
                String newPhone = edittextNewPhone.getText().toString();

                if (validationCode.equals("")) {
                    edittextValidationCode.setError(getString(R.string.error_field_required));
                    edittextValidationCode.requestFocus();
                    return;
                }

               // Same request path as step one, now with a non-empty code, so the reply is treated
               // as the final confirmation.
               requestValidationCodeFromServer(dialogButton, newPhone, validationCode, dialog);
            }
        });

        dialog.show();
        // Resize Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        width = width * 6 / 7;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs the network check in the background and calls the service only when it reports a
     * connection; otherwise a short Toast is shown and nothing is sent.
     */
    private void requestValidationCodeFromServer(final Button button, final String newPhone,final  String smsCode, final Dialog dialog) {

        IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if(isAvailable){
                    RequestValidationCodeService(button, newPhone, smsCode, dialog);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_needed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        IsNetworkAvailableAsyncTask isNetworkAvailable = new IsNetworkAvailableAsyncTask(listener);
        // THREAD_POOL_EXECUTOR lets this check run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        isNetworkAvailable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the account phone and password, the new number under notificationNumber, and the SMS
     * code in one body. The reply is handled differently depending on whether the code is empty,
     * and every non-zero result, bad status or transport failure shows the unsuccessful Snackbar
     * and leaves the dialog open.
     */
    public void RequestValidationCodeService(final Button button, String newPhone, final String smsCode, final Dialog dialog) {

        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
        // An empty code means step one, the code request; any other code means step two, the
        // confirmation.
        final boolean isConfirmation = smsCode.equals("");

        //region NotificationNumber Json
        serviceDialog.start();

        IApiService api = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password",userInformation.getPassword());
        map.put("smsCode", smsCode);
        map.put("notificationNumber", newPhone);

        String json = new JSONObject(map).toString();

        Call<RJData> call = api.notificationNumber(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    SettingsNumber settingsNumber = response.body().getSettingsNumberClass();

                    // In step one the returned code is stored before the result id is checked, so
                    // any reply with a successful status sets it.
                    if(isConfirmation)
                        serverSMSCode = settingsNumber.getSmsCode();

                                                    /*
                                * If server response is 0 then user can change its notification phone;
                                  */
                    if(isConfirmation) {
                        // Step one succeeded: the hidden OK button passed in is shown so the user
                        // can type the received code.
                        if (settingsNumber.getResultId() == 0) {
                                                            /*
                                            * Ask for confirmation
                                              */
                            Snackbar.make(linearLayoutChangePhone, getString(R.string.change_phone_number_confirmation_needed), Snackbar.LENGTH_LONG).show();
                            button.setVisibility(View.VISIBLE);
                        } else {
                            /*
                                            * Error in changing new phone number
                                              */
                            Snackbar.make(linearLayoutChangePhone, getString(R.string.change_phone_number_unsuccessful), Snackbar.LENGTH_LONG).show();
                        }
                    } else {

                        // Step two succeeded: only now does the dialog close.
                        if (settingsNumber.getResultId() == 0) {
                            /*
                                            * Number has changed. Dismiss dialog
                                              */
                            dialog.dismiss();
                            Snackbar.make(linearLayoutChangePhone, getString(R.string.change_phone_number_success), Snackbar.LENGTH_LONG).show();
                        } else {
                            /*
                                            * Error in changing new phone number
                                              */
                            Snackbar.make(linearLayoutChangePhone, getString(R.string.change_phone_number_unsuccessful), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Snackbar.make(linearLayoutChangePhone, getString(R.string.change_phone_number_unsuccessful), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                // Unlike most requests here, a transport failure also shows a Snackbar.
                serviceDialog.stop();
                Snackbar.make(linearLayoutChangePhone, getString(R.string.change_phone_number_unsuccessful), Snackbar.LENGTH_LONG).show();
            }
        });
        //endregion

    }

    /**
     * One checkbox dialog serves both morning and evening: isMorning picks the label and which
     * stored flag preloads the box. With no local settings row the checkbox keeps its layout
     * default. OK sends the checkbox state through the network check.
     */
    private void showNotificationStatusDialog(final boolean isMorning) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_notification_status_dialog);
        dialog.setTitle("");

        final CheckBox checkboxSetNotificationStatus = (CheckBox) dialog.findViewById(R.id.checkboxSetNotificationStatus);

        if (isMorning)
            checkboxSetNotificationStatus.setText(getString(R.string.notification_status_morning));
        else
            checkboxSetNotificationStatus.setText(getString(R.string.notification_status_evening));

        // The stored row gives the last state the server accepted, since
        // SendNotificationStatusService writes it only after result 0.
        LoginSettingsInfo loginSettingsInfo = dbManager.getSettingsPojo();

        if (loginSettingsInfo != null) {
            if (isMorning) {
                checkboxSetNotificationStatus.setChecked(loginSettingsInfo.getNotiStaMor());
            } else {
                checkboxSetNotificationStatus.setChecked(loginSettingsInfo.getNotiStaEve());
            }
        }

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        Button buttonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        // The dialog stays open until the server accepts, so the user can retry after a failure.
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                boolean isEnabled = checkboxSetNotificationStatus.isChecked();
                sendNotificationStatusToServer(isMorning, isEnabled, dialog);
            }
        });

        dialog.show();
        // Resize Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        width = width * 6 / 7;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Works like the other network-checked sends, except the service starts only if the fragment
     * is still added when the background check finishes; if it has been detached by then, nothing
     * is sent.
     */
    private void sendNotificationStatusToServer(final boolean isMorning, final boolean isEnabled, final Dialog dialog) {

        IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if(isAvailable){
                    // The check completes asynchronously, and the service call uses getActivity
                    // and views, so it is skipped once the fragment has been removed.
                    if (isAdded()){
                        SendNotificationStatusService(isMorning, isEnabled, dialog);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_needed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        IsNetworkAvailableAsyncTask isNetworkAvailable = new IsNetworkAvailableAsyncTask(listener);
        isNetworkAvailable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the checkbox value as status, and morningEvening holds one of two fixed labels chosen
     * by isMorning. On result 0 the dialog closes and the matching local flag is saved; other
     * outcomes keep the dialog open, and a transport failure shows no message.
     */
    public void SendNotificationStatusService(final boolean isMorning, final boolean isEnabled, final Dialog dialog) {

        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
        //region Set Notification Status Service
        serviceDialog.start();

        IApiService apiService = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        map.put("status", isEnabled);

        // The label depends only on isMorning, and this value must match what the server expects
        // for each period.
        if (isMorning)
            map.put("morningEvening", "sabah");
        else
            map.put("morningEvening", "aksam");

        String json = new JSONObject(map).toString();

        Call<RJData> call = apiService.notificationStatus(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    /*
                    * If server response is 0 then the notification status has changed;
                      */
                    if (response.body().getResultClass().getResultId() == 0) {
                        /*
                        * Stored data is changed, so update the data
                          */
                        dialog.dismiss();
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.change_notification_status_success), Snackbar.LENGTH_LONG).show();
                        // With no settings row, one is built with an empty email, the other flag
                        // true and the changed flag as sent, and then inserted. The code still
                        // goes on to set the flag and update. Example: turning evening off with no
                        // row inserts morning true and evening false, then updates it with evening
                        // false again.
                        LoginSettingsInfo settingsPojo = dbManager.getSettingsPojo();
                        if (settingsPojo == null) {
                            settingsPojo = new LoginSettingsInfo();
                            settingsPojo.setEmail("");
                            if (isMorning) {
                                settingsPojo.setNotiStaMor(isEnabled);
                                settingsPojo.setNotiStaEve(true);
                            } else {
                                settingsPojo.setNotiStaMor(true);
                                settingsPojo.setNotiStaEve(isEnabled);
                            }
                            dbManager.insertNewDataToSettings(settingsPojo);
                        }

                        // Only the flag for the changed period is written; the other stored flag
                        // keeps its value.
                        if (isMorning) {
                            settingsPojo.setNotiStaMor(isEnabled);
                        } else {
                            settingsPojo.setNotiStaEve(isEnabled);
                        }

                        dbManager.updateSettings(settingsPojo);
                    } else {
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.change_notification_status_unsuccess), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(linearLayoutChangePhone, getString(R.string.change_notification_status_unsuccess), Snackbar.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();

            }
        });
        //endregion
    }

    /**
     * The email dialog opens empty. OK checks the text with isValidEmail; an invalid entry gets an
     * error on the field and the dialog stays open, and a valid one goes through the network
     * check.
     */
    private void showSetEmailDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_email_dialog);
        dialog.setTitle("");

        final EditText editTextSetEmail = (EditText) dialog.findViewById(R.id.editTextSetEmail);

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        Button buttonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                String email = editTextSetEmail.getText().toString();

                // Validation happens before the network check, so an invalid address never starts
                // a background task.
                if (isValidEmail(email)) {
                    sendNewEmailToServer(email, dialog);
                } else {
                    editTextSetEmail.setError(getString(R.string.email_not_valid));
                }

            }
        });

        dialog.show();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        width = width * 6 / 7;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same network-check wrapper as the other sends: the service runs only when a connection is
     * reported, and otherwise a Toast is shown.
     */
    private void sendNewEmailToServer(final String email, final Dialog dialog) {

        IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if (isAvailable) {
                    SendNewEmailService(email, dialog);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_needed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        IsNetworkAvailableAsyncTask isNetworkAvailable = new IsNetworkAvailableAsyncTask(listener);
        isNetworkAvailable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On result 0 the dialog closes, the email text view shows the new address and the local
     * settings row is updated. A non-zero result or bad status shows a failure Snackbar; a
     * transport failure only stops the progress dialog.
     */
    public void SendNewEmailService(final String email, final Dialog dialog) {

        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());

        //region Service Call for Updating Email
        serviceDialog.start();
        IApiService apiService = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());

        // A null email is sent as an empty string. The dialog path never passes null because
        // isValidEmail rejects empty input, but this method is public.
        if (email == null) {
            map.put("mail", "");
        } else {
            map.put("mail", email);
        }

        String json = new JSONObject(map).toString();

        Call<RJData> call = apiService.updateMail(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    /*
                    * If server response is 0 then the email has changed;
                      */
                    if (response.body().getResultClass().getResultId() == 0) {
                        /*
                        * Stored data is changed, so update the data
                          */
                        dialog.dismiss();
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.set_email_success), Snackbar.LENGTH_LONG).show();
                        String emailText = email;
                        if (emailText == null) {
                            emailText = "";
                        }

                        textViewEmailTitle.setText(emailText);

                        LoginSettingsInfo loginSettingsInfo = dbManager.getSettingsPojo();
                        // Only an existing settings row is updated. Without one, the server has
                        // already accepted the address, nothing is stored locally, and the failure
                        // Snackbar follows the success one.
                        if (loginSettingsInfo != null) {
                            loginSettingsInfo.setEmail(emailText);
                            dbManager.updateSettings(loginSettingsInfo);
                        } else {
                            Snackbar.make(linearLayoutChangePhone, getString(R.string.set_email_unsuccess), Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.set_email_unsuccess), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(linearLayoutChangePhone, getString(R.string.set_email_unsuccess), Snackbar.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
            }
        });
        //endregion
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Lists every stored student with the current morning or evening distance in an
     * ExpandableAdapterChangeDistance. The distances sit in the adapter's static
     * hashtableDistances, keyed by list position and filled by
     * getExpandableSubtitlesChangeDistance. OK sends whatever that table holds at click time with
     * the same student list, so positions in the table must line up with allStudents.
     */
    private void showChangeNotificationDistanceDialog(final boolean isMorning) {
        // getActivity, resources and the database are used below, so nothing is built when the
        // fragment is not attached.
        if (!isAdded()) return;

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_notfication_distance_dialog);
        dialog.setTitle("");

        //region Expandable Adapter for ListView shows distances
        ExpandableListView expandableListViewChangeNotificationDistance = (ExpandableListView) dialog.findViewById(R.id.expandableListViewChangeNotificationDistance);
        // Loaded once per dialog; this same list object is later used both to build the request
        // and to save the new distances, keeping their order aligned with the table.
        final ArrayList<StudentDetailInfo> allStudents = dbManager.getAllStudents();
        ArrayList<String> expandableSubtitles = getExpandableSubtitlesChangeDistance(allStudents, isMorning);
        ExpandableAdapterChangeDistance expandableAdapterChangeDistance = new ExpandableAdapterChangeDistance(getActivity(), getActivity(), expandableSubtitles, allStudents);
        expandableListViewChangeNotificationDistance.setAdapter(expandableAdapterChangeDistance);
        //endregion

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        Button buttonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Reads the static table at click time, not a copy taken when the dialog opened.
                sendNotificationDistancesToServer(ExpandableAdapterChangeDistance.hashtableDistances, allStudents, dialog, isMorning);
            }
        });

        dialog.show();

        // Resize Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        width = width * 6 / 7;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same network-check wrapper as the other sends; the list and table go unchanged to the
     * service.
     */
    private void sendNotificationDistancesToServer(final Hashtable<Integer, Integer> hashtable, final ArrayList<StudentDetailInfo> studentArray, final Dialog dialog, final boolean isMorning) {

        IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if(isAvailable){
                    SendNewDistancesService(hashtable, studentArray, dialog, isMorning);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_needed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        IsNetworkAvailableAsyncTask isNetworkAvailable = new IsNetworkAvailableAsyncTask(listener);
        isNetworkAvailable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a Students array in list order, each entry holding the distance from the table as
     * text, the URL-encoded name and the morning flag. Example: table {0: 300, 1: 500} gives
     * Distance "300" and "500"; a space in a name is encoded as a plus sign. On result 0 each
     * student's morning or evening distance is set from the table by the same position and saved
     * locally.
     */
    public void SendNewDistancesService(final Hashtable<Integer, Integer> hashtable, final ArrayList<StudentDetailInfo> studentArray, final Dialog dialog, final boolean isMorning) {

        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());

        //region Generate Hashmap to send server
        serviceDialog.start();
        IApiService api = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());

        // The array order follows studentArray, which is the only link between each entry and its
        // table key.
        JSONArray studentsJson = new JSONArray();
        int i = 0;
        for (StudentDetailInfo student : studentArray) {
            // The Integer from the table is unboxed to int, so the table must have an entry for
            // every position read here.
            int studentDistance = hashtable.get(i);
            JSONObject studentJson = new JSONObject();
            try {
                studentJson.put("Distance", String.valueOf(studentDistance));
                studentJson.put("Name", URLEncoder.encode(student.getStudentName(), "UTF-8"));
                studentJson.put("IsMorning", isMorning);
                studentsJson.put(studentJson);
                i++;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The JSONArray is stored as a value, so the outer body holds a nested array rather than a
        // quoted string.
        map.put("Students", studentsJson);

        String json = new JSONObject(map).toString();
        //endregion

        Call<RJData> call = api.seperatelyDistanceChange(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    if (response.body().getResultClass().getResultId() == 0) {
                            /*
                                            * Close Dialog and Show Success Message
                                              */
                        dialog.dismiss();
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.change_notification_distance_success), Snackbar.LENGTH_LONG).show();
                        // Local saving runs inside a try block, so an exception while updating a
                        // student stops the remaining updates and is only printed; the server
                        // change stands either way.
                        try {
                            int positionNumber = 0;
                            for (StudentDetailInfo student : studentArray) {
                                // Uses the same position-to-distance mapping that was sent, so the
                                // local rows match the request.
                                int updatedStudentDistance = hashtable.get(positionNumber);

                                if (isMorning) {
                                    student.setDistance(updatedStudentDistance);
                                } else {
                                    student.setDistanceEvening(updatedStudentDistance);
                                }

                                dbManager.updateStudent(student);
                                positionNumber++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                            /*
                                            * Show Error Message
                                              */
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.change_notification_distance_unsuccess), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(linearLayoutChangePhone, getString(R.string.change_notification_distance_unsuccess), Snackbar.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
            }
        });
    }

    /**
     * Returns the list of distances of students.
     */
    private ArrayList<String> getExpandableSubtitlesChangeDistance(ArrayList<StudentDetailInfo> studentArray, boolean isMorning) {
        /*
        * If user is in the morning operation we will show morning distance
        * else we will show evening distance
          */
        ArrayList<String> distanceList = new ArrayList<>();
        // Besides building the display strings, this fills the adapter's shared static distance
        // table with the same values by position. Example, morning: students with distances 300
        // and 500 give ["300", "500"] and the table {0: 300, 1: 500}.
        int position = 0;
        for (StudentDetailInfo student : studentArray) {
            int distance = student.getDistanceEvening();
            if (isMorning)
                distance = student.getDistance();

            distanceList.add(distance + "");

            // The table is created only once and then reused across dialogs; each call overwrites
            // the entries for the positions it lists.
            if (ExpandableAdapterChangeDistance.hashtableDistances == null) {
                ExpandableAdapterChangeDistance.hashtableDistances = new Hashtable<>();
            }
            ExpandableAdapterChangeDistance.hashtableDistances.put(position, distance);
            position++;
        }

        return distanceList;
    }

    /**
     * Collects the current, new and confirmed passwords and runs the checks in order, stopping at
     * the first failure with an error on one field. Errors from the previous attempt are cleared
     * first. The current password is compared with the stored one locally before any request is
     * made. A fixed reserved value typed as the current password skips every check and opens the
     * base URL dialog instead.
     */
    private void changePasswordDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_password_dialog);
        dialog.setTitle("");

        final EditText editTextCurrentPassword = (EditText) dialog.findViewById(R.id.edittextChangePasswordCurrentPassword);
        final EditText edittextChangePasswordNewPassword = (EditText) dialog.findViewById(R.id.edittextChangePasswordNewPassword);
        final EditText edittextChangePasswordNewPasswordConfirm = (EditText) dialog.findViewById(R.id.edittextChangePasswordNewPasswordConfirm);

        CheckBox checkBoxShowPassword = (CheckBox) dialog.findViewById(R.id.checkBoxChangePasswordShowPassword);

        // Checking the box removes the transformation so all three fields show plain text;
        // unchecking installs a new PasswordTransformationMethod on each field to mask them again.
        checkBoxShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editTextCurrentPassword.setTransformationMethod(null);
                    edittextChangePasswordNewPassword.setTransformationMethod(null);
                    edittextChangePasswordNewPasswordConfirm.setTransformationMethod(null);
                } else {
                    editTextCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
                    edittextChangePasswordNewPassword.setTransformationMethod(new PasswordTransformationMethod());
                    edittextChangePasswordNewPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button buttonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextCurrentPassword.setError(null);
                edittextChangePasswordNewPassword.setError(null);
                edittextChangePasswordNewPasswordConfirm.setError(null);

                // The stored password is read fresh on each OK, so it reflects any earlier
                // successful change.
                UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
                String password = userInformation.getPassword();
                String currentPassword = editTextCurrentPassword.getText().toString();

                // Tested before the empty and correctness checks, so this value opens the dialog
                // whatever the stored password is.
                if (currentPassword.equals("tnt_ip")) {
                    showIpChangeDialog();
                    dialog.dismiss();
                    return;
                }

                String newPassword = edittextChangePasswordNewPassword.getText().toString();
                String newPasswordConfirm = edittextChangePasswordNewPasswordConfirm.getText().toString();

                /*
                * Check fields for empty values
                  */
                if (currentPassword.equals("")) {
                    editTextCurrentPassword.setError(getString(R.string.error_field_required));
                    editTextCurrentPassword.requestFocus();
                    return;
                }

                /*
                * Is Current Password Correct ?
                  */
                if (!password.equals(currentPassword)) {
                    editTextCurrentPassword.setError(getString(R.string.error_incorrect_password));
                    editTextCurrentPassword.requestFocus();
                    return;
                }

                /*
                * Check password length
                  */
                if (newPassword.length() <= 3) {
                    // Reached for new passwords of 3 characters or fewer: "abc" is rejected and
                    // "abcd" passes.
                    edittextChangePasswordNewPassword.setError(getString(R.string.error_invalid_password));
                    editTextCurrentPassword.requestFocus();
                    return;
                }

                // Check for new Password
                if (!newPassword.equals(newPasswordConfirm)) {
                    edittextChangePasswordNewPassword.setError(getString(R.string.error_incorrect_password));
                    edittextChangePasswordNewPasswordConfirm.setError(getString(R.string.error_incorrect_password));
                    edittextChangePasswordNewPasswordConfirm.requestFocus();
                    return;
                }

                // Check field for empty value
                if (newPassword.equals("")) {
                    edittextChangePasswordNewPassword.setError(getString(R.string.error_field_required));
                    edittextChangePasswordNewPassword.requestFocus();
                    return;
                }

                // All local checks passed; from here the server decides, after the network check.
                changePasswordOperations(newPassword, dialog);
            }
        });

        dialog.show();

        // Resize Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        width = width * 6 / 7;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Edits the stored base URL for the web service, prefilled with its current value. OK stores
     * the typed text as is, and Set default stores a fixed default address. In both cases a
     * logged-in user is signed out and sent to LoginActivity; when nobody is logged in, only the
     * URL changes and the dialog closes.
     */
    private void showIpChangeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_ip_dialog);
        dialog.setTitle("");

        // Prefilled so the user edits the current address instead of typing it again.
        String url = Helper.getBaseURL(getActivity());

        final EditText edittextChangeIp = (EditText) dialog.findViewById(R.id.edittextChangeIp);
        edittextChangeIp.setText(url);

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button buttonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String baseUrl = edittextChangeIp.getText().toString();
                // Stored as typed, with no format check.
                Helper.setBaseURL(getActivity(), baseUrl);
                dialog.dismiss();

                // Sign-out: empties all local tables, clears the shared preferences file, resets
                // the push registration values through Helper and drops the logged-in flag, so the
                // next start has no data from the old server.
                if (Helper.isUserLoggedIn(getActivity())) {
                    dbManager.deleteAllTableRows();
                    // Only this preferences file is cleared; the file holding the sound index is a
                    // different one and keeps its value.
                    getActivity().getSharedPreferences("com.velvotro.serviscellbilgilendirme_shared_pref", Context.MODE_PRIVATE).edit().clear().apply();
                    Helper.setOneSignalRegistrationId(getActivity(), null);
                    Helper.setUserLoggedIn(getActivity(), false);
                    Helper.setOneSignalIdSent(getActivity(), false);

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // NEW_TASK with CLEAR_TOP starts the login screen, and finish() below closes
                    // the current activity so Back cannot return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isNeedPopup", false);
                    intent.putExtra("popupURL", "");

                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        Button buttonSetDefault = (Button) dialog.findViewById(R.id.dialogButtonSetDefault);
        buttonSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sign-out sequence as OK, after storing the built-in default address instead
                // of the typed text.
                Helper.setBaseURL(getActivity(), "http://www.api-one.example/");
                dialog.dismiss();

                if (Helper.isUserLoggedIn(getActivity())) {
                    dbManager.deleteAllTableRows();
                    getActivity().getSharedPreferences("com.velvotro.serviscellbilgilendirme_shared_pref", Context.MODE_PRIVATE).edit().clear().apply();
                    Helper.setOneSignalRegistrationId(getActivity(), null);
                    Helper.setUserLoggedIn(getActivity(), false);
                    Helper.setOneSignalIdSent(getActivity(), false);

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isNeedPopup", false);
                    intent.putExtra("popupURL", "");

                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        dialog.show();

        // Resize Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        width = width * 6 / 7;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same network-check wrapper as the other sends: with a connection the password request runs,
     * and otherwise a Toast is shown and the dialog stays open.
     */
    private void changePasswordOperations(final String newPassword, final Dialog dialog) {

        IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isAvailable) {
                if(isAvailable){
                    ChangePasswordService(newPassword, dialog);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_needed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        IsNetworkAvailableAsyncTask isNetworkAvailable = new IsNetworkAvailableAsyncTask(listener);
        isNetworkAvailable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Authenticates with the old stored password and sends NewPassword. On result 0 the stored
     * password is replaced; a non-zero result or bad status shows a failure Snackbar and keeps the
     * old password stored. A transport failure only stops the progress dialog.
     */
    public void ChangePasswordService(final String newPassword, final Dialog dialog) {

        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());

        //region Service Call to Change User Password
        serviceDialog.start();
        IApiService apiService = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        map.put("NewPassword", newPassword);

        String json = new JSONObject(map).toString();

        Call<RJData> call = apiService.changePassword(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    /*
                    * If server response is 0 then user password has changed;
                      */
                    if (response.body().getResultClass().getResultId() == 0) {
                        /*
                        * Stored password is changed, so update the user information
                          */
                        dialog.dismiss();
                        // Reloads the stored UserInformation, swaps in the new password and saves
                        // it back, so later requests from this screen authenticate with the new
                        // password.
                        UserInformation userInformationPojo = Helper.getUserInformationPojo(getActivity());
                        userInformationPojo.setPassword(newPassword);
                        Helper.setUserInformationPojo(getActivity(), userInformationPojo);
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.change_password_success), Snackbar.LENGTH_LONG).show();

                    } else {
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.change_password_unsuccessful), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(linearLayoutChangePhone, getString(R.string.change_password_unsuccessful), Snackbar.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
            }
        });
        //endregion
    }

    /**
     * Calls the service directly; unlike the other send paths, no network check runs first.
     */
    private void sendDeviceLanguageToServer(final String languageCode, final Dialog dialog){
        DeviceLanguageService(languageCode, dialog);
    }
    /**
     * Sends the chosen code as DeviceLanguage. On result 0 the language is stored both as the
     * notification language and as the app locale, and startApplicationFromTop then relaunches
     * from SplashActivity. Other results show a server error Snackbar.
     */
    public void DeviceLanguageService(final String deviceLanguage, final Dialog dialog) {

        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());
        serviceDialog.start();


        IApiService api = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        map.put("DeviceLanguage", deviceLanguage);

        String json = new JSONObject(map).toString();

        Call<RJData> call = api.deviceLanguage(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                // Any HTTP response closes the language dialog, successful or not; only a
                // transport failure leaves it open.
                dialog.dismiss();

                if (response.isSuccessful()) {
                    if(response.body().getResultClass().getResultId() == 0) {
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.application_language_successfull), Snackbar.LENGTH_LONG).show();
                        // Stored before the restart, so the relaunched screens and the next
                        // language dialog see the new value.
                        Helper.setNotificationLanguage(getActivity(), deviceLanguage);
                        Helper.setLocale(getActivity(), deviceLanguage);
                        startApplicationFromTop();
                    } else {
                        Snackbar.make(linearLayoutChangePhone, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(linearLayoutChangePhone, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
            }
        });
    }

    /**
     * Sends the chosen sound name and, on result 0, stores pos as the saved index and closes the
     * dialog. Any other outcome shows a Snackbar and keeps the dialog open; pos then holds the
     * tapped index in memory while the preference keeps the old one.
     */
    private void SendSoundNameService(final Dialog dialog) {

        // An empty name means no item was tapped since the dialog opened, so the dialog just
        // closes with nothing sent.
        if (soundName.equals("")) {
            dialog.dismiss();
            return;
        }

        //region Service Call to Update User Sound
        serviceDialog.start();
        Log.d("ServisCell Bilgi", "Saved Sound Name :" + soundName);

        final UserInformation userInformation = Helper.getUserInformationPojo(getActivity());

        IApiService api = RetroClient.getApiServiceServisAracim();

        Map<String, Object> map = new HashMap<>();
        map.put("Phone", userInformation.getPhoneNumber());
        map.put("Password", userInformation.getPassword());
        try {
            // URL-encoding in UTF-8 leaves letters, digits and underscores as they are, so
            // "soft_bell" is sent unchanged; other characters become percent escapes.
            map.put("SoundName", URLEncoder.encode(soundName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String json = new JSONObject(map).toString();
        //endregion

        Call<RJData> call = api.updateNotificationSound(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()),json));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    if(response.body().getResultClass().getResultId() == 0) {
                            /*
                                                                * Update operation successful.
                                                                  */
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // commit writes synchronously, so the index is on disk before the dialog
                        // closes; onCreateView reads it back under the same key.
                        editor.putInt("sound", pos);
                        editor.commit();
                        dialog.dismiss();

                        Snackbar.make(linearLayoutChangeSound, getString(R.string.request_successful), Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(linearLayoutChangeSound, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(linearLayoutChangeSound, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Snackbar.make(linearLayoutChangeSound, getString(R.string.request_unsuccessful), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts SplashActivity and finishes the current activity; no intent flags are set, so any
     * activities below it in the task are not cleared here.
     */
    private void startApplicationFromTop(){
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
