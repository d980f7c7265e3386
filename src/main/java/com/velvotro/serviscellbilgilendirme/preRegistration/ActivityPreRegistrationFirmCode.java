/*
 * Lets the user enter a firm code and checks it with the server before pre-registration starts.
 * Typing exactly six characters triggers a lookup that only shows the firm's title below the
 * field. The enter button sends the same lookup and, on success, opens ActivityPreRegistrationStep
 * with the lookup result. Both paths share getFirmCodeInfo and the single ServiceDialog created in
 * onCreate.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.helper.gson.GsonCreator;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.GetPrnCodeRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPnrCodeResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPreRegistrationFirmCode extends Activity {

    private String TAG = getClass().getName();
    ServiceDialog serviceDialog = new ServiceDialog();

    EditText textFirmCode;
    TextView textViewFirmCode;

    Button buttonFirmEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preregistration_firmcode);
        textFirmCode = (EditText) findViewById(R.id.textFirmCode);
        textViewFirmCode = (TextView) findViewById(R.id.textViewFirmCode);

        // The title line stays hidden until a six-character lookup succeeds.
        textViewFirmCode.setVisibility(View.GONE);

        textFirmCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, so each time the length reaches six a new request is
                // sent, and any other length hides the title. For example, typing "ABCDE" and then
                // "F" sends one lookup, and a backspace then hides the title again.
                if (s.toString().length() == 6) getFirmCodeInfo(false);
                else textViewFirmCode.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.linearLayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog is created after the listeners are attached but still inside onCreate, before
        // any typing or click can reach getFirmCodeInfo, which calls start on it.
        serviceDialog.Create(this);

        buttonFirmEnter = (Button) findViewById(R.id.buttonFirmEnter);
        buttonFirmEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not check the code length, so any text, including empty text, is
                // sent.
                getFirmCodeInfo(true);
            }
        });
    }

    private void getFirmCodeInfo(boolean isEnter) {

        serviceDialog.start();
        GetPrnCodeRequest pnrCodeRequest = new GetPrnCodeRequest();
        UserInformation userInformation = Helper.getUserInformationPojo(getApplicationContext());
        pnrCodeRequest.setPhoneNumber(userInformation.getPhoneNumber());
        pnrCodeRequest.setPassword(userInformation.getPassword());
        pnrCodeRequest.setPnrCode(textFirmCode.getText().toString());
        Gson gson = GsonCreator.Instance();
        // The request is turned into JSON with the shared Gson instance and encrypted with the key
        // from Helper.getKeyForAndroidAES before it is sent.
        RetroClient.getApiServiceServisAracim().getPnrCode(Helper.encrypt(Helper.getKeyForAndroidAES(getApplicationContext()), gson.toJson(pnrCodeRequest))).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();

                if (response.isSuccessful()) {
                    // This line assumes the body is present on any successful HTTP response.
                    GetPnrCodeResult pnrCodeResult = response.body().getPnrCodeResult();

                    if (pnrCodeResult.getResultId() == 0) {
                        if (isEnter) {
                            Intent intent = new Intent(ActivityPreRegistrationFirmCode.this, ActivityPreRegistrationStep.class);
                            // The result travels as an Intent extra under "firmInfo", so its type
                            // must be Serializable or Parcelable for putExtra to accept it.
                            intent.putExtra("firmInfo", pnrCodeResult);
                            startActivity(intent);
                        } else {
                            textViewFirmCode.setVisibility(View.VISIBLE);
                            textViewFirmCode.setText(pnrCodeResult.getCustomerTitle() + " okulu/firması için kaydınız yapılacaktır");
                        }
                    } else {
                        // A nonzero result id is treated as a bad firm code. The title line is
                        // left as it was.
                        Helper.showWarning(buttonFirmEnter, "Hatalı firma kodu");
                    }

                } else {
                    Helper.showErrorText(buttonFirmEnter, getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Helper.showInternetError(buttonFirmEnter, getApplicationContext());
            }
        });
    }
}
