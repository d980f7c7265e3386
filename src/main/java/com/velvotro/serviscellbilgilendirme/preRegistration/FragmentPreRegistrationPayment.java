/*
 * Runs the price and payment step of pre-registration. setData stores the data gathered in earlier
 * steps and starts loadPrice. loadPrice's callback keeps the server's price, applies the sibling
 * discount through priceCalculate and writes per-student amounts. It also switches the views, the
 * note and the delegate's next-button label between a no-price mode, a price-only mode and a
 * pay-now mode. nextClick either opens the card screen or confirms and sends the record through
 * successRecord. The callback writes to views bound in onCreateView and to the delegate, so
 * setData should run after the view exists.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.MainFragmentActivity;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.creditCard.ActivityCreditCard;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordAll;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordCountryInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordMapInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordParentInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordStudentInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.SendPreRecord;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.SendRecordDelegate;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.PriceCalculateRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPnrCodeResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.PriceCalculateResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPreRegistrationPayment extends Fragment implements View.OnClickListener {

    /**
     * Supplies the customer, the server and the school point, including the sibling discount rate,
     * for the price request and the final record.
     */
    GetPnrCodeResult getPnrCodeResult;
    /**
     * Null until a successful price response arrives. After that its money holds the total from
     * priceCalculate, not the unit price.
     */
    PriceCalculateResult priceCalculateResult = null;
    ArrayList<PreRecordStudentInfo> studentInfos;
    View view;
    PreRecordParentInfo parentInfo;
    PreRecordCountryInfo countryInfo;
    PreRecordMapInfo mapInfo;
    /**
     * Zero until the user picks an entry in the payment dialog; nextClick treats zero as no
     * choice.
     */
    int paymentTypeId;
    /**
     * True only when the price is non-zero and the result is a certain record; nextClick then
     * demands a payment type before sending.
     */
    boolean priceStatus = false;

    ServiceDialog serviceDialog = new ServiceDialog();
    Button buttonPaymentType;
    ActivityPreRegistrationStepDelegate delegate;
    AlertDialog.Builder paymentTypeDialog;
    List<String> paymentTypes;
    List<Integer> paymentTypeIds;
    LinearLayout linearLayoutPriceInfo;
    TextView textViewNote,textViewPrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_preregistration_payment, container, false);
        linearLayoutPriceInfo = view.findViewById(R.id.linearLayoutPriceInfo);
        buttonPaymentType = view.findViewById(R.id.buttonPaymentType);
        buttonPaymentType.setOnClickListener(this);
        textViewNote = view.findViewById(R.id.textViewNote);
        textViewPrice = view.findViewById(R.id.textViewPrice);
        // The service dialog must be created here before loadPrice can start it.
        serviceDialog.Create(getActivity());
        // The price info and the payment button stay hidden until the price response decides which
        // to show.
        hidePrice();

        // The lists and the dialog builder are built once per fragment instance, so a recreated
        // view reuses them. The row listener reads the buttonPaymentType field, which by then
        // points at the new button.
        if ( paymentTypes == null){
            paymentTypes = new ArrayList<>();
            paymentTypeIds = new ArrayList<>();

            // Each label's position matches the id at the same index in paymentTypeIds; id 4 is
            // not offered.
            paymentTypes.add("Kredi Kartı");
            paymentTypeIds.add(1);
            paymentTypes.add("Nakit");
            paymentTypeIds.add(2);
            paymentTypes.add("Havale/Eft");
            paymentTypeIds.add(3);
            paymentTypes.add("Aylık elden ödeme (Nakit)");
            paymentTypeIds.add(5);
            paymentTypes.add("Kart ile aylık taksit ödeme");
            paymentTypeIds.add(6);

            paymentTypeDialog = new AlertDialog.Builder(getActivity());
            paymentTypeDialog.setTitle("Ödeme Türü Seçin");
            paymentTypeDialog.setNegativeButton("İptal",null);
            // Picking a row sets the button label and paymentTypeId. Ids 1 and 6 open the card
            // screen at once, and the others wait for nextClick.
            paymentTypeDialog.setItems(paymentTypes.toArray(new String[paymentTypes.size()]),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    buttonPaymentType.setText(paymentTypes.get(which));
                    paymentTypeId = paymentTypeIds.get(which);
                    if (paymentTypeId == 1 || paymentTypeId == 6)
                        showCreditCardActivity();
                }
            });
        }



        return view;
    }

    /**
     * Packs all collected state, including the chosen payment id and the computed total, into one
     * PreRecordAll extra under "prerecords" for the card screen.
     */
    private void showCreditCardActivity(){
        Intent intent = new Intent(getActivity(), ActivityCreditCard.class);
        PreRecordAll all = new PreRecordAll();
        all.setCountryInfo(countryInfo);
        all.setGetPnrCodeResult(getPnrCodeResult);
        all.setMapInfo(mapInfo);
        all.setParentInfo(parentInfo);
        all.setPriceCalculateResult(priceCalculateResult);
        all.setStudentInfos(studentInfos);
        all.setPaymentTypeId(paymentTypeId);
        intent.putExtra("prerecords",all);
        startActivity(intent);
    }

    /**
     * Builds the request from the customer, the server, and the home and school coordinates, then
     * sends it encrypted through Helper.encrypt. The progress dialog is started only when
     * showDialog is true, which is the first call from setData.
     */
    private void loadPrice(boolean showDialog){
        if (showDialog)
            serviceDialog.start();

        PriceCalculateRequest request = new PriceCalculateRequest();
        request.setCustomerId(getPnrCodeResult.getCustomerId());
        request.setServerId(getPnrCodeResult.getServerId());

        request.setPersonLatitude(mapInfo.getLatitude());
        request.setPersonLongitude(mapInfo.getLongitude());
        request.setSchoolLatitude(getPnrCodeResult.getSchoolPoint().getLatitude());
        request.setSchoolLongitude(getPnrCodeResult.getSchoolPoint().getLongitude());

        RetroClient.getApiServiceServisAracim().priceCalculate(Helper.encrypt(request,getActivity())).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // The callback can arrive after the fragment is detached, when getActivity() and
                // the views are unusable, so it returns early.
                if (!isAdded())
                    return;
                if ( response.isSuccessful()){
                    serviceDialog.stop();
                    priceCalculateResult = response.body().getPriceCalculate();
                    // A null or zero price means no charge. Student amounts are cleared, the price
                    // views are hidden and the next button is relabelled for a plain
                    // pre-registration.
                    if (priceCalculateResult.getMoney() == null || priceCalculateResult.getMoney() == 0) {
                        priceStatus = false;
                        setMoneyNull();
                        hidePrice();
                        textViewNote.setText("Önkayıt tamamla butonuna basarak kaydınızı tamamlayınız. İnceleme sonrası kesin kayıt bilgisi tarafınıza yollanacaktır");
                        delegate.setNextButtonText("Ön Kayıt");
                    }
                    else {
                        showPrice();
                        // The stored money becomes the total for all students, so both the shown
                        // text and the sent record carry that total.
                        priceCalculateResult.setMoney(priceCalculate(priceCalculateResult.getMoney()));
                        delegate.setNextButtonText("Kaydı Tamamla");
                        textViewPrice.setText(priceCalculateResult.getMoney() + " TL");
                        // Showing Price
                        if (priceCalculateResult.isCertainRecord()){
                            priceStatus = true;
                            textViewNote.setText("Ödeme işleminiz tamamlandıktan sonra kayıt işleminiz tamamlanacaktır");
                        }
                        else{
                            priceStatus = false;
                            // For a non-certain record the payment button is hidden again while
                            // the price stays visible. With priceStatus false, nextClick sends
                            // without asking for a payment type.
                            buttonPaymentType.setVisibility(View.GONE);
                            textViewNote.setText("Ücretiniz yukarıda belirtilmiştir. Kaydınızı tamamlayabilirsiniz");
                        }
                    }
                }else{
                    // On an error response the dialog stays open and the request is sent again
                    // without restarting it. Network failure does the same, so requests repeat
                    // until one succeeds or the fragment is detached.
                    Helper.showErrorText(getActivity().findViewById(android.R.id.content),getContext());
                    loadPrice(false);
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                if (!isAdded())
                    return;
                Helper.showInternetError(getActivity().findViewById(android.R.id.content),getContext());
                loadPrice(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonPaymentType:
                paymentTypeDialog.show();
                break;
        }
    }

    /**
     * Stores the step data and the delegate, then starts the first price load. The student list is
     * kept by reference, so the amounts priceCalculate and setMoneyNull write land in the caller's
     * objects.
     */
    public void setData(GetPnrCodeResult getPnrCodeResult, ArrayList<PreRecordStudentInfo> studentInfos, PreRecordParentInfo parentInfo, PreRecordCountryInfo countryInfo, PreRecordMapInfo mapInfo, ActivityPreRegistrationStepDelegate delegate) {
        this.getPnrCodeResult = getPnrCodeResult;
        this.studentInfos = studentInfos;
        this.parentInfo = parentInfo;
        this.countryInfo = countryInfo;
        this.mapInfo = mapInfo;
        this.delegate = delegate;
        loadPrice(true);
    }

    private void hidePrice(){
        buttonPaymentType.setVisibility(View.GONE);
        linearLayoutPriceInfo.setVisibility(View.GONE);
    }

    private void showPrice(){
        buttonPaymentType.setVisibility(View.VISIBLE);
        linearLayoutPriceInfo.setVisibility(View.VISIBLE);
    }

    /**
     * With priceStatus true, a payment type must be chosen first: ids 1 and 6 go to the card
     * screen and any other id goes to the confirm dialog. With priceStatus false, the confirm
     * dialog opens directly.
     */
    public void nextClick() {
        if (priceCalculateResult == null){
            // ERROR, Cannot find price information
            Helper.showError(getActivity().findViewById(android.R.id.content),"Fiyat bilgisi bulunamdı");
        }

        if (priceStatus){
            if (paymentTypeId == 0) {
                Helper.showWarning(getActivity().findViewById(android.R.id.content),"Lütfen ödeme türü seçiniz");
                return;
            }
            if (paymentTypeId == 1 || paymentTypeId == 6)
                showCreditCardActivity();
            else
                successRecord();
        }
        else
            successRecord();

    }

    /**
     * After the user confirms, SendPreRecord sends the record with the chosen payment id. Only
     * result code 0 navigates, and it clears the task first. It goes to the pre-registration list
     * when no user is logged in, or else to the main activity with the "preregistration" fragment
     * selected. Other codes do nothing here.
     */
    private void successRecord(){
        AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
        newDialog.setTitle("Uyarı");
        newDialog.setMessage("Girmiş olduğunuz bilgiler kaydedilecektir. Eminmisiniz?");
        newDialog.setNegativeButton("İptal",null);
        newDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SendPreRecord(getActivity(),getPnrCodeResult,studentInfos,parentInfo,countryInfo,mapInfo,priceCalculateResult).sendRecord(true,null,null,false,null,null,null,null,null,null,paymentTypeId, false, null, null, new SendRecordDelegate() {
                    @Override
                    public void success(int resultCode, String url3d) {
                        if ( resultCode == 0){
                            if (!Helper.isUserLoggedIn(getActivity())) {
                                Intent i = new Intent(getActivity(), ActivityPreRegistrationList.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }else{
                                Intent i = new Intent(getActivity(), MainFragmentActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("selectedFragment", "preregistration");
                                startActivity(i);
                            }
                        }
                    }
                });
            }
        });
        newDialog.show();
    }

    /**
     * Returns the total for all students and records per-student amounts. With one student or
     * none, the total is the unit price. Without a sibling discount it is price times count, so
     * 100 for 3 students gives 300. With a discount rate in percent, each student after the first
     * pays the price minus that share. At 100 and 20, each later student pays 80, so 3 students
     * total 100 + 2*80 = 260.
     */
    private double priceCalculate(double price) {

        if (studentInfos.size() <= 1){
            // Student count is one, that mean price is always one payment
            setMoneyInStudent(price,price);
            return price;
        }else{
            double fixedPrice;
            // Student count is greater than 1
            if (getPnrCodeResult.getSchoolPoint().getBrotherhoodDiscount() == null || getPnrCodeResult.getSchoolPoint().getBrotherhoodDiscount() == 0){
                // Brotherhood Discount is Zero or null that mean normal pricecalculate will work
                fixedPrice = (price * studentInfos.size());
                setMoneyInStudent(price,price);
                return fixedPrice;
            }else{
                // Brotherhood Discount is valid (not null and not zero)

                double extraPrice, extraPricePrecente;
                // Extra price is the price of every student after the first
                extraPricePrecente = getPnrCodeResult.getSchoolPoint().getBrotherhoodDiscount();
                extraPrice = price - (price*extraPricePrecente)/100;
                fixedPrice = price + extraPrice*(studentInfos.size()-1);

                setMoneyInStudent(price,extraPrice);

                return fixedPrice;
            }
        }
    }

    /**
     * Clears both amounts for every student but still flags each student after the first as
     * discounted, so the flags match the priced case.
     */
    private void setMoneyNull(){
        int counter = 0;
        for (PreRecordStudentInfo stdInfo : studentInfos){
            counter++;
            if (counter > 1)
                stdInfo.setBrotherhoodDiscount(true);
            else
                stdInfo.setBrotherhoodDiscount(false);
            stdInfo.setMoney(null);
            stdInfo.setBrotherhoodDiscountMoney(null);
        }
    }

    /**
     * Every student gets the unit price as money. The first student gets that same value as
     * discount money with the flag off, and each later one gets extraPriceIfIsNotFirstStudent with
     * the flag on.
     */
    private void setMoneyInStudent(Double price, Double extraPriceIfIsNotFirstStudent){
        int counter = 0;
        for (PreRecordStudentInfo stdInfo : studentInfos) {
            counter++;
            stdInfo.setMoney(price);
            if (counter > 1) {
                stdInfo.setBrotherhoodDiscountMoney(extraPriceIfIsNotFirstStudent);
                stdInfo.setBrotherhoodDiscount(true);
            }
            else {
                stdInfo.setBrotherhoodDiscountMoney(price);
                stdInfo.setBrotherhoodDiscount(false);
            }
        }
    }
}
