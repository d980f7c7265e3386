package com.velvotro.serviscellbilgilendirme.pojo;

/**
 * One row of AllRoutesAdapter: who rides, at which route point, and the route's start and end
 * times.
 */
public class RouteInformation {

    private String personName;
    private String routePointName;
    private String startTime;
    private String endTime;

    public RouteInformation(String personName, String routePointName, String startTime, String endTime) {
        this.personName = personName;
        this.routePointName = routePointName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getPersonName() {
        return personName;
    }

    public String getRoutePointName() {
        return routePointName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
