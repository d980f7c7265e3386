/*
 * Sends a password reminder request for the phone number the user types, after some local checks.
 * The number must be non-empty and at least ten characters long, and a flag kept by Helper must
 * allow a new send. That flag is set only after the server returns result id 0, so a rejected or
 * failed request does not count as a send. No progress dialog is shown during the call.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.PreRememberRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.PreRememberResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPreRegistrationForgat extends Activity {


    TextView textViewPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preregistration_forgat);

        textViewPhoneNumber = (TextView)findViewById(R.id.textPhoneNumber);
        findViewById(R.id.linearLayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.buttonForgatPasword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgatPasswordClick();
            }
        });


    }

    private void forgatPasswordClick() {

        // Empty input and input shorter than ten characters get separate warnings.
        if(textViewPhoneNumber.getText().toString().length()==0)
        {
            Helper.showWarning(textViewPhoneNumber,"Telefon numarası giriniz");
            return;
        }
        else if(textViewPhoneNumber.getText().toString().length()<10)
        {
            Helper.showWarning(textViewPhoneNumber,"Telefon numarası yanlış");
            return;
        }

        // The gate is checked before any request is built. When it returns false the method stops
        // without contacting the server.
        if(!Helper.getPreSendForgatPassword(this))
        {
            Helper.showWarning(textViewPhoneNumber,"Son gönderiminizden 5 dk sonra tekrar deneyiniz");
            return;
        }

        String phoneNumber=textViewPhoneNumber.getText().toString();
        // A ten-character number gets a leading "0", so ten digits become eleven. Longer input is
        // sent as typed.
        if (phoneNumber.length() == 10)
            phoneNumber = "0" + phoneNumber;

        PreRememberRequest preRememberRequest = new PreRememberRequest();
        preRememberRequest.setPhoneNumber(phoneNumber);

        RetroClient.getApiServiceServisAracim().preRemember(Helper.encrypt(preRememberRequest,getApplicationContext())).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                if(response.isSuccessful())
                {
                    PreRememberResult preRememberResult=response.body().getData(PreRememberResult.class);

                    // Returning here leaves the resend flag untouched, so an unknown number does
                    // not count as a send for the gate above.
                    if(preRememberResult.getResultId()!=0)
                    {
                        Helper.showWarning(textViewPhoneNumber,"Kaydınız bulunamadı");
                        return;
                    }

                    // The flag is set only after a confirmed send, which is what lets the gate at
                    // the start of the method block repeat sends.
                    Helper.setPreSendForgatPassword(ActivityPreRegistrationForgat.this);
                    Helper.showInfo(textViewPhoneNumber,"Şifreniz telefon numaranıza mesaj olarak gönderilmiştir");
                }
                else
                {
                    // A non-success HTTP status shows Helper's generic error text, which differs
                    // from the network-failure text shown below.
                    Helper.showErrorText(textViewPhoneNumber,ActivityPreRegistrationForgat.this);
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                Helper.showInternetError(textViewPhoneNumber,ActivityPreRegistrationForgat.this);
            }
        });
    }
}
