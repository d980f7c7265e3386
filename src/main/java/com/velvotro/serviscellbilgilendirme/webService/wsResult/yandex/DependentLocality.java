/*
 * Carries one address name that Gson reads from the DependentLocalityName key; it sits under
 * Locality in the nesting.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

public class DependentLocality {
    @SerializedName("DependentLocalityName")
    String dependentLocalityName;

    public String getDependentLocalityName() {
        return dependentLocalityName;
    }

    public void setDependentLocalityName(String dependentLocalityName) { this.dependentLocalityName = dependentLocalityName;
    }
}
