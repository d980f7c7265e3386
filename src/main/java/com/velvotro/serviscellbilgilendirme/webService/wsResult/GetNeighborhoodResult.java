/*
 * Response type holding the GetNeighborhoodDetailResult list under "Neighborhoods". The getter
 * returns the stored ArrayList itself, so any change a caller makes to it is seen through this
 * object.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetNeighborhoodResult extends Result {

    @SerializedName("Neighborhoods")
    private ArrayList<GetNeighborhoodDetailResult> neighborhoods;

    public ArrayList<GetNeighborhoodDetailResult> getNeighborhoods() {
        return neighborhoods;
    }

    public void setNeighborhoods(ArrayList<GetNeighborhoodDetailResult> neighborhoods) {
        this.neighborhoods = neighborhoods;
    }
}
