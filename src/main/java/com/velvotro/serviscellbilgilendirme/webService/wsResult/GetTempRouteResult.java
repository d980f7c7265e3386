/*
 * Response type giving a temporary route data name, its route id as text and a list of
 * GetTempRoutesResult entries. Because routes is declared as List, Gson builds an ArrayList for it
 * when the key is present.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTempRouteResult extends Result {

    @SerializedName("RoutePointRouteTempDataName")
    String routePointRouteTempDataName;

    /**
     * Kept as a String even though it holds an id, so any numeric use needs explicit parsing.
     */
    @SerializedName("RoutePointRouteTempRouteId")
    String routePointRouteTempRouteId;

    /**
     * Null, not empty, when the response has no "Routes" key.
     */
    @SerializedName("Routes")
    List<GetTempRoutesResult> routes;

    public String getRoutePointRouteTempDataName() {
        return routePointRouteTempDataName;
    }

    public void setRoutePointRouteTempDataName(String routePointRouteTempDataName) {
        this.routePointRouteTempDataName = routePointRouteTempDataName;
    }

    public String getRoutePointRouteTempRouteId() {
        return routePointRouteTempRouteId;
    }

    public void setRoutePointRouteTempRouteId(String routePointRouteTempRouteId) {
        this.routePointRouteTempRouteId = routePointRouteTempRouteId;
    }

    public List<GetTempRoutesResult> getRoutes() {
        return routes;
    }

    public void setRoutes(List<GetTempRoutesResult> routes) {
        this.routes = routes;
    }
}
