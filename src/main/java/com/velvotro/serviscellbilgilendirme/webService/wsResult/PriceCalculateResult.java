package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of /Api/PriceCalculate. It travels inside PreRecordAll and is sent back as
 * "PrePriceCalculate" of AddPreRecordRequest, so it stays Serializable.
 */
public class PriceCalculateResult extends Result implements Serializable {

    /**
     * The unit price for one student; null or 0 means no price. The payment screen replaces it
     * with the total for all students.
     */
    @SerializedName("Money")
    private Double money;

    /**
     * Primitive flags: an absent key reads as false.
     */
    @SerializedName("CertainRecord")
    private boolean certainRecord;

    @SerializedName("SaveCreditCard")
    private boolean saveCreditCard;

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public boolean isCertainRecord() {
        return certainRecord;
    }

    public void setCertainRecord(boolean certainRecord) {
        this.certainRecord = certainRecord;
    }

    public boolean isSaveCreditCard() {
        return saveCreditCard;
    }

    public void setSaveCreditCard(boolean saveCreditCard) {
        this.saveCreditCard = saveCreditCard;
    }
}
