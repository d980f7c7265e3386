/*
 * Per-student record that Gson reads from the service and that is Serializable so it can be passed
 * whole. Most getters return raw values, but the evening distance and the move type get defaults
 * when read.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StudentDetailInfo implements Serializable {

    @Expose
    @SerializedName("ServerId")
    private String serverId;
    @Expose
    @SerializedName("RecordId")
    private String recordId;
    @Expose
    @SerializedName("schoolName")
    private String schoolName;
    @Expose
    @SerializedName("imgName")
    private String imgName;
    @Expose
    @SerializedName("StudentName")
    private String studentName;
    @Expose
    @SerializedName("Distance")
    private Integer distance;

    @Expose
    @SerializedName("MoveTypeId")
    private Integer moveTypeId;

    @Expose
    @SerializedName("DistanceEvening")
    private Integer distanceEvening;
    int id;

    @Expose
    @SerializedName("MorningRouteIsActive")
    private Boolean morningRouteIsActive;
    @Expose
    @SerializedName("EveningRouteIsActive")
    private Boolean eveningRouteIsActive;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * There is no default here, unlike getDistanceEvening, so a missing Distance comes back null
     * and unboxing it throws.
     */
    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    /**
     * A null evening distance reads as 1500 without being stored, so the field stays null and
     * serializing writes nothing for it.
     */
    public Integer getDistanceEvening() {
        if (distanceEvening == null)
            return 1500;
        return distanceEvening;
    }

    public void setDistanceEvening(Integer distanceEvening) {
        this.distanceEvening = distanceEvening;
    }

    /**
     * Unlike the other getters, this one writes its default. A null move type becomes 1 in the
     * field on first read, so later serialization sends MoveTypeId 1.
     */
    public Integer getMoveTypeId() {
        if (this.moveTypeId == null) {
            this.moveTypeId = 1;
        }
        return this.moveTypeId;
    }

    public void setMoveTypeId(Integer moveTypeId) {
        this.moveTypeId = moveTypeId;
    }

    /**
     * Both route-active flags return null when the JSON omits them, so unboxing a missing flag
     * throws.
     */
    public Boolean getMorningRouteIsActive() {
        return morningRouteIsActive;
    }

    public void setMorningRouteIsActive(Boolean morningRouteIsActive) {
        this.morningRouteIsActive = morningRouteIsActive;
    }

    public Boolean getEveningRouteIsActive() {
        return eveningRouteIsActive;
    }

    public void setEveningRouteIsActive(Boolean eveningRouteIsActive) {
        this.eveningRouteIsActive = eveningRouteIsActive;
    }
}
