package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the unregistration page on the second root.
 */
public class Logout {
    @Expose
    @SerializedName("LogoutSuccess")
    private Boolean logoutSuccess;

    /**
     * An absent LogoutSuccess reads as false, the same as a failed logout.
     */
    public Boolean getLogoutSuccess() {
        if (logoutSuccess == null) {
            return false;
        }
        return logoutSuccess;
    }

    public void setLogoutSuccess(Boolean logoutSuccess) {
        this.logoutSuccess = logoutSuccess;
    }
}
