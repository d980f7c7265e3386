/*
 * Registers a new pre-registration user through three chained server calls. newUserClick checks
 * the form locally and then asks the server whether the phone number is already registered. Only
 * when it is not does sendCode request an SMS code, and the code's value comes back in the
 * response. showCodeDialog compares the user's entry with that value, and a match calls
 * addPreLoginUser, which submits email, password and phone number and closes the screen on a zero
 * result id. Each request object is encrypted through Helper before sending, and the shared
 * serviceDialog is started before the first two calls and stopped in their callbacks.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.AddPreLoginUserRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.IsHavePhoneNumberRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.SendCodeRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.AddPreLoginUserResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.IsHavePhoneNumberResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.SendCodeResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPreRegistrationNewUser extends Activity {
    /**
     * Created with the activity and bound to it by Create in onCreate; each start must be matched
     * by a stop in the callbacks.
     */
    ServiceDialog serviceDialog = new ServiceDialog();
    TextView textEmail, textPhoneNumber, textPassword, textPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preregistration_newuser);

        findViewById(R.id.linearLayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        textEmail = (TextView) findViewById(R.id.textEmail);
        textPhoneNumber = (TextView) findViewById(R.id.textPhoneNumber);
        textPassword = (TextView) findViewById(R.id.textPassword);
        textPassword2 = (TextView) findViewById(R.id.textPassword2);

        // Must run before any newUserClick, since the requests call start on this dialog.
        serviceDialog.Create(this);

        findViewById(R.id.buttonNewUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newUserClick();
            }
        });
    }

    /**
     * The checks run in order, and the first one that fails shows its warning and returns, so no
     * request is sent until all of them pass.
     */
    private void newUserClick() {
        if (textPhoneNumber.getText().toString().length() == 0) {
            Helper.showWarning(textPhoneNumber, "Telefon numarası boş bırakılamaz");
            return;
        }

        String phoneNumber = textPhoneNumber.getText().toString();
        // Example: a 10-character entry becomes 11 characters with a leading 0 and passes the next
        // check; a 9- or 12-character entry is rejected.
        if (phoneNumber.length() == 10) {
            phoneNumber = "0" + phoneNumber;
        }

        if (phoneNumber.length() != 11) {
            Helper.showWarning(textPhoneNumber, "Telefon numaranız yanlış");
            return;
        }

        // The trimmed length must be at least 4, so three letters padded with spaces are rejected;
        // the untrimmed text is what gets compared and later sent.
        if (textPassword.getText().toString().trim().length() <= 3) {
            Helper.showWarning(textPhoneNumber, "Şifreniz minimum 4 karakterden oluşmalı");
            return;
        }

        // The comparison uses the untrimmed text, so trailing spaces in only one of the two fields
        // count as a mismatch.
        if (!textPassword.getText().toString().equals(textPassword2.getText().toString())) {
            Helper.showWarning(textPassword, "Şifreleriniz birbiri ile uyuşmamaktadır");
            return;
        }

        IsHavePhoneNumberRequest isHavePhoneNumberRequest = new IsHavePhoneNumberRequest();
        isHavePhoneNumberRequest.setPhoneNumber(phoneNumber);
        serviceDialog.start();

        // A final copy lets the callback pass the normalized number on to sendCode.
        final String finalPhoneNumber = phoneNumber;
        RetroClient.getApiServiceServisAracim()
                .isHavePhoneNumber(Helper.encrypt(isHavePhoneNumberRequest, getApplicationContext()))
                .enqueue(new Callback<RJData>() {
                    @Override
                    public void onResponse(Call<RJData> call, Response<RJData> response) {
                        serviceDialog.stop();
                        if (response.isSuccessful()) {
                            // getData converts the body's payload into the given class; a null
                            // result is treated as an unusable reply.
                            IsHavePhoneNumberResult isHavePhoneNumberResult = response.body().getData(IsHavePhoneNumberResult.class);
                            if (isHavePhoneNumberResult == null) {
                                Helper.showErrorText(findViewById(android.R.id.content), ActivityPreRegistrationNewUser.this);
                                return;
                            }

                            // An existing number stops the flow with a hint to use the
                            // forgot-password screen; otherwise a code is requested for the
                            // normalized number.
                            if (isHavePhoneNumberResult.isHave()) {
                                Helper.showWarning(textPhoneNumber, "Kullanıcı bulunmakta. Şifremi unuttum bölümünden şifrenizi alabilirsiniz");
                            } else {
                                sendCode(finalPhoneNumber);
                            }

                        } else {
                            Helper.showErrorText(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                        }

                    }

                    @Override
                    public void onFailure(Call<RJData> call, Throwable t) {
                        serviceDialog.stop();
                        Helper.showInternetError(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                    }
                });

    }

    /**
     * Second step: asks the server to send a code to the phone number. The code's value comes back
     * in the response as getSmsCode and is passed, with the same number, to the confirmation
     * dialog.
     */
    private void sendCode(final String phoneNumber) {

        SendCodeRequest sendCodeRequest = new SendCodeRequest();
        sendCodeRequest.setPhoneNumber(phoneNumber);
        serviceDialog.start();
        RetroClient.getApiServiceServisAracim()
                .sendCode(Helper.encrypt(sendCodeRequest, getApplicationContext()))
                .enqueue(new Callback<RJData>() {
                    @Override
                    public void onResponse(Call<RJData> call, Response<RJData> response) {
                        serviceDialog.stop();
                        if (response.isSuccessful()) {
                            SendCodeResult sendCodeResult = response.body().getData(SendCodeResult.class);
                            if (sendCodeResult == null) {
                                Helper.showErrorText(findViewById(android.R.id.content), ActivityPreRegistrationNewUser.this);
                                return;
                            }
                            showCodeDialog(sendCodeResult.getSmsCode(), phoneNumber);

                        } else {
                            Helper.showErrorText(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<RJData> call, Throwable t) {
                        serviceDialog.stop();
                        Helper.showInternetError(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                    }
                });
    }

    /**
     * Builds a dialog from the confirm-code layout. It stays open after a wrong entry so the user
     * can retry, and only Cancel or an accepted registration dismisses it.
     */
    private void showCodeDialog(final String code, final String phoneNumber) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        final View view = getLayoutInflater().inflate(R.layout.custom_prerecord_confirmcode, null);
        builder.setView(view);

        final android.app.AlertDialog alertDialog = builder.create();

        final EditText textConfirmCode = (EditText) view.findViewById(R.id.textConfirmCode);
        Button buttonConfirm = (Button) view.findViewById(R.id.buttonConfirm);
        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact string match, so surrounding spaces or extra characters count
                // as a wrong code.
                if (code.equals(textConfirmCode.getText().toString())) {
                    // The dialog is handed on so it is dismissed only once the server accepts the
                    // registration.
                    addPreLoginUser(alertDialog, phoneNumber);

                } else {
                    Helper.showWarning(view, "Doğru kodu giriniz");
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Final step: email and password are read from the form fields at this moment, not carried
     * over from the values checked in newUserClick.
     */
    private void addPreLoginUser(final android.app.AlertDialog alertDialog, final String phoneNumber) {

        AddPreLoginUserRequest addPreLoginUserRequest = new AddPreLoginUserRequest();
        addPreLoginUserRequest.setEmail(textEmail.getText().toString());
        addPreLoginUserRequest.setPassword(textPassword.getText().toString());
        addPreLoginUserRequest.setPhoneNumber(phoneNumber);

        RetroClient.getApiServiceServisAracim()
                .addPreLoginUser(Helper.encrypt(addPreLoginUserRequest, getApplicationContext()))
                .enqueue(new Callback<RJData>() {
                    @Override
                    public void onResponse(Call<RJData> call, Response<RJData> response) {
                        if (response.isSuccessful()) {
                            AddPreLoginUserResult addPreLoginUserResult = response.body().getData(AddPreLoginUserResult.class);
                            if (addPreLoginUserResult == null) {
                                Helper.showErrorText(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                                return;
                            }

                            // A zero result id means the user is registered: show a toast, close
                            // the dialog, then finish this screen.
                            if (addPreLoginUserResult.getResultId().intValue() == 0) {
                                Toast.makeText(ActivityPreRegistrationNewUser.this, "Kaydınız yapılmıştır", Toast.LENGTH_LONG).show();
                                alertDialog.dismiss();
                                finish();

                            } else {
                                // A server-supplied message is preferred; without one, a generic
                                // error text is shown.
                                if (addPreLoginUserResult.getResultMessage() != null)
                                    Helper.showError(textPhoneNumber, addPreLoginUserResult.getResultMessage());
                                else
                                    Helper.showErrorText(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                            }

                        } else {
                            Helper.showErrorText(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<RJData> call, Throwable t) {
                        serviceDialog.stop();
                        Helper.showInternetError(textPhoneNumber, ActivityPreRegistrationNewUser.this);
                    }
                });
    }
}
