package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /Api/IsHavePhoneNumber: whether a pre-registration user with that phone exists.
 */
public class IsHavePhoneNumberResult extends Result {

    /**
     * Primitive, so an absent "Have" reads as false.
     */
    @SerializedName("Have")
    private boolean have;

    public boolean isHave() {
        return have;
    }

    public void setHave(boolean have) {
        this.have = have;
    }
}
