/*
 * Response type that wraps a single CameraInfo object found under the "CameraInfo" key, alongside
 * whatever Result itself maps.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Camera extends Result {

    /**
     * Null when the key is missing, so callers must check it before reading the camera's fields.
     */
    @SerializedName("CameraInfo")
    @Expose
    private CameraInfo cameraInfo;

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }
}
