package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /Api/CreditCardType: the first six digits of the card (its BIN) and the firm, so the
 * server can name the card's bank and POS.
 */
public class CreditCardTypeRequest {

    @SerializedName("CreditcardFirst6")
    private String creditcardFirst6;

    @SerializedName("CustomerId")
    private Integer customerId;

    @SerializedName("ServerId")
    private Integer serverId;

    public String getCreditcardFirst6() {
        return creditcardFirst6;
    }

    public void setCreditcardFirst6(String creditcardFirst6) {
        this.creditcardFirst6 = creditcardFirst6;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }
}
