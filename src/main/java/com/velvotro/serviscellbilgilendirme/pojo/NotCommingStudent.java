package com.velvotro.serviscellbilgilendirme.pojo;

/**
 * One half-day a student will not use the bus, kept in the local not-coming cache. It is keyed by
 * day and month (no year), the route point detail id and the server id; isMorning false means the
 * evening.
 */
public class NotCommingStudent {

    private int dayId;
    private int monthId;
    private int routePointDetailId;
    private int serverId;
    private boolean isMorning;

    public int getDayId() {
        return dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public int getMonthId() {
        return monthId;
    }

    public void setMonthId(int monthId) {
        this.monthId = monthId;
    }

    public int getRoutePointDetailId() {
        return routePointDetailId;
    }

    public void setRoutePointDetailId(int routePointDetailId) {
        this.routePointDetailId = routePointDetailId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public boolean isMorning() {
        return isMorning;
    }

    public void setMorning(boolean morning) {
        isMorning = morning;
    }
}
