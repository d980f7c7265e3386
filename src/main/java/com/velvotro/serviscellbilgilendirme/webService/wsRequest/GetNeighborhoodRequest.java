/*
 * Request body holding one town id, written as TownId; an unset id goes out as 0.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

public class GetNeighborhoodRequest {

    @SerializedName("TownId")
    private int townId;

    public int getTownId() {
        return townId;
    }

    public void setTownId(int townId) {
        this.townId = townId;
    }
}
