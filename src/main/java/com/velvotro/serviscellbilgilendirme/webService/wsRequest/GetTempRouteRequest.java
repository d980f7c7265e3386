package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /Api/GetTempRoutes: the parent's phone number and password and the student's name,
 * which the callers URL-encode.
 */
public class GetTempRouteRequest {

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Password")
    private String password;

    @SerializedName("Name")
    private String name;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
