package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of RegistrationControl on the second root: whether a registration exists for the RegId.
 */
public class Have {
    @Expose
    @SerializedName("Have")
    private Boolean have;

    public Boolean getHave() {
        return have;
    }
}
