/*
 * Flat holder for one message payload nested inside Data: texts such as title, message and dates,
 * route, vehicle and record ids, distance and time numbers, colors, flags and a GPS position. Gson
 * fills the fields by their serialized keys. Each getter of a reference-typed field replaces null
 * with a fixed default, so callers never get null but also cannot tell a missing value from a real
 * one. Strings default to "", Booleans to false, gps to 0 and every other Integer to 1. lat and
 * lon are primitive doubles with no fallback and read 0.0 when absent.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data_ {

    /**
     * The field stays null when its key is missing, and the setter also accepts null; only the
     * getter below masks it.
     */
    @SerializedName("collapse_key")
    @Expose
    private String collapseKey;
    @SerializedName("info")
    @Expose
    private Boolean info;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("send_datetime")
    @Expose
    private String sendDatetime;
    @SerializedName("student_name")
    @Expose
    private String studentName;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("recordId")
    @Expose
    private Integer recordId;
    @SerializedName("serverId")
    @Expose
    private Integer serverId;

    /**
     * These are boxed so that Gson can leave them null when absent; their getters then turn that
     * null into 1.
     */
    @SerializedName("arrivalDistance")
    @Expose
    private Integer arrivalDistance;
    @SerializedName("arrivalTime")
    @Expose
    private Integer arrivalTime;
    @SerializedName("distance")
    @Expose
    private Integer distance;
    /**
     * Kept as raw text; no date or time parsing happens in this class.
     */
    @SerializedName("endTime")
    @Expose
    private String endTime;
    @SerializedName("routeId")
    @Expose
    private Integer routeId;
    @SerializedName("routePointId")
    @Expose
    private Integer routePointId;
    @SerializedName("routePointDetailId")
    @Expose
    private Integer routePointDetailId;
    @SerializedName("vehicleId")
    @Expose
    private Integer vehicleId;

    @SerializedName("colorMain")
    @Expose
    private String colorMain;
    @SerializedName("colorSecondary")
    @Expose
    private String colorSecondary;
    @SerializedName("isMorning")
    @Expose
    private Boolean isMorning;
    @SerializedName("isButtonsEnabled")
    @Expose
    private Boolean isButtonsEnabled;
    @SerializedName("avgTime")
    @Expose
    private String avgTime;

    /**
     * This is the only Integer whose getter falls back to 0 rather than 1.
     */
    @SerializedName("gps")
    @Expose
    private Integer gps;
    /**
     * Primitive doubles: when "lat" or "lon" is absent the field keeps its default of 0.0.
     */
    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lon")
    @Expose
    private double lon;

    public String getCollapseKey() {
        // Example: for a payload without "collapse_key", getCollapseKey() returns "", never null.
        return collapseKey == null ? "" : collapseKey;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public Boolean getInfo() {
        // The ternary returns false for a null field, so a missing "info" key and an explicit
        // false give the same result.
        return info == null ? false : info;
    }

    public void setInfo(Boolean info) {
        this.info = info;
    }

    public Integer getType() {
        // Defaults to 1, not 0, so a payload lacking "type" is handled exactly like one that sends
        // type 1.
        return type == null ? 1 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSendDatetime() {
        return sendDatetime == null ? "" : sendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    public String getStudentName() {
        return studentName == null ? "" : studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getDate() {
        return date == null ? "" : date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getRecordId() {
        // Same fallback as type: an absent "recordId" and a recordId of 1 both return 1.
        return recordId == null ? 1 : recordId;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public Integer getServerId() {
        return serverId == null ? 1 : serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public Integer getArrivalDistance() {
        return arrivalDistance == null ? 1 : arrivalDistance;
    }

    public void setArrivalDistance(Integer arrivalDistance) {
        this.arrivalDistance = arrivalDistance;
    }

    public Integer getArrivalTime() {
        return arrivalTime == null ? 1 : arrivalTime;
    }

    public void setArrivalTime(Integer arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public Integer getDistance() {
        return distance == null ? 1 : distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getEndTime() {
        return endTime == null ? "" : endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getRouteId() {
        return routeId == null ? 1 : routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public Integer getRoutePointId() {
        return routePointId == null ? 1 : routePointId;
    }

    public void setRoutePointId(Integer routePointId) {
        this.routePointId = routePointId;
    }

    public Integer getRoutePointDetailId() {
        return routePointDetailId == null ? 1 : routePointDetailId;
    }

    public void setRoutePointDetailId(Integer routePointDetailId) {
        this.routePointDetailId = routePointDetailId;
    }

    public Integer getVehicleId() {
        return vehicleId == null ? 1 : vehicleId;
    }

    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getColorMain() {
        return colorMain == null ? "" : colorMain;
    }

    public void setColorMain(String colorMain) {
        this.colorMain = colorMain;
    }

    public String getColorSecondary() {
        return colorSecondary == null ? "" : colorSecondary;
    }

    public void setColorSecondary(String colorSecondary) {
        this.colorSecondary = colorSecondary;
    }

    public Boolean getMorning() {
        // Returns false when "isMorning" was missing, the same as an explicit false.
        return isMorning == null ? false : isMorning;
    }

    public void setMorning(Boolean morning) {
        isMorning = morning;
    }

    public Boolean getButtonsEnabled() {
        return isButtonsEnabled == null ? false : isButtonsEnabled;
    }

    public void setButtonsEnabled(Boolean buttonsEnabled) {
        isButtonsEnabled = buttonsEnabled;
    }

    public String getAvgTime() {
        return avgTime == null ? "" : avgTime;
    }

    public void setAvgTime(String avgTime) {
        this.avgTime = avgTime;
    }


    public Integer getGps() {
        // Example: with no "gps" and no "routeId" key in the payload, getGps() returns 0 while
        // getRouteId() returns 1.
        return gps == null ? 0 : gps;
    }

    public void setGps(Integer gps) {
        this.gps = gps;
    }

    public double getLat() {
        // Needs no null fallback because lat is primitive; it reads 0.0 until a value is parsed or
        // set.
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
