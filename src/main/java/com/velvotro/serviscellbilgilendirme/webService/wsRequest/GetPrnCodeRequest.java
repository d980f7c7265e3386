package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /Api/GetPnrCode: the firm code typed by the user, with the user's phone number and
 * password.
 */
public class GetPrnCodeRequest {

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Password")
    private String password;

    @SerializedName("PnrCode")
    private String pnrCode;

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

    public String getPnrCode() {
        return pnrCode;
    }

    public void setPnrCode(String pnrCode) {
        this.pnrCode = pnrCode;
    }
}
