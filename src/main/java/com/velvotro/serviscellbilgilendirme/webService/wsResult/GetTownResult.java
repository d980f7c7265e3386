package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * getTowns() returns null, not an empty list, when "Towns" is missing.
 */
public class GetTownResult extends Result {

    @SerializedName("Towns")
    private ArrayList<GetTownDetailResult> towns;

    public ArrayList<GetTownDetailResult> getTowns() {
        return towns;
    }

    public void setTowns(ArrayList<GetTownDetailResult> towns) {
        this.towns = towns;
    }
}
