/*
 * Outer envelope whose only content is a Data_ object under the JSON key "data"; getData returns
 * null if that key is absent.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("data")
    @Expose
    private Data_ data;

    public Data_ getData() {
        return data;
    }

    public void setData(Data_ data) {
        this.data = data;
    }
}
