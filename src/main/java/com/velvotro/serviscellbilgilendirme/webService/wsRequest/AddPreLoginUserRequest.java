package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /Api/AddPreLoginUser: a new pre-registration user, sent after the SMS code was
 * confirmed. Unset fields stay null and Gson leaves them out.
 */
public class AddPreLoginUserRequest {

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Password")
    private String password;

    @SerializedName("Email")
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
