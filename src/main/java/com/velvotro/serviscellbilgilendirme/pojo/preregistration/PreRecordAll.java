/*
 * Gathers the data of one pre-registration in progress: the firm lookup result, the students, the
 * parent, address and map details, the price calculation, the chosen payment type and the card
 * options. It is a plain holder with paired getters and setters and no logic. Callers fill it step
 * by step and read it back later, and nothing here checks that a field is set before it is read.
 * It implements Serializable, so every field type must also be Serializable for Java serialization
 * of an instance to succeed.
 */
package com.velvotro.serviscellbilgilendirme.pojo.preregistration;

import com.velvotro.serviscellbilgilendirme.pojo.creditCard.CreditCardOption;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPnrCodeResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.PriceCalculateResult;

import java.io.Serializable;
import java.util.ArrayList;

public class PreRecordAll implements Serializable {

    GetPnrCodeResult getPnrCodeResult;
    ArrayList<PreRecordStudentInfo> studentInfos;
    PreRecordParentInfo parentInfo;
    PreRecordCountryInfo countryInfo;
    PreRecordMapInfo mapInfo;
    /**
     * The explicit null matches the default, so getPriceCalculateResult returns null until
     * setPriceCalculateResult is called.
     */
    PriceCalculateResult priceCalculateResult=null;
    ArrayList<CreditCardOption> creditCardOptions=null;

    public GetPnrCodeResult getGetPnrCodeResult() {
        return getPnrCodeResult;
    }

    public void setGetPnrCodeResult(GetPnrCodeResult getPnrCodeResult) {
        this.getPnrCodeResult = getPnrCodeResult;
    }

    public ArrayList<PreRecordStudentInfo> getStudentInfos() {
        return studentInfos;
    }

    public void setStudentInfos(ArrayList<PreRecordStudentInfo> studentInfos) {
        this.studentInfos = studentInfos;
    }

    public PreRecordParentInfo getParentInfo() {
        return parentInfo;
    }

    public void setParentInfo(PreRecordParentInfo parentInfo) {
        this.parentInfo = parentInfo;
    }

    public PreRecordCountryInfo getCountryInfo() {
        return countryInfo;
    }

    public void setCountryInfo(PreRecordCountryInfo countryInfo) {
        this.countryInfo = countryInfo;
    }

    public PreRecordMapInfo getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(PreRecordMapInfo mapInfo) {
        this.mapInfo = mapInfo;
    }

    public PriceCalculateResult getPriceCalculateResult() {
        return priceCalculateResult;
    }

    public void setPriceCalculateResult(PriceCalculateResult priceCalculateResult) {
        this.priceCalculateResult = priceCalculateResult;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    /**
     * Java allows the field to be declared after its accessors. As a primitive it reads 0 until
     * set, so an unset payment type cannot be told apart from an id of 0.
     */
    int paymentTypeId;

    public ArrayList<CreditCardOption> getCreditCardOptions() {
        return creditCardOptions;
    }

    public void setCreditCardOptions(ArrayList<CreditCardOption> creditCardOptions) {
        this.creditCardOptions = creditCardOptions;
    }
}
