package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

/**
 * The geocoder sends the number of matches as text under "found"; it is kept as a String and the
 * caller parses it.
 */
public class GeocoderResponseMetaData {
    @SerializedName("found")
    String found;

    public String getFound() {
        return found;
    }

    public void setFound(String found) {
        this.found = found;
    }
}
