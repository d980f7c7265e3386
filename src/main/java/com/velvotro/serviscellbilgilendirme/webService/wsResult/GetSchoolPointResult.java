/*
 * Describes a school point: a coordinate pair, a school name, a CustomerSchoolPointId and a
 * BrotherhoodDiscount integer. It is Serializable because GetPnrCodeResult embeds it and is itself
 * Serializable. Every field is boxed, so any key absent from the JSON leaves its field null.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetSchoolPointResult implements Serializable {

    /**
     * Boxed Double, so a missing coordinate is null rather than 0.0; both values need a null check
     * before they are unboxed to form a position.
     */
    @SerializedName("Latitude")
    Double latitude;

    @SerializedName("Longitude")
    Double longitude;

    @SerializedName("SchoolName")
    String schoolName;

    @SerializedName("CustomerSchoolPointId")
    Integer customerSchoolPointId;


    /**
     * Passed through as received, with no range check or conversion here.
     */
    @SerializedName("BrotherhoodDiscount")
    Integer brotherhoodDiscount;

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

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public Integer getCustomerSchoolPointId() {
        return customerSchoolPointId;
    }

    public void setCustomerSchoolPointId(Integer customerSchoolPointId) {
        this.customerSchoolPointId = customerSchoolPointId;
    }

    public Integer getBrotherhoodDiscount() {
        return brotherhoodDiscount;
    }

    public void setBrotherhoodDiscount(Integer brotherhoodDiscount) {
        this.brotherhoodDiscount = brotherhoodDiscount;
    }
}
