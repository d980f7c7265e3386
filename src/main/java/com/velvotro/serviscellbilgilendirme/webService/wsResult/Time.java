package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One day of a "DateTimes" list: the date as dd.MM.yyyy and that day's flag, with the same keys
 * as the single-day request of StudentNotGoDialogActivity.
 */
public class Time {
    @Expose
    @SerializedName("DateTime")
    private String dateTime;
    @Expose
    @SerializedName("Status")
    private Boolean status;

    public Time(String dateTime, Boolean status) {
        this.dateTime = dateTime;
        this.status = status;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
