/*
 * Gson fills both fields from one list entry. townId is an Integer, so an entry without "TownId"
 * leaves it null rather than 0.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "Towns" list of GetTownResult.
 */
public class GetTownDetailResult {

    @SerializedName("TownId")
    private Integer townId;

    @SerializedName("TownName")
    private String townName;

    public Integer getTownId() {
        return townId;
    }

    public void setTownId(Integer townId) {
        this.townId = townId;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }
}
