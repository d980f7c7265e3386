/*
 * Response type that adds to Result one string read from "BackupPhoneNumber"; the getter returns
 * null when that key is absent.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBackupPhoneNumber extends Result {

    @SerializedName("BackupPhoneNumber")
    @Expose
    String backupPhoneNumber;

    public String getBackupPhoneNumber() {
        return backupPhoneNumber;
    }

    public void setBackupPhoneNumber(String backupPhoneNumber) {
        this.backupPhoneNumber = backupPhoneNumber;
    }
}
