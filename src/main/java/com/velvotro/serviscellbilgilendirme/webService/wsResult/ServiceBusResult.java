package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The service bus part of a route list reply; getDriverName() returns null when "DriverName" is
 * absent.
 */
public class ServiceBusResult {
    @Expose
    @SerializedName("DriverName")
    private String driverName;

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
}
