/*
 * Extends the Result status pair with an SMS code read from the SmsCode key and returned as
 * stored, possibly null.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

public class SendCodeResult extends Result {
    @SerializedName("SmsCode")
    String smsCode;

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
