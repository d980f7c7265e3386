/*
 * Links an address level to its DependentLocality, which Gson reads from the key of that name;
 * SubAdministrativeArea holds this Locality.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

public class Locality {
    @SerializedName("DependentLocality")
    DependentLocality dependentLocality;

    public DependentLocality getDependentLocality() {
        return dependentLocality;
    }

    public void setDependentLocality(DependentLocality dependentLocality) {
        this.dependentLocality = dependentLocality;
    }
}
