/*
 * Holds one JSON record pairing a numeric center id with a district name; Gson fills both fields
 * by their serialized keys.
 */
package com.velvotro.serviscellbilgilendirme.webService.WeatherResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityCodeResult {

    /**
     * Primitive int, so a missing merkezId key leaves 0, not null.
     */
    @SerializedName("merkezId")
    @Expose
    int centerId;

    @SerializedName("ilce")
    @Expose
    String districtName;

    public int getCenterId() {
        return centerId;
    }

    public void setCenterId(int centerId) {
        this.centerId = centerId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
