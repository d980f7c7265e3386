package com.velvotro.serviscellbilgilendirme.pojo.preregistration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The home point picked on the map step. It is sent as "MapCoordinate" in AddPreRecordRequest.
 * Both values stay null until a point has been chosen.
 */
public class PreRecordMapInfo implements Serializable {

    @SerializedName("Latitude")
    private Double latitude;
    @SerializedName("Longitude")
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
