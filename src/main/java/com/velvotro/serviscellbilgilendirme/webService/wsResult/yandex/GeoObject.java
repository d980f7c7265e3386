/*
 * Holds one place from the geocoder reply, with description, metadata, bounding box and point.
 * Gson fills each field from the JSON key named in its annotation. It compares names
 * case-sensitively, so lowercase keys such as description and boundedBy must match exactly.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

public class GeoObject {
    /**
     * With no annotation, Gson reads this from the key name, which it takes from the field name
     * itself.
     */
    String name;
    @SerializedName("description")
    String geoObjectDescription;
    @SerializedName("metaDataProperty")
    GeoObjectMetaDataProperty metaDataProperty;
    @SerializedName("boundedBy")
    BoundedBy boundedBy;
    /**
     * Capitalized Point, unlike the lowercase keys above, so renaming the annotation to match them
     * would stop it filling.
     */
    @SerializedName("Point")
    Point point;

    public GeoObjectMetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public void setMetaDataProperty(GeoObjectMetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }

    public void setGeoObjectDescription(String geoObjectDescription) {
        this.geoObjectDescription = geoObjectDescription;
    }

    public String getGeoObjectDescription() {
        return geoObjectDescription;
    }

    public void setBoundedBy(BoundedBy boundedBy) {
        this.boundedBy = boundedBy;
    }

    public BoundedBy getBoundedBy() {
        return boundedBy;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
