/*
 * Collects the parent's names and phone numbers for the pre-registration request. The fields have
 * setters and no getters, so the values leave this class only through serialization under their
 * @SerializedName keys.
 */
package com.velvotro.serviscellbilgilendirme.pojo.preregistration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The parent step of the pre-registration wizard. It is sent as "Parent" in AddPreRecordRequest;
 * the second phone may be empty.
 */
public class PreRecordParentInfo implements Serializable {

    @SerializedName("ParentName")
    private String parentName;
    @SerializedName("FatherName")
    private String fatherName;
    @SerializedName("MotherName")
    private String motherName;
    @SerializedName("PhoneNumber1")
    private String phoneNumber1;
    /**
     * A phone number that is never set stays null. By default Gson leaves null fields out of its
     * JSON, so such a number is absent from the request rather than sent as null.
     */
    @SerializedName("PhoneNumber2")
    private String phoneNumber2;

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public void setPhoneNumber1(String phoneNumber1) {
        this.phoneNumber1 = phoneNumber1;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }
}
