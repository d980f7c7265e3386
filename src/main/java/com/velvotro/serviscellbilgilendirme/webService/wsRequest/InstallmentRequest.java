/*
 * Request body with customer and server ids under CustomerId and ServerId; both are primitive
 * ints, so each is always written, as 0 if never set.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

public class InstallmentRequest {

    @SerializedName("CustomerId")
    int customerId;

    @SerializedName("ServerId")
    int serverId;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
