/*
 * Request body for a price calculation carrying a school point, a person point and three ids; Gson
 * writes all seven primitive fields under their keys, so every one is present in the JSON.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

public class PriceCalculateRequest {

    /**
     * The explicit 0.0 matches Java's default; an unset point is sent as 0.0, 0.0, which the
     * receiver cannot tell from a real coordinate.
     */
    @SerializedName("SchoolLatitude")
    double schoolLatitude = 0.0;

    @SerializedName("SchoolLongitude")
    double schoolLongitude = 0.0;

    @SerializedName("PersonLatitude")
    double personLatitude = 0.0;

    @SerializedName("PersonLongitude")
    double personLongitude = 0.0;

    /**
     * Ids default to 0 and are sent as 0 when not set.
     */
    @SerializedName("CustomerId")
    int customerId = 0;

    @SerializedName("ServerId")
    int serverId = 0;

    @SerializedName("StudentId")
    int studentId = 0;

    /**
     * Setters accept any double with no range check, so a latitude outside -90 to 90 is sent
     * unchanged.
     */
    public void setSchoolLatitude(double schoolLatitude) {
        this.schoolLatitude = schoolLatitude;
    }

    public double getSchoolLatitude() {
        return schoolLatitude;
    }

    public void setSchoolLongitude(double schoolLongitude) {
        this.schoolLongitude = schoolLongitude;
    }

    public double getSchoolLongitude() {
        return schoolLongitude;
    }

    public void setPersonLatitude(double personLatitude) {
        this.personLatitude = personLatitude;
    }

    public double getPersonLatitude() {
        return personLatitude;
    }

    public void setPersonLongitude(double personLongitude) {
        this.personLongitude = personLongitude;
    }

    public double getPersonLongitude() {
        return personLongitude;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getStudentId() {
        return studentId;
    }
}
