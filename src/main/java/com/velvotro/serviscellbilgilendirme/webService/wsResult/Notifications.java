package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of /Api/GetNotification. Each element of "Notifications" is the JSON text of one
 * Notification, kept as a string and parsed by the caller.
 */
public class Notifications extends Result {

    @SerializedName("Notifications")
    @Expose
    private ArrayList<String> arrayList;

    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }
}
