/*
 * Wraps one GeocoderResponseMetaData object read from the key of that name.
 * GeoObjectMetaDataProperty has the same shape but holds GeocoderMetaData, so don't swap them.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

public class GeoObjectCollectionMetaDataProperty {
    @SerializedName("GeocoderResponseMetaData")
    GeocoderResponseMetaData geocoderResponseMetaData;

    public GeocoderResponseMetaData getGeocoderResponseMetaData() {
        return geocoderResponseMetaData;
    }

    public void setGeocoderResponseMetaData(GeocoderResponseMetaData geocoderResponseMetaData) {
        this.geocoderResponseMetaData = geocoderResponseMetaData;
    }
}
