/*
 * Gson fills both fields from one list entry. neighborhoodId is an Integer, so an entry without
 * "NeighborhoodId" leaves it null rather than 0, and a missing name stays null.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "Neighborhoods" list of GetNeighborhoodResult.
 */
public class GetNeighborhoodDetailResult {

    @SerializedName("NeighborhoodId")
    private Integer neighborhoodId;

    @SerializedName("NeighborhoodName")
    private String neighborhoodName;

    public Integer getNeighborhoodId() {
        return neighborhoodId;
    }

    public void setNeighborhoodId(Integer neighborhoodId) {
        this.neighborhoodId = neighborhoodId;
    }

    public String getNeighborhoodName() {
        return neighborhoodName;
    }

    public void setNeighborhoodName(String neighborhoodName) {
        this.neighborhoodName = neighborhoodName;
    }
}
