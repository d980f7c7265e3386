/*
 * Holds one bank's installment offer as Gson reads it from JSON, matching each field to the
 * capitalized key in its SerializedName annotation and filling the nested InstallmentOption list.
 * The setters let code build the same shape by hand.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.installment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.UUID;

public class InstallmentDetailResult {
    @SerializedName("Guid")
    UUID guid;
    @SerializedName("BankImage")
    String bankImage;
    @SerializedName("BankName")
    String bankName;
    @SerializedName("PosId")
    Integer posId;
    /**
     * Boxed Long, like the Integer posId above, so a key missing from the JSON leaves null rather
     * than 0; check before unboxing.
     */
    @SerializedName("SpecialRate")
    Long specialRate;
    @SerializedName("InstallmentOptions")
    ArrayList<InstallmentOption> installmentOptions;

    public UUID getGuid() {
        return guid;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public String getBankImage() {
        return bankImage;
    }

    public void setBankImage(String bankImage) {this.bankImage = bankImage;
    }

    public String getBankName() {return bankName;
    }

    public void setBankName(String bankName) {this.bankName = bankName;
    }

    public Integer getPosId() {
        return posId;
    }

    public void setPosId(Integer posId) {this.posId = posId;
    }

    public Long getSpecialRate() {
        return specialRate;
    }

    public void setSpecialRate(Long specialRate) {
        this.specialRate = specialRate;
    }

    /**
     * Returns the stored list itself, so edits through it change this object, and it is null if
     * the InstallmentOptions key was absent.
     */
    public ArrayList<InstallmentOption> getInstallmentOptions() {
        return installmentOptions;
    }

    public void setInstallmentOptions(ArrayList<InstallmentOption> installmentOptions) {
        this.installmentOptions = installmentOptions;
    }
}
