/*
 * Used as a GeoObject's metaDataProperty. Gson reads the GeocoderMetaData key into the single
 * field, leaving it null when the key is absent.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

public class GeoObjectMetaDataProperty {
    @SerializedName("GeocoderMetaData")
    GeocoderMetaData geocoderMetaData;

    public GeocoderMetaData getGeocoderMetaData() {
        return geocoderMetaData;
    }

    public void setGeocoderMetaData(GeocoderMetaData geocoderMetaData) {
        this.geocoderMetaData = geocoderMetaData;
    }
}
