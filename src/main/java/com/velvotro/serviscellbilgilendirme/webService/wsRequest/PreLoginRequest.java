/*
 * A holder of the two credentials that Gson writes under "PhoneNumber" and "Password". Each stays
 * null until its setter is called, and the getters return the values unchanged.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /Api/PreLogin: the pre-registration user's phone number and password.
 */
public class PreLoginRequest {

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Password")
    private String password;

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
}
