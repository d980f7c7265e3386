/*
 * Holds one route entry from a service reply: four ids, a name, start and end times as strings,
 * three groups of seven weekday flags, a morning flag and customer and driver names. Gson fills
 * the fields by their JSON keys. The getters then supply defaults for absent values, false for
 * every Boolean and an empty string for the two names, while the ids, name and times come back as
 * stored. The defaults live only in the getters, so serializing an instance writes the raw fields,
 * and nulls are written or skipped as the Gson settings decide.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RouteListInfo {
    /**
     * The four ids have no defaults. A missing key leaves null, and the getter returns it, so
     * unboxing it to int throws NullPointerException.
     */
    @Expose
    @SerializedName("pointDetailID")
    private Integer pointDetailID;
    @Expose
    @SerializedName("routePointID")
    private Integer routePointID;
    @Expose
    @SerializedName("routeID")
    private Integer routeID;
    @Expose
    @SerializedName("vehicleId")
    private Integer vehicleId;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Start and end times stay as the strings the service sends, and nothing here parses them or
     * checks their format.
     */
    @Expose
    @SerializedName("startTime")
    private String startTime;
    @Expose
    @SerializedName("endTime")
    private String endTime;
    /**
     * Notification flags, one per weekday from Monday to Sunday, each with its own JSON key. The
     * goState and routeState groups below use the same seven-day layout.
     */
    @Expose
    @SerializedName("isNotiEnabledMon")
    private Boolean isNotiEnabledMon;
    @Expose
    @SerializedName("isNotiEnabledTue")
    private Boolean isNotiEnabledTue;
    @Expose
    @SerializedName("isNotiEnabledWed")
    private Boolean isNotiEnabledWed;
    @Expose
    @SerializedName("isNotiEnabledThu")
    private Boolean isNotiEnabledThu;
    @Expose
    @SerializedName("isNotiEnabledFri")
    private Boolean isNotiEnabledFri;
    @Expose
    @SerializedName("isNotiEnabledSat")
    private Boolean isNotiEnabledSat;
    @Expose
    @SerializedName("isNotiEnabledSun")
    private Boolean isNotiEnabledSun;
    /**
     * These three keys start with a capital letter, unlike the rest. Gson matches keys exactly, so
     * a key sent in any other case leaves the field null.
     */
    @Expose
    @SerializedName("IsMorning")
    private Boolean isMorning;
    @Expose
    @SerializedName("CustomerName")
    private String customerName;
    @Expose
    @SerializedName("DriverName")
    private String driverName;


    /**
     * Weekday go-state flags. Like every Boolean here, read them through the getters, which never
     * return null.
     */
    @Expose
    @SerializedName("goStateMon")
    private Boolean goStateMon;

    @Expose
    @SerializedName("goStateTue")
    private Boolean goStateTue;

    @Expose
    @SerializedName("goStateWed")
    private Boolean goStateWed;

    @Expose
    @SerializedName("goStateThu")
    private Boolean goStateThu;

    @Expose
    @SerializedName("goStateFri")
    private Boolean goStateFri;

    @Expose
    @SerializedName("goStateSat")
    private Boolean goStateSat;

    @Expose
    @SerializedName("goStateSun")
    private Boolean goStateSun;

    /**
     * Weekday route-state flags, Monday to Sunday, with the same null-to-false getters.
     */
    @Expose
    @SerializedName("routeStateMon")
    private Boolean routeStateMon;

    @Expose
    @SerializedName("routeStateTue")
    private Boolean routeStateTue;

    @Expose
    @SerializedName("routeStateWed")
    private Boolean routeStateWed;

    @Expose
    @SerializedName("routeStateThu")
    private Boolean routeStateThu;

    @Expose
    @SerializedName("routeStateFri")
    private Boolean routeStateFri;

    @Expose
    @SerializedName("routeStateSat")
    private Boolean routeStateSat;

    @Expose
    @SerializedName("routeStateSun")
    private Boolean routeStateSun;

    /**
     * Plain accessors for the ids and text fields, with no null handling, unlike the flag and name
     * getters further down.
     */
    public Integer getPointDetailID() {
        return pointDetailID;
    }

    public void setPointDetailID(Integer pointDetailID) {
        this.pointDetailID = pointDetailID;
    }

    public Integer getRoutePointID() {
        return routePointID;
    }

    public void setRoutePointID(Integer routePointID) {
        this.routePointID = routePointID;
    }

    public Integer getRouteID() {
        return routeID;
    }

    public void setRouteID(Integer routeID) {
        this.routeID = routeID;
    }

    public Integer getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored text untouched, or null if the key was missing from the reply.
     */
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


    /**
     * Each flag getter maps null to false. A reply with no isNotiEnabledMon key, or with it set to
     * null, reads as false, while true and false pass through unchanged. The getter returns a
     * boxed Boolean but never null, so callers can unbox it directly.
     */
    public Boolean getIsNotiEnabledMon() {
        if (isNotiEnabledMon == null) {
            return false;
        }
        return isNotiEnabledMon;
    }

    /**
     * Setters store the value as given, so passing null returns the flag to its false reading.
     */
    public void setIsNotiEnabledMon(Boolean isNotiEnabledMon) {
        this.isNotiEnabledMon = isNotiEnabledMon;
    }

    public Boolean getIsNotiEnabledTue() {
        if (isNotiEnabledTue == null) {
            return false;
        }
        return isNotiEnabledTue;
    }

    public void setIsNotiEnabledTue(Boolean isNotiEnabledTue) {
        this.isNotiEnabledTue = isNotiEnabledTue;
    }

    public Boolean getIsNotiEnabledWed() {
        if (isNotiEnabledWed == null) {
            return false;
        }
        return isNotiEnabledWed;
    }

    public void setIsNotiEnabledWed(Boolean isNotiEnabledWed) {
        this.isNotiEnabledWed = isNotiEnabledWed;
    }

    public Boolean getIsNotiEnabledThu() {
        if (isNotiEnabledThu == null) {
            return false;
        }
        return isNotiEnabledThu;
    }

    public void setIsNotiEnabledThu(Boolean isNotiEnabledThu) {
        this.isNotiEnabledThu = isNotiEnabledThu;
    }

    public Boolean getIsNotiEnabledFri() {
        if (isNotiEnabledFri == null) {
            return false;
        }
        return isNotiEnabledFri;
    }

    public void setIsNotiEnabledFri(Boolean isNotiEnabledFri) {
        this.isNotiEnabledFri = isNotiEnabledFri;
    }

    public Boolean getIsNotiEnabledSat() {
        if (isNotiEnabledSat == null) {
            return false;
        }
        return isNotiEnabledSat;
    }

    public void setIsNotiEnabledSat(Boolean isNotiEnabledSat) {
        this.isNotiEnabledSat = isNotiEnabledSat;
    }

    public Boolean getIsNotiEnabledSun() {
        if (isNotiEnabledSun == null) {
            return false;
        }
        return isNotiEnabledSun;
    }

    public void setIsNotiEnabledSun(Boolean isNotiEnabledSun) {
        this.isNotiEnabledSun = isNotiEnabledSun;
    }

    /**
     * The go-state getters repeat the null-to-false rule, so a flag set to false and a flag never
     * sent look the same to callers.
     */
    public Boolean getGoStateMon() {
        if (goStateMon == null) {
            return false;
        }
        return goStateMon;
    }

    public void setGoStateMon(Boolean goStateMon) {
        this.goStateMon = goStateMon;
    }

    public Boolean getGoStateTue() {
        if (goStateTue == null) {
            return false;
        }
        return goStateTue;
    }

    public void setGoStateTue(Boolean goStateTue) {
        this.goStateTue = goStateTue;
    }

    public Boolean getGoStateWed() {
        if (goStateWed == null) {
            return false;
        }
        return goStateWed;
    }

    public void setGoStateWed(Boolean goStateWed) {
        this.goStateWed = goStateWed;
    }

    public Boolean getGoStateThu() {
        if (goStateThu == null) {
            return false;
        }
        return goStateThu;
    }

    public void setGoStateThu(Boolean goStateThu) {
        this.goStateThu = goStateThu;
    }

    public Boolean getGoStateFri() {
        if (goStateFri == null) {
            return false;
        }
        return goStateFri;
    }

    public void setGoStateFri(Boolean goStateFri) {
        this.goStateFri = goStateFri;
    }

    public Boolean getGoStateSat() {
        if (goStateSat == null) {
            return false;
        }
        return goStateSat;
    }

    public void setGoStateSat(Boolean goStateSat) {
        this.goStateSat = goStateSat;
    }

    public Boolean getGoStateSun() {
        if (goStateSun == null) {
            return false;
        }
        return goStateSun;
    }

    public void setGoStateSun(Boolean goStateSun) {
        this.goStateSun = goStateSun;
    }

    /**
     * Route-state getters follow the same rule, so an absent routeStateSun cannot be told apart
     * from an explicit false.
     */
    public Boolean getRouteStateMon() {
        if (routeStateMon == null) {
            return false;
        }
        return routeStateMon;
    }

    public void setRouteStateMon(Boolean routeStateMon) {
        this.routeStateMon = routeStateMon;
    }

    public Boolean getRouteStateTue() {
        if (routeStateTue == null) {
            return false;
        }
        return routeStateTue;
    }

    public void setRouteStateTue(Boolean routeStateTue) {
        this.routeStateTue = routeStateTue;
    }

    public Boolean getRouteStateWed() {
        if (routeStateWed == null) {
            return false;
        }
        return routeStateWed;
    }

    public void setRouteStateWed(Boolean routeStateWed) {
        this.routeStateWed = routeStateWed;
    }

    public Boolean getRouteStateThu() {
        if (routeStateThu == null) {
            return false;
        }
        return routeStateThu;
    }

    public void setRouteStateThu(Boolean routeStateThu) {
        this.routeStateThu = routeStateThu;
    }

    public Boolean getRouteStateFri() {
        if (routeStateFri == null) {
            return false;
        }
        return routeStateFri;
    }

    public void setRouteStateFri(Boolean routeStateFri) {
        this.routeStateFri = routeStateFri;
    }

    public Boolean getRouteStateSat() {
        if (routeStateSat == null) {
            return false;
        }
        return routeStateSat;
    }

    public void setRouteStateSat(Boolean routeStateSat) {
        this.routeStateSat = routeStateSat;
    }

    public Boolean getRouteStateSun() {
        if (routeStateSun == null) {
            return false;
        }
        return routeStateSun;
    }

    public void setRouteStateSun(Boolean routeStateSun) {
        this.routeStateSun = routeStateSun;
    }

    /**
     * Customer and driver names fall back to an empty string, so callers can show or concatenate
     * them without a null check, while the stored field stays null.
     */
    public String getCustomerName() {
        if (customerName == null)
            return "";
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDriverName() {
        if (driverName == null)
            return "";
        return driverName;
    }

    /**
     * Storing null or an empty string gives the same getter result.
     */
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * A null IsMorning reads as false, so a route with no such key is treated the same as an
     * explicit false.
     */
    public Boolean getIsMorning() {
        if (isMorning == null)
            return false;
        return isMorning;
    }

    public void setIsMorning(Boolean isMorning) {
        this.isMorning = isMorning;
    }
}
