/*
 * Signs an existing pre-registration user in by phone number and password. On Enter, the phone
 * number is normalized and packed with the password into a PreLoginRequest. The request is turned
 * into JSON with the shared Gson, encrypted with the device key from Helper and sent
 * asynchronously, and the callback decides the outcome. A zero result id stores the credentials
 * through Helper and opens ActivityPreRegistrationFirmCode, closing this screen. Other outcomes
 * show a warning or error anchored on the Enter button, and the back, forgot-password and new-user
 * taps only finish this screen or open another.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.helper.gson.GsonCreator;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.PreLoginRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPreRegistrationLogin extends Activity {
    private final String TAG = ActivityPreRegistrationLogin.class.getName();
    /**
     * The response callback reads the password field again when the reply arrives, so it stores
     * the field's current text rather than the value held in the sent request.
     */
    EditText textPhoneNumber, textPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preregistration_login);

        textPhoneNumber = (EditText) findViewById(R.id.textPhoneNumber);
        textPassword = (EditText) findViewById(R.id.textPassword);

        findViewById(R.id.linearLayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back link only closes this screen; nothing is saved.
                finish();
            }
        });

//Şifremi unuttum
        findViewById(R.id.buttonForgatPasword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPreRegistrationLogin.this, ActivityPreRegistrationForgat.class);
                startActivity(intent);
            }
        });

        //Yeni Kullanıcı
        findViewById(R.id.buttonNewUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPreRegistrationLogin.this, ActivityPreRegistrationNewUser.class);
                startActivity(intent);
            }
        });

        //Giriş
        final Button buttonEnter = (Button) findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = textPhoneNumber.getText().toString();
                // A 10-character entry gets a leading 0 and so becomes 11 characters; any other
                // length is sent unchanged, with no validation here.
                if (phoneNumber.length() == 10) {
                    phoneNumber = "0" + phoneNumber;
                }

                PreLoginRequest preLoginRequest = new PreLoginRequest();
                preLoginRequest.setPassword(textPassword.getText().toString());
                preLoginRequest.setPhoneNumber(phoneNumber);

                Gson gson = GsonCreator.Instance();
                Log.d(TAG, "onClick Enter: " + phoneNumber);
                // A final copy is needed because phoneNumber is reassigned above and the callback
                // captures it.
                final String finalPhoneNumber = phoneNumber;
                // The body is the JSON of the request, encrypted with the key Helper derives from
                // the application context; enqueue runs the call off the main thread and delivers
                // the callbacks later.
                RetroClient.getApiServiceServisAracim()
                        .preLogin(Helper.encrypt(Helper.getKeyForAndroidAES(ActivityPreRegistrationLogin.this.getApplicationContext()), gson.toJson(preLoginRequest)))
                        .enqueue(new Callback<RJData>() {
                            @Override
                            public void onResponse(Call<RJData> call, Response<RJData> response) {
                                // isSuccessful covers only the HTTP status; the login verdict
                                // comes from the result id in the body.
                                if (response.isSuccessful()) {

                                    // Zero means accepted; any other id is reported as wrong user
                                    // details.
                                    if (response.body().getResultClass().getResultId() == 0) {
                                        UserInformation userInformation = new UserInformation();
                                        userInformation.setPhoneNumber(finalPhoneNumber);
                                        userInformation.setPassword(textPassword.getText().toString());

                                        // The stored credentials are the normalized phone number
                                        // and the password field's current text.
                                        Helper.setUserInformationPojo(ActivityPreRegistrationLogin.this.getApplicationContext(), userInformation);
                                        // Finishing before starting the next screen keeps this
                                        // login screen out of the back stack.
                                        ActivityPreRegistrationLogin.this.finish();

                                        Intent intent = new Intent(ActivityPreRegistrationLogin.this, ActivityPreRegistrationFirmCode.class);
                                        startActivity(intent);

                                    } else {
                                        Helper.showWarning(buttonEnter, "Kullanıcı bilgileriniz yanlış");
                                    }
                                } else {
                                    // For a non-2xx status the user gets a generic error and the
                                    // error body goes to the debug log.
                                    Helper.showErrorText(buttonEnter, ActivityPreRegistrationLogin.this.getApplicationContext());
                                    Log.d(TAG, "onResponse: " + response.errorBody().toString());
                                }
                            }

                            @Override
                            public void onFailure(Call<RJData> call, Throwable t) {
                                // A transport failure such as no connection or a timeout shows an
                                // internet error, and the call is not retried.
                                Helper.showInternetError(buttonEnter, ActivityPreRegistrationLogin.this.getApplicationContext());
                            }
                        });
            }
        });
    }
}
