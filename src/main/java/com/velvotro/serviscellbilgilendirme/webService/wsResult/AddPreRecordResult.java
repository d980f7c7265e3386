/*
 * Response type that extends Result with one URL string read from the JSON key "Url3d".
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

public class AddPreRecordResult extends Result {

    /**
     * Stays null when the response omits the key or sends it as null.
     */
    @SerializedName("Url3d")
    String url3d;

    public String getUrl3d() {
        return url3d;
    }

    public void setUrl3d(String url3d) {
        this.url3d = url3d;
    }
}
