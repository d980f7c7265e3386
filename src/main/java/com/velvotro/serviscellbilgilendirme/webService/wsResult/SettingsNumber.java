/*
 * Adds an SmsCode value to the Result status pair, and like the inherited getters, this getter
 * substitutes a default for a missing field.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsNumber extends Result {
    @Expose
    @SerializedName("SmsCode")
    private String smsCode;

    public SettingsNumber() {
    }

    /**
     * A null code reads as an empty string.
     */
    public String getSmsCode() {
        if (this.smsCode == null) {
            return "";
        }
        return this.smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
