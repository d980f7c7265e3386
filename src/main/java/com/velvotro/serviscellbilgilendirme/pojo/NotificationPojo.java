/*
 * Passes one notification between the table, the server and the screen as a mutable bean. Each
 * field is private and reached through a getter or setter that stores or returns the value
 * unchanged, with no checks, conversions or derived values.
 */
package com.velvotro.serviscellbilgilendirme.pojo;

/**
 * One row of the notifications table as the notifications screen shows it. DBManager fills it
 * from the table; FragmentNotifications fills it from a server notification. Fields that are not
 * set keep their defaults (0, false, null).
 */
public class NotificationPojo {

    /**
     * id, collapseKey and date have setters but no getters in this class, so they can be written
     * here but not read back through it.
     */
    private int id;
    private String collapseKey;
    private String title;
    private String message;
    /**
     * The boolean fields drop the is prefix in their accessors: isInfo goes with setInfo,
     * isMorning with setMorning and isButtonsEnabled with setButtonsEnabled. A tool that maps by
     * bean property sees info, morning and buttonsEnabled, while one that maps by field sees the
     * field names.
     */
    private boolean isInfo;
    /**
     * sendDatetime, date, endTime and avgTime are kept as plain strings. Nothing here parses or
     * compares them, so their format is whatever the code that fills them gives.
     */
    private String sendDatetime;
    private String studentName;
    /**
     * type is a bare int with no constants here. Its meaning is fixed only by the code that sets
     * and reads it.
     */
    private int type;
    private String date;
    private int studentRecordId;
    private int serverId;
    /**
     * arrivalDistance, arrivalTime and distance carry no unit here, and the setters accept any
     * int, negative ones included. Writers and readers must agree on the units themselves.
     */
    private int arrivalDistance;
    private int arrivalTime;
    private int distance;
    private boolean isMorning;
    private String endTime;
    /**
     * The ids are stored as given. Because 0 is both the default and a value a setter can store,
     * an id that was never set cannot be told apart from an explicit 0.
     */
    private int routeId;
    private int routePointId;
    private int pointDetailId;
    private int vehicleId;
    private String avgTime;
    /**
     * The colours are strings, not parsed colour values. Whatever text is set is returned as is.
     */
    private String colorMain;
    private String colorSecondary;
    private boolean isButtonsEnabled;
    /**
     * gps is an int, not a boolean, so it can hold more than two states.
     */
    private int gps;
    /**
     * lat and lon default to 0.0, which is also a real coordinate. These fields alone cannot tell
     * a missing position from one at 0,0.
     */
    private double lat;
    private double lon;

    public void setId(int id) {
        this.id = id;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isInfo() {
        return isInfo;
    }

    public void setInfo(boolean info) {
        isInfo = info;
    }

    public String getSendDatetime() {
        return sendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStudentRecordId() {
        return studentRecordId;
    }

    public void setStudentRecordId(int studentRecordId) {
        this.studentRecordId = studentRecordId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getArrivalDistance() {
        return arrivalDistance;
    }

    public void setArrivalDistance(int arrivalDistance) {
        this.arrivalDistance = arrivalDistance;
    }

    public int getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(int arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean isMorning() {
        return isMorning;
    }

    public void setMorning(boolean morning) {
        isMorning = morning;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getRoutePointId() {
        return routePointId;
    }

    public void setRoutePointId(int routePointId) {
        this.routePointId = routePointId;
    }

    public int getPointDetailId() {
        return pointDetailId;
    }

    public void setPointDetailId(int pointDetailId) {
        this.pointDetailId = pointDetailId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getAvgTime() {
        return avgTime;
    }

    public void setAvgTime(String avgTime) {
        this.avgTime = avgTime;
    }

    public String getColorMain() {
        return colorMain;
    }

    public void setColorMain(String colorMain) {
        this.colorMain = colorMain;
    }

    public String getColorSecondary() {
        return colorSecondary;
    }

    public void setColorSecondary(String colorSecondary) {
        this.colorSecondary = colorSecondary;
    }

    public boolean isButtonsEnabled() {
        return isButtonsEnabled;
    }

    public void setButtonsEnabled(boolean buttonsEnabled) {
        isButtonsEnabled = buttonsEnabled;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
