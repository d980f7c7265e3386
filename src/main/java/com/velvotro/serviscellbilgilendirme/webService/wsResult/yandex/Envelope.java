package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

/**
 * The bounding box corners, each kept as the raw "longitude latitude" text, like Point.pos.
 */
public class Envelope {
    @SerializedName("lowerCorner")
    String lowerCorner;
    @SerializedName("upperCorner")
    String upperCorner;

    public String getLowerCorner() {
        return lowerCorner;
    }

    public void setLowerCorner(String lowerCorner) {
        this.lowerCorner = lowerCorner;
    }

    public String getUpperCorner() {
        return upperCorner;
    }

    public void setUpperCorner(String upperCorner) {
        this.upperCorner = upperCorner;
    }
}
