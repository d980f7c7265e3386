/*
 * Gson fills both fields from one list entry. cityId is an Integer, so an entry without "CityId"
 * leaves it null rather than 0.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "Cities" list of GetCityResult.
 */
public class GetCityDetailResult {

    @SerializedName("CityId")
    private Integer cityId;

    @SerializedName("CityName")
    private String cityName;

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
