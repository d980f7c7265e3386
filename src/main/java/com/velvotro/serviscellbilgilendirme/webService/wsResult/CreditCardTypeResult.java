/*
 * Response type describing one card entry: a PosId number, a bank name, a card type text and an
 * optional DKK integer, on top of Result.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

public class CreditCardTypeResult extends Result {

    /**
     * Primitive int, so a missing "PosId" key reads as 0, and that cannot be told apart from a
     * real 0.
     */
    @SerializedName("PosId")
    int posId;

    @SerializedName("BankName")
    String bankName;

    /**
     * Boxed, unlike posId, so an absent "DKK" key leaves null rather than 0.
     */
    @SerializedName("DKK")
    Integer dkk;

    @SerializedName("CardType")
    String cardType;

    public int getPosId() {
        return posId;
    }

    public void setPosId(int posId) {
        this.posId = posId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Integer getDkk() {
        return dkk;
    }

    public void setDkk(Integer dkk) {
        this.dkk = dkk;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
