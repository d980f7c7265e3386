/*
 * Collects everything one pre-registration submission sends to the web service: payment choice and
 * card details, installment and pos data, login phone and password, the student list, parent,
 * address and map point, plus a prior price result and customer info reused from response types.
 * Gson writes each field under its @SerializedName key; none carry @Expose, so they are only
 * written by a Gson that does not exclude unexposed fields. Callers fill it through setters and
 * hand it to serialization as is; no method validates, copies or derives anything.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordCountryInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordMapInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordParentInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordStudentInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPnrCodeResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.PriceCalculateResult;

import java.util.ArrayList;

public class AddPreRecordRequest {

    /**
     * Primitive int, so it is always written, as 0 if setPayTypeId was never called.
     */
    @SerializedName("PayTypeId")
    int payTypeId;

    /**
     * Sent as false unless changed; with default Gson settings the primitive flags are always
     * present in the JSON.
     */
    @SerializedName("OnlyRecord")
    boolean onlyRecord = false;

    /**
     * Boxed types such as this one stay null until set, and default Gson drops null fields from
     * the output, so unused payment options simply do not appear.
     */
    @SerializedName("InstallmentCount")
    Integer installmentCount;

    @SerializedName("CreditCardUser")
    String creditCardUser;

    /**
     * Card number, month, year and CVC are strings, which keeps leading zeros, e.g. a month of
     * "05" stays two characters rather than becoming 5.
     */
    @SerializedName("CreditCardNo")
    String creditCardNo;

    @SerializedName("CreditCardMount")
    String creditCardMount;

    @SerializedName("CreditCardYear")
    String creditCardYear;

    @SerializedName("CreditCardCVC")
    String creditCardCVC;

    @SerializedName("SaveCreditCard")
    Boolean saveCreditCard;

    @SerializedName("PosId")
    Integer posId;

    /**
     * Money and manuelPayMoney are separate Doubles; either may be null independently of the
     * other.
     */
    @SerializedName("Money")
    Double money;

    @SerializedName("ManuelPay")
    boolean manuelPay = false;

    /**
     * Paired with manuelPay, but nothing here ties the amount to the flag, so callers set both.
     */
    @SerializedName("ManuelPayMoney")
    Double manuelPayMoney;

    @SerializedName("UserPhoneNumber")
    String userPhoneNumber;

    @SerializedName("Password")
    String password;

    /**
     * Defaults to "Android" and is sent with every request unless a caller replaces or nulls it.
     */
    @SerializedName("RecordLocation")
    String recordLocation = "Android";

    /**
     * The list is stored and returned by reference, so adding students after setPreStudentPersons
     * changes what gets serialized.
     */
    @SerializedName("PreStudentPersons")
    ArrayList<PreRecordStudentInfo> preStudentPersons;

    @SerializedName("Parent")
    PreRecordParentInfo parent;

    @SerializedName("Address")
    PreRecordCountryInfo address;

    @SerializedName("MapCoordinate")
    PreRecordMapInfo mapCoordinate;

    /**
     * Reuses the response class from an earlier price calculation, so its nested JSON keys follow
     * that class's own annotations.
     */
    @SerializedName("PrePriceCalculate")
    PriceCalculateResult prePriceCalculate;

    @SerializedName("CustomerInfo")
    GetPnrCodeResult customerInfo;

    /**
     * Boxed like installmentCount; left null it is omitted under default Gson settings.
     */
    @SerializedName("PayDay")
    Integer payDay;


    public int getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(int payTypeId) {
        this.payTypeId = payTypeId;
    }

    public boolean isOnlyRecord() {
        return onlyRecord;
    }

    public void setOnlyRecord(boolean onlyRecord) {
        this.onlyRecord = onlyRecord;
    }

    public Integer getInstallmentCount() {
        return installmentCount;
    }

    public void setInstallmentCount(Integer installmentCount) {
        this.installmentCount = installmentCount;
    }

    public String getCreditCardUser() {
        return creditCardUser;
    }

    public void setCreditCardUser(String creditCardUser) {
        this.creditCardUser = creditCardUser;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo;
    }

    public String getCreditCardMount() {
        return creditCardMount;
    }

    public void setCreditCardMount(String creditCardMount) {
        this.creditCardMount = creditCardMount;
    }

    public String getCreditCardYear() {
        return creditCardYear;
    }

    public void setCreditCardYear(String creditCardYear) {
        this.creditCardYear = creditCardYear;
    }

    public String getCreditCardCVC() {
        return creditCardCVC;
    }

    public void setCreditCardCVC(String creditCardCVC) {
        this.creditCardCVC = creditCardCVC;
    }

    public Boolean getSaveCreditCard() {
        return saveCreditCard;
    }

    public void setSaveCreditCard(Boolean saveCreditCard) {
        this.saveCreditCard = saveCreditCard;
    }

    public Integer getPosId() {
        return posId;
    }

    public void setPosId(Integer posId) {
        this.posId = posId;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public boolean isManuelPay() {
        return manuelPay;
    }

    public void setManuelPay(boolean manuelPay) {
        this.manuelPay = manuelPay;
    }

    public Double getManuelPayMoney() {
        return manuelPayMoney;
    }

    public void setManuelPayMoney(Double manuelPayMoney) {
        this.manuelPayMoney = manuelPayMoney;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRecordLocation() {
        return recordLocation;
    }

    public void setRecordLocation(String recordLocation) {
        this.recordLocation = recordLocation;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<PreRecordStudentInfo> getPreStudentPersons() {
        return preStudentPersons;
    }

    public void setPreStudentPersons(ArrayList<PreRecordStudentInfo> preStudentPersons) {
        this.preStudentPersons = preStudentPersons;
    }

    public PreRecordParentInfo getParent() {
        return parent;
    }

    public void setParent(PreRecordParentInfo parent) {
        this.parent = parent;
    }

    public PreRecordCountryInfo getAddress() {
        return address;
    }

    public void setAddress(PreRecordCountryInfo address) {
        this.address = address;
    }

    public PreRecordMapInfo getMapCoordinate() {
        return mapCoordinate;
    }

    public void setMapCoordinate(PreRecordMapInfo mapCoordinate) {
        this.mapCoordinate = mapCoordinate;
    }

    public PriceCalculateResult getPrePriceCalculate() {
        return prePriceCalculate;
    }

    public void setPrePriceCalculate(PriceCalculateResult prePriceCalculate) {
        this.prePriceCalculate = prePriceCalculate;
    }

    /**
     * The customer object is sent back nested under CustomerInfo with whatever keys
     * GetPnrCodeResult declares.
     */
    public GetPnrCodeResult getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(GetPnrCodeResult customerInfo) {
        this.customerInfo = customerInfo;
    }

    public Integer getPayDay() {
        return payDay;
    }

    public void setPayDay(Integer payDay) {
        this.payDay = payDay;
    }
}
