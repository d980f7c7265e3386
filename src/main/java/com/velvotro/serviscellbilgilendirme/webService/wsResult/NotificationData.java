package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The payload of a received push (its additional data's "data" object): the keys of Data_ plus the
 * callback "url".
 */
public class NotificationData extends Data_ {

    @SerializedName("url")
    @Expose
    private String url;

    public boolean isInfo() {
        return getInfo();
    }

    public boolean isMorning() {
        return getMorning();
    }

    public boolean isButtonsEnabled() {
        return getButtonsEnabled();
    }

    public String getUrl() {
        return url;
    }
}
