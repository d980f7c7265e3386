/*
 * Holds one installment choice, a count and its rate, which Gson fills from the InstallmentNumber
 * and Rate keys.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.installment;

import com.google.gson.annotations.SerializedName;

public class InstallmentOption {
    /**
     * Primitive fields, so a missing key leaves 0 and 0.0 rather than null.
     */
    @SerializedName("InstallmentNumber")
    int installmentNumber;
    @SerializedName("Rate")
    double rate;

    public int getInstallmentNumber() {
        return installmentNumber;
    }

    public void setInstallmentNumber(int installmentNumber) {
        this.installmentNumber = installmentNumber;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
