/*
 * Holds one address level: its name from the SubAdministrativeAreaName key and a nested Locality.
 * That Locality holds a DependentLocality, so callers walk area, locality and dependent locality
 * in that order.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

public class SubAdministrativeArea {
    @SerializedName("SubAdministrativeAreaName")
    String subAdministrativeAreaName;
    /**
     * Null when the JSON has no Locality key, so check it before reaching the dependent locality.
     */
    @SerializedName("Locality")
    Locality locality;

    public void setSubAdministrativeAreaName(String subAdministrativeAreaName) {
        this.subAdministrativeAreaName = subAdministrativeAreaName;
    }

    public String getSubAdministrativeAreaName() {
        return subAdministrativeAreaName;
    }

    public Locality getLocality() {
        return locality;
    }

    public void setLocality(Locality locality) {
        this.locality = locality;
    }
}
