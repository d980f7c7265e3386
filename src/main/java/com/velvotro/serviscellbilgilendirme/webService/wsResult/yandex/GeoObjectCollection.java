package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Both keys are lowercase. featureMember stays null when the key is absent, so check it before
 * asking its size.
 */
public class GeoObjectCollection {
    @SerializedName("metaDataProperty")
    GeoObjectCollectionMetaDataProperty metaDataProperty;
    @SerializedName("featureMember")
    ArrayList<FeatureMember> featureMember;

    public GeoObjectCollectionMetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public void setMetaDataProperty(GeoObjectCollectionMetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }

    public ArrayList<FeatureMember> getFeatureMember() {
        return featureMember;
    }

    public void setFeatureMember(ArrayList<FeatureMember> featureMember) {
        this.featureMember = featureMember;
    }
}
