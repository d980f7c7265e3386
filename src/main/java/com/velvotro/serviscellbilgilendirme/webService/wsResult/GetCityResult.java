/*
 * Response type that carries a list of GetCityDetailResult entries from the "Cities" key; the list
 * is null, not empty, when the key is missing.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetCityResult extends Result{

    @SerializedName("Cities")
    private ArrayList<GetCityDetailResult> cities;

    public ArrayList<GetCityDetailResult> getCities() {
        return cities;
    }

    public void setCities(ArrayList<GetCityDetailResult> cities) {
        this.cities = cities;
    }
}
