/*
 * Holds one camera's numeric id, type id and IP string, which Gson fills as the nested object of
 * Camera.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CameraInfo {

    /**
     * All three fields are boxed, so any key absent from the JSON leaves its field null rather
     * than zero.
     */
    @SerializedName("CameraIpId")
    @Expose
    private Integer cameraIpId;
    @SerializedName("CameraTypeId")
    @Expose
    private Integer cameraTypeId;
    /**
     * Kept as the text exactly as sent, with no parsing or checking of the address here.
     */
    @SerializedName("CameraIp")
    @Expose
    private String cameraIp;

    public Integer getCameraIpId() {
        return cameraIpId;
    }

    public void setCameraIpId(Integer cameraIpId) {
        this.cameraIpId = cameraIpId;
    }

    public Integer getCameraTypeId() {
        return cameraTypeId;
    }

    public void setCameraTypeId(Integer cameraTypeId) {
        this.cameraTypeId = cameraTypeId;
    }

    public String getCameraIp() {
        return cameraIp;
    }

    public void setCameraIp(String cameraIp) {
        this.cameraIp = cameraIp;
    }
}
