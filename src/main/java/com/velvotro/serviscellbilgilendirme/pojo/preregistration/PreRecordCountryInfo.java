/*
 * Holds the address chosen in the pre-registration wizard as a Serializable bean. When Gson writes
 * it, each field goes out under the key in its @SerializedName annotation rather than its Java
 * name.
 */
package com.velvotro.serviscellbilgilendirme.pojo.preregistration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The address step of the pre-registration wizard: the chosen city, district and neighborhood
 * (an id of 0 means not chosen yet) and the free-text address fields. It is sent as "Address" in
 * AddPreRecordRequest.
 */
public class PreRecordCountryInfo implements Serializable {

    /**
     * The id fields use 0 to mean not picked, so setting an id back to 0 clears that choice.
     */
    @SerializedName("CityId")
    private int cityId = 0;
    /**
     * Each id and its name are set through separate setters. Nothing keeps them in step, so a
     * caller that changes one must change the other too.
     */
    @SerializedName("City")
    private String city;
    @SerializedName("DistrictId")
    private int districtId = 0;
    @SerializedName("District")
    private String district;
    @SerializedName("NeighborhoodId")
    private int neighborhoodId = 0;
    @SerializedName("Neighborhood")
    private String neighborhood;
    @SerializedName("Avenue")
    private String avenue;
    @SerializedName("Street")
    private String street;
    @SerializedName("Site")
    private String site;
    /**
     * The JSON key comes from the annotation, so renaming the field leaves the key Blok unchanged.
     * Changing the annotation changes what is sent.
     */
    @SerializedName("Blok")
    private String blok;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getNeighborhoodId() {
        return neighborhoodId;
    }

    public void setNeighborhoodId(int neighborhoodId) {
        this.neighborhoodId = neighborhoodId;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getAvenue() {
        return avenue;
    }

    public void setAvenue(String avenue) {
        this.avenue = avenue;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * site and blok have setters only. Their values leave this class through serialization, not
     * through getters.
     */
    public void setSite(String site) {
        this.site = site;
    }

    public void setBlok(String blok) {
        this.blok = blok;
    }
}
