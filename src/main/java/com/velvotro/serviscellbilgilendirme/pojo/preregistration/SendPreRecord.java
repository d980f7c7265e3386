/*
 * Builds one AddPreRecordRequest from the pre-registration pieces given to the constructor plus
 * the payment and card values passed to sendRecord, then posts it through Retrofit while a
 * ServiceDialog is shown. The constructor only stores references, so sendRecord sends whatever
 * state those objects hold when it runs. The caller learns the outcome only through
 * SendRecordDelegate.success. It gets 0 with the returned url3d when the server accepts, -3 when
 * the server answers with a nonzero result, -2 for an unsuccessful HTTP status and -1 for a
 * network failure. Each of the last three comes with a null url.
 */
package com.velvotro.serviscellbilgilendirme.pojo.preregistration;

import android.app.Activity;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.AddPreRecordRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.AddPreRecordResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPnrCodeResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.PriceCalculateResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPreRecord {

    ServiceDialog serviceDialog=new ServiceDialog();
    GetPnrCodeResult customerInfo;
    ArrayList<PreRecordStudentInfo> studentList;
    PreRecordParentInfo parentInfo;
    PreRecordCountryInfo countryInfo;
    PreRecordMapInfo mapInfo;
    PriceCalculateResult priceCalculateInfo;
    Activity activity;

    public SendPreRecord(Activity activity, GetPnrCodeResult customerInfo, ArrayList<PreRecordStudentInfo> studentList, PreRecordParentInfo parentInfo, PreRecordCountryInfo countryInfo, PreRecordMapInfo mapInfo, PriceCalculateResult priceCalculateInfo) {
        this.customerInfo=customerInfo;
        this.studentList=studentList;
        this.parentInfo=parentInfo;
        this.countryInfo=countryInfo;
        this.mapInfo=mapInfo;
        this.priceCalculateInfo=priceCalculateInfo;
        this.activity=activity;
    }

    public void sendRecord(boolean isOnlyRecord, Double paymentMoney, Integer posId, boolean saveCreditCard, Integer posInstallCount, String creditCardNo, String creditCardName, String creditCardMount, String creditCardYear, String creditCardCVC, int paymentType, boolean payIsSuccessful, Double payMount, Integer billDay, SendRecordDelegate delegate) {

        // The stored phone number and password are read at send time and attached to the request
        // below.
        UserInformation customerUserInformation=Helper.getUserInformationPojo(activity);

        AddPreRecordRequest addPreRecord = new AddPreRecordRequest();

        addPreRecord.setPayDay(billDay);
        addPreRecord.setAddress(countryInfo);
        addPreRecord.setCustomerInfo(customerInfo);
        addPreRecord.setPreStudentPersons(studentList);
        addPreRecord.setParent(parentInfo);
        addPreRecord.setMapCoordinate(mapInfo);
        addPreRecord.setPrePriceCalculate(priceCalculateInfo);
        addPreRecord.setManuelPay(payIsSuccessful);
        addPreRecord.setManuelPayMoney(payMount);
        addPreRecord.setPayTypeId(paymentType);
        addPreRecord.setOnlyRecord(isOnlyRecord);
        addPreRecord.setUserPhoneNumber(customerUserInformation.getPhoneNumber());
        addPreRecord.setPassword(customerUserInformation.getPassword());
        addPreRecord.setMoney(paymentMoney);
        addPreRecord.setPosId(posId);
        addPreRecord.setSaveCreditCard(saveCreditCard);
        addPreRecord.setInstallmentCount(posInstallCount);
        addPreRecord.setCreditCardNo(creditCardNo);
        addPreRecord.setCreditCardUser(creditCardName);
        addPreRecord.setCreditCardCVC(creditCardCVC);
        addPreRecord.setCreditCardMount(creditCardMount);
        // Only a non-null year gets the "20" prefix, so a two-character value "xy" goes out as
        // "20xy". Null is passed through unchanged instead of becoming the string "20null".
        if(creditCardYear!=null)
            addPreRecord.setCreditCardYear("20"+creditCardYear);
        else
            addPreRecord.setCreditCardYear(creditCardYear);

        // Create must run before start. Every callback path below calls stop first, so the dialog
        // is dismissed however the call ends.
        serviceDialog.Create(activity);
        serviceDialog.start();

        RetroClient.getApiServiceServisAracim().addPreRecord(Helper.encrypt(addPreRecord,activity)).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();

                if(response.isSuccessful()) {
                    // This line assumes a successful response always has a body. getData converts
                    // its payload into AddPreRecordResult.
                    AddPreRecordResult addPreRecordResult = response.body().getData(AddPreRecordResult.class);

                    if(addPreRecordResult.getResultId()==0) {
                        delegate.success(addPreRecordResult.getResultId(),addPreRecordResult.getUrl3d());
                    }
                    else
                    {
                        // A null server message falls back to a fixed generic warning text, and
                        // the caller is then told -3.
                        if(addPreRecordResult.getResultMessage()==null)
                            Helper.showWarning(activity.findViewById(android.R.id.content),"Sistemde bilinmeyen hata oluştu");
                        else
                            Helper.showWarning(activity.findViewById(android.R.id.content),addPreRecordResult.getResultMessage());
                        delegate.success(-3,null);
                    }

                }
                else
                {
                    // Here the delegate is called before the warning is shown, the reverse of the
                    // order in the -3 branch.
                    delegate.success(-2,null);
                    Helper.showWarning(activity.findViewById(android.R.id.content),"Sistemde hata oluştu");
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                // Code -1 marks a transport failure, such as no connection, as distinct from -2
                // for an HTTP error status.
                delegate.success(-1,null);
                Helper.showInternetError(activity.findViewById(android.R.id.content),activity);
            }
        });
    }
}
