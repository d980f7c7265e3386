/*
 * A plain holder whose five fields Gson writes under the keys named in their annotations. The
 * getters and setters only read and store the values, so whatever the caller set is sent
 * unchanged.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsRequest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /Api/AddTempRoute: books the chosen route for the student named here (the name is sent
 * as stored, not URL-encoded). FragmentReservation always sends CancelActiveRoute 1.
 */
public class AddTempRouteRequest {

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Password")
    private String password;

    /**
     * Integer rather than int, so a route id that was never set stays null instead of reading as
     * 0.
     */
    @SerializedName("RouteId")
    private Integer routeId;

    /**
     * Boxed like routeId, so the flag stays null until a caller sets it.
     */
    @SerializedName("CancelActiveRoute")
    private Integer cancelActiveRoute;

    /**
     * Kept exactly as given to the setter; nothing here encodes or trims it.
     */
    @SerializedName("StudentName")
    private String studentName;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public Integer getCancelActiveRoute() {
        return cancelActiveRoute;
    }

    public void setCancelActiveRoute(Integer cancelActiveRoute) {
        this.cancelActiveRoute = cancelActiveRoute;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
