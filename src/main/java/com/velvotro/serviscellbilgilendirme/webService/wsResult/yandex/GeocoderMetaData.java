package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

/**
 * Reads the object's kind (house, street, district ...) and its full address text; other keys,
 * such as "precision" and "AddressDetails", are dropped while parsing.
 */
public class GeocoderMetaData {
    @SerializedName("kind")
    String kind;
    @SerializedName("text")
    String text;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
