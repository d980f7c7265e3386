/*
 * Collects credit card details for a pre-registration payment and submits them. onCreate reads the
 * serialized PreRecordAll from the "prerecords" extra, shows the remaining amount and requests
 * installment plans. The reply fills installmentResult and rebuilds preRecordAll's credit card
 * option list. Choosing an installment sends the card's first six digits to find its POS, then
 * offers that POS's plans priced on the full amount, or on the typed amount when paymentTypeId is
 * 6. A chosen CreditCardSelect is required before buttonCreditCardClick hands everything to
 * SendPreRecord, optionally after a mail order day is picked.
 */
package com.velvotro.serviscellbilgilendirme.creditCard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.creditCard.CreditCardOption;
import com.velvotro.serviscellbilgilendirme.pojo.creditCard.CreditCardSelect;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordAll;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.SendPreRecord;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.SendRecordDelegate;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationList;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.CreditCardTypeRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.InstallmentRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.CreditCardTypeResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.installment.InstallmentDetailResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.installment.InstallmentOption;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.installment.InstallmentResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCreditCard extends AppCompatActivity implements View.OnClickListener{

    /**
     * Progress dialog; each service call starts it, and both callbacks of that call stop it.
     */
    ServiceDialog serviceDialog = new ServiceDialog();

    /**
     * Payment context from the previous screen; it supplies the request ids and the SendPreRecord
     * data, and is forwarded to ActivityCreditCardInstallment.
     */
    PreRecordAll preRecordAll;
    /**
     * Installment plans grouped per bank from the first request; null until that request succeeds,
     * which buttonInstallmentChoise checks.
     */
    InstallmentResult installmentResult;
    EditText textCreditCardNo;
    EditText textCreditCardName;
    EditText textMonth;
    EditText textYear;
    EditText textCVC;
    TextView textViewTotal;
    TextView textViewManuelPrice;
    EditText textManuelPrice;
    /**
     * The plan the user picked; null means none is chosen, and buttonCreditCardClick then refuses
     * to go on.
     */
    CreditCardSelect creditCardSelect = null;
    Button buttonInstallmentChoise;
    Switch switchMailOrder;
    LinearLayout linearLayoutMailOrder;
    LinearLayout linearLayoutManuel;
    LinearLayout linearLayoutAutomatic;
    /**
     * Result of the card prefix lookup; its POS id selects the plan group and is sent with the
     * record.
     */
    CreditCardTypeResult creditCardTypeResult;
    Integer creditCardPayType = 0;
    /**
     * Day picker for mail order charges, shown at submission only when the mail order switch is
     * on.
     */
    android.support.v7.app.AlertDialog.Builder mailOrderDayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard);

        Intent intent = getIntent();
        // Without the serialized records there is nothing to pay for, so the screen closes before
        // any view is touched.
        if(!intent.hasExtra("prerecords")){
            finish();
            return;
        }

        this.preRecordAll = (PreRecordAll) intent.getSerializableExtra("prerecords");

        buttonInstallmentChoise = (Button) findViewById(R.id.buttonInstallmentChoise);
        textManuelPrice = (EditText) findViewById(R.id.textManuelPrice);
        textCreditCardNo = (EditText) findViewById(R.id.textCreditCardNo);
        textCreditCardName = (EditText) findViewById(R.id.textCreditCardName);
        textMonth = (EditText) findViewById(R.id.textMonth);
        textYear = (EditText) findViewById(R.id.textYear);
        textCVC = (EditText) findViewById(R.id.textCVC);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        textViewManuelPrice = (TextView) findViewById(R.id.textViewManuelPrice);

        linearLayoutMailOrder = (LinearLayout) findViewById(R.id.linearLayoutMailOrder);
        linearLayoutManuel = (LinearLayout) findViewById(R.id.linearLayoutManuel);
        linearLayoutAutomatic = (LinearLayout)findViewById(R.id.linearLayoutAutomatic);

        switchMailOrder = (Switch) findViewById(R.id.switchMailOrder);

        // Both labels show the full remaining amount; the second one belongs to the manual amount
        // layout.
        textViewTotal.setText(preRecordAll.getPriceCalculateResult().getMoney() + " TL");
        textViewManuelPrice.setText("Kalan Tutar (" + preRecordAll.getPriceCalculateResult().getMoney() + " TL)");

        // Stays hidden until a multi-installment plan is picked on a POS that allows saving the
        // card.
        linearLayoutMailOrder.setVisibility(View.GONE);

        // Payment type 1 keeps the fixed-amount layout; every other type shows the manual amount
        // entry instead.
        if(preRecordAll.getPaymentTypeId() == 1) {
            linearLayoutManuel.setVisibility(View.GONE);
        }else{
            linearLayoutAutomatic.setVisibility(View.GONE);
        }

        findViewById(R.id.linearLayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.buttonCreditCard).setOnClickListener(this);
        findViewById(R.id.buttonInstallmentdOptions).setOnClickListener(this);
        buttonInstallmentChoise.setOnClickListener(this);
        // A new card number or amount makes the chosen installment stale.
        TextWatcher selectionReset = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                notSelectCreditCard();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        textCreditCardNo.addTextChangedListener(selectionReset);
        textManuelPrice.addTextChangedListener(selectionReset);

        // Queued once at start; the plan list it fills must exist before any installment can be
        // chosen.
        this.loadCreditCardInstallments();
        serviceDialog.Create(this);

        mailOrderDayDialog = new AlertDialog.Builder(this);
        mailOrderDayDialog.setTitle("Mail Order\nTaksit Çekim Tarihi");
        mailOrderDayDialog.setNegativeButton("İptal", null);

        // Builds the labels "1. gün" to "31. gün"; the dialog index is zero-based, so which+1 is
        // the day, e.g. the third item gives day 3.
        String[] days = new String[31];
        for(int i = 1; i <= 31; i++) {
            days[i-1] = i + ". gün";
        }
        mailOrderDayDialog.setItems(days, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveUserInfo(which+1);
            }
        });

    }

    /**
     * Clears the selection and restores the button prompt, so a new installment must be picked
     * before paying.
     */
    private void notSelectCreditCard(){
        if(creditCardSelect != null) {
            this.creditCardSelect = null;
        }
        buttonInstallmentChoise.setText("Taksit Seçiniz");
    }

    /**
     * Requests plans for the customer and server taken from the PNR result, with the request
     * encrypted through Helper.
     */
    private void loadCreditCardInstallments(){
        serviceDialog.start();
        InstallmentRequest installmentRequest = new InstallmentRequest();
        installmentRequest.setCustomerId(preRecordAll.getGetPnrCodeResult().getCustomerId());
        installmentRequest.setServerId(preRecordAll.getGetPnrCodeResult().getServerId());

        Call<RJData> call = RetroClient.getApiServiceServisAracim().installment(Helper.encrypt(installmentRequest,getApplicationContext()));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if(response.isSuccessful()) {
                    RJData rjData = response.body();
                    // A successful reply without installment data leaves nothing to choose, so the
                    // screen closes.
                    installmentResult = rjData.getData(InstallmentResult.class);
                    if(installmentResult == null){
                        Toast.makeText(getApplicationContext(), "Taksit bilgileri bulunmadı", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    // Rebuilt from scratch on each reply, so a retry does not append duplicates;
                    // each bank gets a type 1 header row followed by type 2 rows for its plans.
                    preRecordAll.setCreditCardOptions(new ArrayList<CreditCardOption>());
                    for (InstallmentDetailResult installmentDetailResult: installmentResult.getInstallments()) {

                        CreditCardOption creditCardOptionCardName = new CreditCardOption();
                        creditCardOptionCardName.setCreditCardImage(installmentDetailResult.getBankImage());
                        creditCardOptionCardName.setCreditCardName(installmentDetailResult.getBankName());
                        creditCardOptionCardName.setType(1);
                        preRecordAll.getCreditCardOptions().add(creditCardOptionCardName);
                        for(InstallmentOption installmentOption: installmentDetailResult.getInstallmentOptions()) {

                            CreditCardOption creditCardOption = new CreditCardOption();
                            creditCardOption.setType(2);
                            creditCardOption.setOptionNumber(installmentOption.getInstallmentNumber());
                            // Total with interest is amount + amount × rate / 100; e.g. 1000 TL at
                            // rate 5 gives 1050, and 3 installments give 350 each. These rows
                            // always use the full remaining amount.
                            creditCardOption.setRate(preRecordAll.getPriceCalculateResult().getMoney() +
                                    ((preRecordAll.getPriceCalculateResult().getMoney() * installmentOption.getRate())/100.0));
                            creditCardOption.setInstallment(creditCardOption.getRate() / creditCardOption.getOptionNumber().intValue());
                            preRecordAll.getCreditCardOptions().add(creditCardOption);
                        }
                    }
                }else{
                    // installmentResult stays null here, so pressing the installment button later
                    // shows this same error.
                    Helper.showError(findViewById(android.R.id.content),"Kredi kartı bilgileri çekilemedi");
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                // The user retries from the dialog, so a lost connection does not loop.
                NetworkDialog networkDialog = new NetworkDialog(ActivityCreditCard.this);
                networkDialog.show();
                networkDialog.setCustomEventListener(new networkListener() {
                    @Override
                    public void onEvent() {
                        loadCreditCardInstallments();
                    }
                });
            }
        });

    }

    /**
     * Dispatches the three buttons that onCreate registered with this activity as listener.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.buttonInstallmentdOptions) {
            buttonInstallmentOptions();
        } else if(view.getId() == R.id.buttonInstallmentChoise) {
            buttonInstallmentChoise();
        } else if(view.getId() == R.id.buttonCreditCard) {
            buttonCreditCardClick();
        }
    }

    /**
     * Checks run in order (plan chosen, field lengths, manual amount), and only the first failing
     * one shows a warning.
     */
    private void buttonCreditCardClick(){
        if(creditCardSelect == null){
            Helper.showWarning(buttonInstallmentChoise, "Lütfen taksit miktarı seçiniz");
            return;
        }
        // Checks length only: CVC at least 3 characters, month and year at least 2, card number
        // exactly 16.
        if(textCVC.getText().toString().length() < 3 ||
            textYear.getText().toString().length() < 2 ||
            textMonth.getText().toString().length() < 2 ||
            textCreditCardNo.getText().toString().length() != 16
        ) {
            Helper.showWarning(buttonInstallmentChoise, "Lütfen eksik ve boş alanları doldurunuz");
            return;
        }
        // Type 6 pays a typed amount, which must parse as a number and must not exceed the
        // remaining amount.
        if(preRecordAll.getPaymentTypeId() == 6) {
            if(getManuelPrice() == null) {
                Helper.showWarning(textManuelPrice, "Lütfen ödeyeceğiniz tutarı giriniz");
                return;
            }
            if(getManuelPrice() > preRecordAll.getPriceCalculateResult().getMoney()) {
                Helper.showWarning(textManuelPrice, "Ödeme yapacağınız miktar kalan ücretinizden büyük olamaz");
                return;
            }
        }

        // With mail order, the day dialog calls saveUserInfo with the chosen day; otherwise the
        // day is null.
        if(switchMailOrder.isChecked()) {
            mailOrderDayDialog.show();
        }else{
            saveUserInfo(null);
        }
    }

    /**
     * Needs the plan list and a full 16-character number, because the first six digits identify
     * the card's bank and POS.
     */
    private void buttonInstallmentChoise(){
        if(installmentResult == null){
            Helper.showError(findViewById(android.R.id.content),"Kredi kartı bilgileri çekilemedi");
            return;
        }
        if(textCreditCardNo.getText().toString().length() != 16){
            Helper.showWarning(findViewById(android.R.id.content), "Öncelikle kredi kartı numaranızı giriniz");
            return;
        }

        if(preRecordAll.getPaymentTypeId() == 6) {
            if(getManuelPrice() == null) {
                Helper.showWarning(textManuelPrice, "Lütfen ücret bilgisi giriniz önce");
                return;
            }
            if(getManuelPrice()>preRecordAll.getPriceCalculateResult().getMoney()) {
                Helper.showWarning(textManuelPrice, "Ödediğiniz tutarı, Kalan tutardan daha büyük bir değer giremezsiniz");
                return;
            }
        }

        CreditCardTypeRequest creditCardTypeRequest = new CreditCardTypeRequest();
        // The 16-character check above guarantees this substring has six characters to take.
        creditCardTypeRequest.setCreditcardFirst6(textCreditCardNo.getText().toString().substring(0, 6));
        creditCardTypeRequest.setCustomerId(preRecordAll.getGetPnrCodeResult().getCustomerId());
        creditCardTypeRequest.setServerId(preRecordAll.getGetPnrCodeResult().getServerId());
        serviceDialog.start();

        Call<RJData> call = RetroClient.getApiServiceServisAracim().creditCardType(Helper.encrypt(creditCardTypeRequest,getApplicationContext()));
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if(response.isSuccessful()){
                    RJData rjData =response.body();
                    creditCardTypeResult = rjData.getData(CreditCardTypeResult.class);
                    // "#.00" prints two decimals, e.g. 350 as 350.00.
                    DecimalFormat priceFormat = new DecimalFormat("#.00");
                    boolean creditCardFound = false;
                    for(InstallmentDetailResult installmentDetailResult: installmentResult.getInstallments()) {
                        // Only the plan group whose POS id matches the lookup is offered; a null
                        // lookup matches nothing and ends in the not-found warning.
                        if(creditCardTypeResult != null && installmentDetailResult.getPosId().intValue() == creditCardTypeResult.getPosId()) {
                            AlertDialog.Builder installmentDialog = new AlertDialog.Builder(ActivityCreditCard.this);
                            installmentDialog.setTitle("Taksitler (" + creditCardTypeResult.getBankName()+")");
                            final String[] items = new String[installmentDetailResult.getInstallmentOptions().size()];
                            final ArrayList<CreditCardSelect> creditCardSelects = new ArrayList<>();
                            for(int i = 0; i < installmentDetailResult.getInstallmentOptions().size(); i++) {
                                InstallmentOption installmentOption = installmentDetailResult.getInstallmentOptions().get(i);
                                Double price = 0.0;
                                // Type 6 prices the plan on the typed amount, e.g. 500 TL at rate
                                // 4 gives 520 and 4 installments of 130.00; other types use the
                                // full remaining amount.
                                if(preRecordAll.getPaymentTypeId() == 6) {
                                    Double manuelprice = getManuelPrice();
                                    price = manuelprice +
                                            ((manuelprice * installmentOption.getRate()) / 100.0);
                                }else{
                                    price = preRecordAll.getPriceCalculateResult().getMoney() +
                                        ((preRecordAll.getPriceCalculateResult().getMoney() * installmentOption.getRate())/100.0);
                                }
                                double installmentFee = price / installmentOption.getInstallmentNumber();
                                items[i] = installmentOption.getInstallmentNumber()
                                        + " Taksit (" + priceFormat.format(installmentFee)
                                        + "/" + priceFormat.format(price) + " TL)";
                                // Kept in step with items, so the dialog's index picks the
                                // matching selection.
                                creditCardSelects.add(new CreditCardSelect(price, installmentFee, items[i], installmentOption.getInstallmentNumber()));
                            }
                            installmentDialog.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    creditCardSelect = creditCardSelects.get(which);
                                    buttonInstallmentChoise.setText(creditCardSelect.getText());
                                    // Resetting the switch means mail order must be turned on
                                    // again for each newly chosen plan.
                                    switchMailOrder.setChecked(false);

                                    // Mail order is offered only when the card may be saved and
                                    // the plan has more than one installment.
                                    if(preRecordAll.getPriceCalculateResult().isSaveCreditCard()) {
                                        if(creditCardSelect.getInstallmentCount() == 1) {
                                            linearLayoutMailOrder.setVisibility(View.GONE);
                                        } else {
                                            linearLayoutMailOrder.setVisibility(View.VISIBLE);
                                        }
                                    }else {
                                        linearLayoutMailOrder.setVisibility(View.GONE);
                                    }
                                }
                            });
                            installmentDialog.show();
                            creditCardFound = true;
                        }
                        // Stops at the first matching POS, so only one dialog opens.
                        if(creditCardFound) {
                            break;
                        }
                    }
                    // Reached when no group matched or the lookup returned no data.
                    if(creditCardFound == false){
                        Helper.showWarning(buttonInstallmentChoise, "Taksit seçeneği bulunamadı");
                    }
                }else{
                    Helper.showErrorText(buttonInstallmentChoise, getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Helper.showInternetError(buttonInstallmentChoise, getApplicationContext());
            }
        });
    }

    /** Null for an empty field and for text that is not a number, such as a lone separator. */
    private Double getManuelPrice() {
        if(textManuelPrice.getText().toString().length() == 0) {
            return null;
        }
        try {
            return Double.parseDouble(textManuelPrice.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void buttonInstallmentOptions() {
        Intent intent = new Intent(this, ActivityCreditCardInstallment.class);
        intent.putExtra("prerecords", preRecordAll);
        startActivity(intent);
    }

    /**
     * Reads the switch at send time; mailOrderDay is non-null only when it comes from the day
     * dialog.
     */
    private void saveUserInfo(Integer mailOrderDay){
        boolean mailOrder = switchMailOrder.isChecked();
        if(creditCardPayType == 0) {
            sendAddRecord(mailOrder, mailOrderDay);
        }else if(creditCardPayType == 1) {
            sendAddRecord(mailOrder, mailOrderDay);
        }
    }

    /**
     * Sends the records from preRecordAll with the card fields, the selected total, the POS id,
     * the installment count, and the manual flag and amount for type 6.
     */
    private void sendAddRecord(boolean mailOrder, Integer mailOrderDay) {
        SendPreRecord sendPreRecord = new SendPreRecord(
                this,
                preRecordAll.getGetPnrCodeResult(),
                preRecordAll.getStudentInfos(),
                preRecordAll.getParentInfo(),
                preRecordAll.getCountryInfo(),
                preRecordAll.getMapInfo(),
                preRecordAll.getPriceCalculateResult()
        );
        sendPreRecord.sendRecord(
                false,
                        creditCardSelect.getMoney(),
                creditCardTypeResult.getPosId(),
                        mailOrder,
                        creditCardSelect.getInstallmentCount(),
                        textCreditCardNo.getText().toString(),
                        textCreditCardName.getText().toString(),
                        textMonth.getText().toString(),
                        textYear.getText().toString(),
                        textCVC.getText().toString(),
                        preRecordAll.getPaymentTypeId(),
                        preRecordAll.getPaymentTypeId() == 6,
                        getManuelPrice(),
                mailOrderDay,
                new SendRecordDelegate() {
                    @Override
                    public void success(int registrationId, String actionUrl) {
                        // Only registrationId 0 is handled. A null actionUrl means the record
                        // finished without 3D verification, and the app returns to a fresh
                        // pre-registration list; otherwise the URL opens in ActivityCreditCard3d.
                        if(registrationId == 0) {
                            if(actionUrl == null) {
                                Toast.makeText(ActivityCreditCard.this, "Kaydınız tamamlanmıştır", Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(getApplicationContext(), ActivityPreRegistrationList.class);
                                // These flags clear the existing task, so Back cannot return to
                                // the payment form.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(getApplicationContext(), ActivityCreditCard3d.class);
                                intent.putExtra("url", actionUrl);
                                startActivity(intent);
                            }
                        }
                    }
                }
        );
    }

    private void sendUpdateRecord(boolean mailOrder, int preRecordPersonId) {
    }
}
