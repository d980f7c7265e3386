/*
 * Response type for one customer record: a title, a numeric id, a code, a server id and a nested
 * GetSchoolPointResult. It implements Serializable so an instance can pass through Java
 * serialization, which needs the nested school point class to be Serializable too, as it is. All
 * fields are boxed or object types, so a key missing from the JSON leaves its field null.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetPnrCodeResult extends Result implements Serializable {

    @SerializedName("CustomerTitle")
    @Expose
    String customerTitle;
    @SerializedName("CustomerId")
    @Expose
    Integer customerId;
    @SerializedName("CustomerCode")
    @Expose
    String customerCode;
    /**
     * Boxed Integer, so an absent "ServerId" gives null; in GetPreRecordResult the same key maps
     * to a primitive int and reads as 0 instead.
     */
    @SerializedName("ServerId")
    @Expose
    Integer serverId;
    /**
     * Nested object that is null when the response has no "SchoolPoint" key; its class must stay
     * Serializable for this class to serialize.
     */
    @SerializedName("SchoolPoint")
    @Expose
    GetSchoolPointResult schoolPoint;

    public String getCustomerTitle() {
        return customerTitle;
    }

    public void setCustomerTitle(String customerTitle) {
        this.customerTitle = customerTitle;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public GetSchoolPointResult getSchoolPoint() {
        return schoolPoint;
    }

    public void setSchoolPoint(GetSchoolPointResult schoolPoint) {
        this.schoolPoint = schoolPoint;
    }
}
