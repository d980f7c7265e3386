/*
 * Maps an object whose single Envelope key Gson reads into the envelope field.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

import com.google.gson.annotations.SerializedName;

public class BoundedBy {
    @SerializedName("Envelope")
    Envelope envelope;

    public Envelope getEnvelope() {
        return envelope;
    }

    public void setEnvelope(Envelope envelope) {this.envelope = envelope;}
}
