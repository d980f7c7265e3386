/*
 * Top-level reply holding a ServiceBusResult, a list of RouteListInfo entries and its own ResultId
 * and ResultMessage pair. Unlike Result, that pair has no defaults and may read as null.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceBus {
    @Expose
    @SerializedName("ServiceBusResult")
    private ServiceBusResult serviceBusResult;
    @Expose
    @SerializedName("RouteListInfo")
    private ArrayList<RouteListInfo> routeListInfo;
    @Expose
    @SerializedName("ResultMessage")
    private String resultMessage;
    @Expose
    @SerializedName("ResultId")
    private Integer resultId;

    /**
     * Starting with an empty list means a reply without a RouteListInfo key yields an empty list,
     * not null. An explicit JSON null still replaces it.
     */
    public ServiceBus() {
        this.routeListInfo = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    public ArrayList<RouteListInfo> getRouteListInfo() {
        return routeListInfo;
    }

    public void setRouteListInfo(ArrayList<RouteListInfo> routeListInfo) {
        this.routeListInfo = routeListInfo;
    }

    public ServiceBusResult getServiceBusResult() {
        return serviceBusResult;
    }

    public void setServiceBusResult(ServiceBusResult serviceBusResult) {
        this.serviceBusResult = serviceBusResult;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Integer getResultId() {
        return resultId;
    }

    public void setResultId(Integer resultId) {
        this.resultId = resultId;
    }
}
