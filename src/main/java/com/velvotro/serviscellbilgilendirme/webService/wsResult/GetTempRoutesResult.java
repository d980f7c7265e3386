package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "Routes" list of GetTempRouteResult: a route the student may book for a day.
 */
public class GetTempRoutesResult {

    @SerializedName("RouteId")
    private Integer routeId;

    @SerializedName("RouteName")
    private String routeName;

    @SerializedName("StartTime")
    private String startTime;

    @SerializedName("EndTime")
    private String endTime;

    /**
     * Primitive, so an absent "Status" reads as false and the route is left out of the picker.
     */
    @SerializedName("Status")
    private boolean status;

    /**
     * 2 marks an additional-vehicle route; null when the key is absent.
     */
    @SerializedName("ShiftType")
    private Integer shiftType;

    @SerializedName("CustomerId")
    private Integer customerId;

    @SerializedName("ServerId")
    private Integer serverId;

    public Integer getRouteId() {
        return routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Integer getShiftType() {
        return shiftType;
    }

    public void setShiftType(Integer shiftType) {
        this.shiftType = shiftType;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }
}
