/*
 * Runs the login screen. It validates a phone number and password, checks connectivity, and sends
 * an encrypted JSON login request through Retrofit. On success it stores settings, user data and
 * student rows, then opens either a popup web page or the main screen. Input from the sign-in
 * button or the keyboard Enter action flows through login(), an async network check,
 * attemptLogin() and GetLoginService(), whose callback branches on the server's result id. Intent
 * extras copied into fields in onCreate decide where startMainActivity() goes. Side paths handle a
 * forgot-password request, a phone call to a fixed number behind the CALL_PHONE permission, a
 * location permission prompt limited to once per five days, and a base URL dialog opened by a
 * literal password.
 */
package com.velvotro.serviscellbilgilendirme;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvotro.serviscellbilgilendirme.asynctask.IsNetworkAvailableAsyncTask;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationList;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Login;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Result;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A login screen that offers login via phone number/password.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Static handoff of credentials from elsewhere in the app. When both are non-null in onCreate,
     * they fill the form, are reset to null and a login starts, so each pair triggers at most one
     * automatic attempt.
     */
    public static String globalPhoneNumber;
    public static String globalPassword;
    boolean isPasswordVisible = false;
    /**
     * Copied from the launching intent in onCreate. When true, startMainActivity opens a popup web
     * activity for popupURL instead of the main screen, and isForWebPage picks which popup
     * activity is used.
     */
    boolean isNeedPopup = false;
    boolean isForWebPage = false;
    String popupURL = "";
    Toast toast;
    LinearLayout layout;
    LinearLayout linearLayoutCallCenterContainer;
    ImageView imageViewShowPassword;
    ImageView image;
    /**
     * Bound to this activity in onCreate. start() is called before each web request, and stop() is
     * called in both the success and failure Retrofit callbacks.
     */
    ServiceDialog serviceDialog = new ServiceDialog();
    private EditText edittextPhoneNumber;
    private EditText edittextPassword;
    private View mLoginFormView;
    private TextView termsAndConText;

    /**
     * Binds views and listeners, and asks the first-launch password question. It then requests
     * missing location permissions, copies popup extras into fields, and may start an automatic
     * login from the static credentials.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        serviceDialog.Create(LoginActivity.this);
        linearLayoutCallCenterContainer = findViewById(R.id.linearLayoutCallCenterContainer);
        // Set up the login form.
        layout = findViewById(R.id.layout);
        edittextPhoneNumber = findViewById(R.id.edittextPhoneNumber);
        imageViewShowPassword = findViewById(R.id.imageViewShowPassword);
        image = findViewById(R.id.image);

        // Only when the stored firm info equals this one value is the header image swapped; any
        // other value keeps the layout's default image.
        String firmName = Helper.getFirmInfo(getApplicationContext());
        if (firmName.equals("bilfen")) {
            image.setImageDrawable(getResources().getDrawable(R.drawable.login_top_image_bilfen));
        }

        imageViewShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation shows the password as plain text, and a new
                // PasswordTransformationMethod masks it again. edittextPassword is assigned
                // further down in onCreate, but it is only read here at click time.
                isPasswordVisible = !isPasswordVisible;
                if (isPasswordVisible) {
                    edittextPassword.setTransformationMethod(null);
                    imageViewShowPassword.setImageResource(R.drawable.icon_hide_password);
                } else {
                    imageViewShowPassword.setImageResource(R.drawable.icon_show_password);
                    edittextPassword.setTransformationMethod(new PasswordTransformationMethod());
                }

            }
        });
        setForgotPassword();
        edittextPassword =  findViewById(R.id.edittextPassword);
        edittextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id reported for the Enter key. Returning false for other
                // actions leaves their default handling in place, while returning true here marks
                // Enter as consumed.
                if (id == EditorInfo.IME_NULL) {
                    IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
                        @Override
                        public void isNetworkAvailable(boolean isNetwork) {
                            if (isNetwork) {
                                attemptLogin();
                            } else {
                                Snackbar.make(findViewById(R.id.email_login_form), getString(R.string.network_needed), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    };
                    IsNetworkAvailableAsyncTask isNetworkAvailableAsyncTask = new IsNetworkAvailableAsyncTask(isNetworkAvailableListener);
                    isNetworkAvailableAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    return true;
                }
                return false;
            }
        });

        Button buttonSignIn =  findViewById(R.id.buttonSignIn);
        buttonSignIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        linearLayoutCallCenterContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                populateForgotPassword();
            }
        });

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(LoginActivity.this);
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideKeyboard(LoginActivity.this);
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);


        // Shown only while the first-login flag is set; both buttons of that dialog clear the
        // flag, so it appears once.
        if (Helper.isFirstLoginToApplication(getApplicationContext())) {
                askPasswordDialog();
        }
        askLocationPermision();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Each extra is read only when present, so otherwise the field defaults stay. hasExtra is
        // also false when the intent has no extras bundle at all, so extras is never dereferenced
        // in that case.
        if (intent.hasExtra("isNeedPopup")) {
            isNeedPopup = extras.getBoolean("isNeedPopup");
        }

        if (intent.hasExtra("isForWebPage")) {
            isForWebPage = extras.getBoolean("isForWebPage");
        }

        if (intent.hasExtra("popupURL")) {
            popupURL = extras.getString("popupURL");
        }

        // Logs an Answers custom event every time this activity is created.
        Answers.getInstance().logCustom(new CustomEvent("Login - ANDROID"));

        // The statics are cleared before login() runs, so recreating the activity cannot repeat
        // the automatic attempt. edittextPassword is already bound at this point.
        if (globalPhoneNumber != null && globalPassword != null) {
            edittextPhoneNumber.setText(globalPhoneNumber);
            edittextPassword.setText(globalPassword);
            globalPhoneNumber = null;
            globalPassword = null;
            login();
        }

        findViewById(R.id.buttonSignUp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ActivityPreRegistrationList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("backIsFinish", true);
                startActivity(intent);

            }
        });
    }

    /**
     * Collects only the location permissions not yet granted and requests them together with
     * request code 1157. onRequestPermissionsResult does not act on that code, so the answer only
     * affects later permission checks.
     */
    private void askLocationPermision() {

        List<String> permissionsNeeded = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionsNeeded.size() != 0) {
            // The stored value is an epoch time in milliseconds, and the request fires only once
            // now has passed it. After asking, the value is pushed 5*24*60*60*1000 = 432,000,000
            // ms into the future.
            long timeToAskAgain = Helper.getLocationAccess(getApplicationContext());
            if (timeToAskAgain < System.currentTimeMillis()) {
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1157);
                // Do not ask again for five days
                Helper.setLocationAccess(getApplicationContext(), System.currentTimeMillis() + (5 * 24 * 60 * 60 * 1000L));
            }
        }
    }

    /**
     * The connectivity check runs on the thread pool executor. A positive result leads to
     * attemptLogin, which validates the form and checks the network once more through
     * CheckNetwork. A negative result shows a Snackbar asking for a connection.
     */
    private void login() {
        IsNetworkAvailableListener isNetworkAvailableListener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean isNetwork) {
                if (isNetwork) {
                    attemptLogin();

                } else {
                    Snackbar.make(findViewById(R.id.email_login_form), getString(R.string.network_needed), Snackbar.LENGTH_LONG).show();
                }
            }
        };
        IsNetworkAvailableAsyncTask isNetworkAvailableAsyncTask = new IsNetworkAvailableAsyncTask(isNetworkAvailableListener);
        isNetworkAvailableAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void askUserContract(ArrayList<StudentDetailInfo> login) {

        Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("backIsFinish", true);
        intent.putExtra("isNeedPopup", isNeedPopup);
        intent.putExtra("isForWebPage", isForWebPage);
        intent.putExtra("popupURL", popupURL);
        intent.putExtra("login", login);
        startActivity(intent);

    }

    /**
     * Non-cancelable, so the user must pick a button. Either button clears the first-login flag;
     * the "don't know" button also opens the forgot-password dialog.
     */
    private void askPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_ask_about_password, null);
        builder.setView(dialogView);

        Button dialogButtonDontKnow = dialogView.findViewById(R.id.dialogButtonDontKnow);
        Button dialogButtonKnow = dialogView.findViewById(R.id.dialogButtonKnow);

        final AlertDialog dialog = builder.create();
        // Any exception from show() is swallowed so the activity keeps running. The button
        // listeners below are attached either way.
        try {
            dialog.show();
        } catch (Exception e) {

        }
        dialogButtonDontKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showForgotPasswordDialog();
                Helper.setFirstLoginToApplication(getApplicationContext(), false);

            }
        });

        dialogButtonKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Helper.setFirstLoginToApplication(getApplicationContext(), false);

            }
        });
    }

    /**
     * Chooses the next screen from the popup fields set in onCreate. The web-page popup gets the
     * URL as the "extraValueName" extra, while the other popup receives it as the intent data Uri.
     */
    private void startMainActivity() {
        if (isNeedPopup) {


            Intent intent;
            if (isForWebPage) {
                intent = new Intent(LoginActivity.this, PopupWebviewActivityForWebPage.class);
                intent.putExtra("extraValueName", popupURL);
            } else {
                intent = new Intent(LoginActivity.this, PopupWebviewActivity.class);
                intent.setData(Uri.parse(popupURL));
            }
            // NEW_TASK with CLEAR_TASK removes this login activity from the back stack. NO_HISTORY
            // keeps the started activity off the stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void setForgotPassword() {
        TextView textViewForgotPassword = findViewById(R.id.textViewForgotPassword);
        SpannableString forgotPasswordText = new SpannableString(getString(R.string.forgot_password));
        // The underline span covers the whole string, from 0 to its length, so the full text reads
        // as a link.
        forgotPasswordText.setSpan(new UnderlineSpan(), 0, forgotPasswordText.length(), 0);
        textViewForgotPassword.setText(forgotPasswordText);
        textViewForgotPassword.setClickable(true);
        textViewForgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });
    }

    /**
     * Builds the forgot-password dialog from a custom layout. The dialog is passed on to
     * sendSMSOperations so the web request callbacks can dismiss it.
     */
    private void showForgotPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_forgot_password, null);
        builder.setView(dialogView);

        final EditText editTextForgotPassword = dialogView.findViewById(R.id.editTextForgotPassword);
        Button dialogButtonCancel = dialogView.findViewById(R.id.dialogButtonCancel);
        Button dialogButtonOK = dialogView.findViewById(R.id.dialogButtonOK);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Prefilled with whatever is currently in the login phone field, so a user who already
        // typed a number only needs to confirm.
        editTextForgotPassword.setText(edittextPhoneNumber.getText());
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogButtonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNumber = editTextForgotPassword.getText().toString();
                // getText().toString() does not return null, so the empty-string test is what
                // actually rejects input. Any non-empty text is sent without further format
                // checks.
                if (phoneNumber == null || phoneNumber.equals("")) {
                    editTextForgotPassword.setError(getString(R.string.error_field_required));
                } else {
                    sendSMSOperations(dialog, phoneNumber);
                }
            }
        });
    }

    /**
     * Lets the user view and replace the stored base URL. The URL is saved exactly as typed.
     */
    private void showIpChangeDialog() {

        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_ip_dialog);
        dialog.setTitle("");
        String baseUrl = Helper.getBaseURL(getApplicationContext());
        final EditText edittextChangeIp = dialog.findViewById(R.id.edittextChangeIp);
        edittextChangeIp.setText(baseUrl);
        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        dialogButtonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = edittextChangeIp.getText().toString();
                Helper.setBaseURL(getApplicationContext(), url);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Uygulama Baştan Başlatılıyor", Toast.LENGTH_LONG).show();

                // Only for a logged-in user: all table rows are deleted, the shared preferences
                // file is cleared, and the push registration id, logged-in flag and id-sent flag
                // are reset. A database failure is printed, but the preference reset still runs.
                if (Helper.isUserLoggedIn(getApplicationContext())) {
                    try {
                        DBManager dbManager = new DBManager(getApplicationContext());
                        dbManager.deleteAllTableRows();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("com.velvotro.serviscellbilgilendirme_shared_pref", getApplicationContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear().apply();
                    Helper.setOneSignalRegistrationId(getApplicationContext(), null);
                    Helper.setUserLoggedIn(getApplicationContext(), false);
                    Helper.setOneSignalIdSent(getApplicationContext(), false);
                }

            }
        });


        Button dialogButtonSetDefault = dialog.findViewById(R.id.dialogButtonSetDefault);
        dialogButtonSetDefault.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same reset as the OK button, but it stores the built-in default base URL instead
                // of the edited text.
                Helper.setBaseURL(getApplicationContext(), "http://www.api-one.example/");
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Uygulama Baştan Başlatılıyor", Toast.LENGTH_LONG).show();

                if (Helper.isUserLoggedIn(getApplicationContext())) {
                    try {
                        DBManager dbManager = new DBManager(getApplicationContext());
                        dbManager.deleteAllTableRows();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("com.velvotro.serviscellbilgilendirme_shared_pref", getApplicationContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear().apply();
                    Helper.setOneSignalRegistrationId(getApplicationContext(), null);
                    Helper.setUserLoggedIn(getApplicationContext(), false);
                    Helper.setOneSignalIdSent(getApplicationContext(), false);

                }
            }
        });

        dialog.show();
        int width = getResources().getDisplayMetrics().widthPixels;
        // Sizes the dialog to 6/7 of the screen width using integer math. For example, 1080 px
        // gives 1080*6/7 = 925 px; the height wraps the content.
        dialog.getWindow().setLayout(width * 6 / 7, LayoutParams.WRAP_CONTENT);

    }

    /**
     * Checks connectivity through CheckNetwork before sending the forgot-password request. When
     * offline, a NetworkDialog is shown, and its event calls the service directly without checking
     * the network again.
     */
    private void sendSMSOperations(final AlertDialog dialog, final String phnNumber) {

        IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {

            @Override
            public void isNetworkAvailable(boolean status) {
                if (status) {
                    FortgotPasswordService(dialog, phnNumber);
                } else {
                    final NetworkDialog networkDialog = new NetworkDialog(LoginActivity.this);
                    networkDialog.show();
                    networkDialog.setCustomEventListener(new networkListener() {

                        @Override
                        public void onEvent() {
                            FortgotPasswordService(dialog, phnNumber);
                        }
                    });
                }
            }
        };
        CheckNetwork checkNetwork = new CheckNetwork();
        checkNetwork.send(listener);
    }

    /**
     * Sends {"phoneNumber": ...} as JSON, encrypted with the key from Helper, to the
     * rememberPassword endpoint. The response's result id is mapped to a Snackbar message.
     */
    public void FortgotPasswordService(final AlertDialog dialog, String phoneNumber) {

        serviceDialog.start();
        IApiService apiServiceServisAracim = RetroClient.getApiServiceServisAracim();

        final Map<String, String> types = new HashMap<>();
        types.put("phoneNumber", phoneNumber);

        JSONObject JO = new JSONObject(types);
        String jsonData = JO.toString();

        String keyForAES = Helper.getKeyForAndroidAES(getApplicationContext());
        String value = Helper.encrypt(keyForAES, jsonData);

        retrofit2.Call<RJData> call = apiServiceServisAracim.rememberPassword(value);
        call.enqueue(new retrofit2.Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {

                // Both the forgot-password dialog and the service dialog are closed before the
                // result is read, so the Snackbar appears over the login form.
                dialog.dismiss();
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    RJData data = response.body();
                    Result result = data.getResultClass();
                    String message = null;
                    // Result id 1 means success, -1 and -2 each have their own message, and any
                    // other id shows the generic failure text.
                    if (result.getResultId() == 1) {
                        message = getString(R.string.forgot_password_success);
                    } else if (result.getResultId() == -1) {
                        message = getString(R.string.forgot_password_no_record);
                    } else if (result.getResultId() == -2) {
                        message = getString(R.string.request_in_5_minutes);
                    } else {
                        message = getString(R.string.forgot_password_unsuccess);
                    }
                    Snackbar.make(edittextPhoneNumber, message, Snackbar.LENGTH_LONG).show();
                } else {

                    Snackbar.make(edittextPhoneNumber, getString(R.string.forgot_password_unsuccess), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                // On a transport failure both dialogs close and no message is shown.
                dialog.dismiss();
                serviceDialog.stop();
            }
        });

    }

    /**
     * Places the call at once when CALL_PHONE is usable. Otherwise a permission request is
     * pending, and onRequestPermissionsResult places the call if the permission is granted.
     */
    private void populateForgotPassword() {
        if (!mayRequestCall()) {
            return;
        }

        callIntent();
    }

    /**
     * Before API 23 permissions are granted at install time, so true is returned at once.
     * Otherwise it returns false whenever a request or rationale is in progress.
     */
    private boolean mayRequestCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // When a rationale is due, an indefinite Snackbar explains it, and the permission is
        // requested only after the user taps OK.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
            Snackbar.make(edittextPhoneNumber, R.string.permission_call, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1155);
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1155);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1155, the call permission, is handled. The call starts when that
        // single permission is granted.
        if (requestCode == 1155) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callIntent();


            }
        }
    }

    private void callIntent() {

        String telUri = "tel:" + "05550000000";
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(telUri));

        //noinspection ResourceType
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // ACTION_CALL needs CALL_PHONE, so without it the method returns before startActivity
            // can throw.
            return;
        }
        startActivity(callIntent);
    }

    private void attemptLogin() {

        // Reset errors.
        edittextPhoneNumber.setError(null);
        edittextPassword.setError(null);

        // Store values at the time of the login attempt.
        String phoneNumber = edittextPhoneNumber.getText().toString();
        String password = edittextPassword.getText().toString();
        // This literal password opens the base URL dialog, clears both fields and skips login
        // entirely.
        if (password.equals("tnt_ip")) {
            showIpChangeDialog();
            edittextPhoneNumber.setText("");
            edittextPassword.setText("");
            return;
        }
        boolean cancel = false;
        View focusView = null;

        // "++" anywhere in the number enables test mode and is stripped; for example, "++5..."
        // becomes "5...". Any other input disables test mode, so every attempt rewrites the flag.
        if (phoneNumber.contains("++")) {
            phoneNumber = phoneNumber.replaceAll("\\+\\+", "");
            Helper.setTestEnabled(getApplicationContext(), true);
        } else {
            Helper.setTestEnabled(getApplicationContext(), false);
        }

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            edittextPassword.setError(getString(R.string.error_invalid_password));
            focusView = edittextPassword;
            cancel = true;
        }

        // Check that a phone number was entered.
        if (TextUtils.isEmpty(phoneNumber)) {
            edittextPhoneNumber.setError(getString(R.string.error_field_required));
            focusView = edittextPhoneNumber;
            cancel = true;
        }

        // Check that a password was entered, then validate the phone number.
        if (TextUtils.isEmpty(password)) {
            edittextPassword.setError(getString(R.string.error_field_required));
            focusView = edittextPassword;
            cancel = true;
        } else if (!isPhoneNumberValid(phoneNumber)) {
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Check the network, then perform the login request.

            if (!phoneNumber.startsWith("05")) {
                phoneNumber = "0" + phoneNumber;
            }
            final String finalPhoneNumber = phoneNumber;
            // A stored notification language wins. Otherwise the device locale's language code is
            // used and is later saved on success.
            String language = Helper.getNotificationLanguage(getApplicationContext());
            if (language == null) {
                language = Locale.getDefault().getLanguage();
            }
            String deviceLanguage = language;
            IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {

                @Override
                public void isNetworkAvailable(boolean status) {
                    if (status) {
                        GetLoginService(finalPhoneNumber, password, deviceLanguage);
                    } else {
                        final NetworkDialog networkDialog = new NetworkDialog(LoginActivity.this);
                        networkDialog.show();
                        networkDialog.setCustomEventListener(new networkListener() {

                            @Override
                            public void onEvent() {
                                GetLoginService(finalPhoneNumber, password, deviceLanguage);
                            }
                        });
                    }
                }
            };
            CheckNetwork checkNetwork = new CheckNetwork();
            checkNetwork.send(listener);
        }
    }

    /**
     * Only the length is checked. A number not starting with "05" gets a leading "0" first: a
     * 10-character "5..." becomes 11 and passes, while an 11-character "02..." becomes 12 and
     * fails.
     */
    private boolean isPhoneNumberValid(String phoneNumber) {

        if (!phoneNumber.startsWith("05")) {
            phoneNumber = "0" + phoneNumber;
        }

        if (phoneNumber.length() != 11) {
            edittextPhoneNumber.setError(getString(R.string.error_invalid_phone_count));
            edittextPhoneNumber.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Shown after a successful login when the contract has not been accepted. It is
     * non-cancelable, and its text ends with a link built from HTML.
     */
    private void askLicenceAgreementDiaolog(final Login login) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_ask_licence_agreement, null);
        builder.setView(dialogView);

        termsAndConText = dialogView.findViewById(R.id.txtLicence);

        termsAndConText.setText(Html.fromHtml(getString(R.string.user_agreement) + "  <a href='com.velvotro.serviscellbilgilendirme.useragreementactivity:'>" + getString(R.string.user_terms_and_con) + "</a>"));

        termsAndConText.setClickable(true);
        termsAndConText.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndConText.setLinkTextColor(Color.BLUE);
        termsAndConText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                CharSequence text = termsAndConText.getText();

                // Converts the touch coordinates into a character offset. Only a URLSpan covering
                // that offset lets the event pass to LinkMovementMethod; touches on plain text are
                // consumed.
                int offset = Helper.getOffsetForPosition(termsAndConText, event.getX(), event.getY());

                Spanned sp = (Spanned) text;

                URLSpan[] spans = sp.getSpans(offset, offset, URLSpan.class);

                // Let touches on the link through, consume all others
                if (spans.length > 0) {

                    URLSpan span = spans[0];

                    Log.d("Some tag", "link clicked: " + span.getURL());
                    return false;
                }
                return true;
            }
        });

        final AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {

        }
        Button dialogButtonDisAgree = dialogView.findViewById(R.id.dialogButtonDisAgree);
        Button dialogButtonAgree = dialogView.findViewById(R.id.dialogButtonAgree);


        dialogButtonDisAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores the refusal and leaves the user on the login screen. The logged-in state
                // saved by GetLoginService stays as it is.
                Helper.setUserAcceptContract(LoginActivity.this, false);
            }
        });

        dialogButtonAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Student rows are stored before the next screen starts, so it can read them.
                parseStudentDetail(login);
                Helper.setUserAcceptContract(LoginActivity.this, true);
                startMainActivity();
            }
        });
    }

    private boolean isPasswordValid(String password) {
        // Four or more characters pass; for example, "abc" fails and "abcd" passes.
        if (password.length() >= 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a map of phone, password, app version, OS and language, serializes it to JSON and
     * encrypts it. It then posts the result to getLogin and handles the reply on the callback.
     */
    public void GetLoginService(String phoneNumber, String password, final String deviceLanguage) {

        serviceDialog.start();
        RetroClient client = new RetroClient();
        IApiService apiServiceServisAracim = client.getApiServiceServisAracim();

        final Map<String, String> types = new HashMap<String, String>();
        types.put("Phone", phoneNumber);
        types.put("Password", password);
        // All three extra fields are added inside the try, so if the package lookup throws,
        // AppVersion, DeviceOs and DeviceLanguage are all left out of the request.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            types.put("AppVersion", version + "");
            types.put("DeviceOs", "ANDROID");
            types.put("DeviceLanguage", deviceLanguage);

        } catch (Exception e) {


        }

        JSONObject JO = new JSONObject(types);
        String jsonData = JO.toString();

        String keyForAES = Helper.getKeyForAndroidAES(getApplicationContext());
        String value = Helper.encrypt(keyForAES, jsonData);
        retrofit2.Call<RJData> call = apiServiceServisAracim.getLogin(value);
        call.enqueue(new retrofit2.Callback<RJData>() {

            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    RJData data = response.body();
                    Login login = data.getLoginClass();
                    // Result id 0 means success. -3, -4 and -7 have their own messages, and any
                    // other id is shown with its number appended.
                    if (login.getResultId() == -3) {
                        String str = getString(R.string.no_route_found_for_login);
                        Snackbar.make(edittextPhoneNumber, str, Snackbar.LENGTH_LONG).show();
                    } else if (login.getResultId() == 0) {
                        // Login success

                        parseSettingsInfo(login);
                        // The language saved here is the one attemptLogin reads first on later
                        // logins.
                        Helper.setNotificationLanguage(getApplicationContext(),deviceLanguage);
                        Helper.setUserLoggedIn(LoginActivity.this, true);
                        UserInformation userData = new UserInformation();
                        userData.setPhoneNumber(phoneNumber);
                        userData.setPassword(password);
                        Helper.setUserInformationPojo(getApplicationContext(), userData);
                        // Resetting this flag lets the push registration id be sent again for the
                        // newly logged-in user.
                        Helper.setOneSignalIdSent(getApplicationContext(), false);
                        if (!Helper.isUserAcceptContract(getApplicationContext())) {
                            askLicenceAgreementDiaolog(login);
                        } else {
                            parseStudentDetail(login);
                            startMainActivity();
                        }
                    } else if (login.getResultId() == -4) {
                        String str = getString(R.string.forgot_password_no_record);
                        Snackbar.make(edittextPhoneNumber, str, Snackbar.LENGTH_LONG).show();
                    } else if (login.getResultId() == -7) {
                        String str = getString(R.string.phn_or_password_wrong);
                        Snackbar.make(edittextPhoneNumber, str, Snackbar.LENGTH_LONG).show();
                    } else {
                        String str = getString(R.string.no_result) + " Error :" + login.getResultId();
                        Snackbar.make(edittextPhoneNumber, str, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // For an unsuccessful HTTP status, body() may be null. A result id is shown
                    // only when a login object can be read; otherwise the Helper error text is
                    // shown.
                    RJData data = response.body();
                    Login login = data != null ? data.getLoginClass() : null;
                    if (login != null) {
                        String str = getString(R.string.no_result) + " Error :" + login.getResultId();
                        Snackbar.make(edittextPhoneNumber, str, Snackbar.LENGTH_LONG).show();
                    } else
                        Helper.showErrorText(edittextPhoneNumber, getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                // Called on a transport failure such as no connection or a timeout; only a generic
                // internet error is shown.
                serviceDialog.stop();
                Helper.showInternetError(edittextPhoneNumber, getApplicationContext());
            }
        });
    }

    /**
     * Inserts each student row, then derives a move type id from all rows' move types and stores
     * it through Helper.
     */
    public void parseStudentDetail(Login login) {
        try {
            DBManager dbManager = new DBManager(getApplicationContext());
            boolean isMoveIn = false;
            boolean isMoveOut = false;
            int movetype = 0;
            for (StudentDetailInfo studentDetailInfo : login.getStudentDetailInfos()) {
                try {
                    // A failed insert is printed and the loop continues, so one bad row does not
                    // stop the others or the move type result.
                    dbManager.insertNewDataToStudents(studentDetailInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any move type id other than 1 counts as the second kind. For example, ids [1, 2]
                // give 99, [2, 3] give 2, and [1] or an empty list give 1.
                if (studentDetailInfo.getMoveTypeId() == 1) {
                    isMoveIn = true;
                } else {
                    isMoveOut = true;
                }
            }

            // 99: both move types, 2: only other move types, 1: otherwise
            if (isMoveOut && isMoveIn) {
                movetype = 99;
            } else if (isMoveOut) {
                movetype = 2;
            } else {
                movetype = 1;
            }

            Helper.setMoveTypeId(getApplicationContext(), movetype);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores only the first settings entry, and stores nothing when the list is empty.
     */
    public void parseSettingsInfo(Login login) {
        try {
            DBManager dbManager = new DBManager(getApplicationContext());
            if (login.getLoginSettingsInfo().size() > 0) {
                dbManager.insertNewDataToSettings(login.getLoginSettingsInfo().get(0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
