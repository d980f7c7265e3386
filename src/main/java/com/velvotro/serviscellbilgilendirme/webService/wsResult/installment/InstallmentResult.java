/*
 * Wraps the list of per-bank installment details under the Installments key, extending Result so
 * that Gson also fills the fields Result declares from the same JSON object.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.installment;

import com.google.gson.annotations.SerializedName;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Result;

import java.util.ArrayList;

public class InstallmentResult extends Result {
    @SerializedName("Installments")
    ArrayList<InstallmentDetailResult> installments;

    public ArrayList<InstallmentDetailResult> getInstallments() {
        return installments;
    }

    public void setInstallments(ArrayList<InstallmentDetailResult> installments) {
        this.installments = installments;
    }
}
