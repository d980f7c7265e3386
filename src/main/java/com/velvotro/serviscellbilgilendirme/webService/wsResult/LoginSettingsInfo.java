package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The parent's settings from /Api/GetLogin, also kept as a row of the local settings table.
 */
public class LoginSettingsInfo {
    /**
     * The local table's row id; like StudentDetailInfo.id it has no Gson annotations and reads 0
     * until assigned.
     */
    int id;

    @Expose
    @SerializedName("Email")
    private String email;
    /**
     * Primitive flags: an absent key reads as false.
     */
    @Expose
    @SerializedName("NotiStaMor")
    private boolean notiStaMor;
    @Expose
    @SerializedName("NotiStaEve")
    private boolean notiStaEve;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getNotiStaMor() {
        return notiStaMor;
    }

    public void setNotiStaMor(boolean notiStaMor) {
        this.notiStaMor = notiStaMor;
    }

    public boolean getNotiStaEve() {
        return notiStaEve;
    }

    public void setNotiStaEve(boolean notiStaEve) {
        this.notiStaEve = notiStaEve;
    }
}
