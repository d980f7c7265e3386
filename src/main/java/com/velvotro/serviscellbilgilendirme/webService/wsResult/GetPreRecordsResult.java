/*
 * Response type that wraps a list of GetPreRecordResult entries found under "PreRecords"; the list
 * is null when that key is absent.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPreRecordsResult extends Result {

    @SerializedName("PreRecords")
    ArrayList<GetPreRecordResult> preRecords;

    public ArrayList<GetPreRecordResult> getPreRecords() {
        return preRecords;
    }

    public void setPreRecords(ArrayList<GetPreRecordResult> preRecords) {
        this.preRecords = preRecords;
    }
}
