/*
 * Describes one student in a pre-registration and maps to JSON through Gson, where each
 * @SerializedName gives the key used in place of the field name. The status, class and money
 * fields use wrapper types, so they can be null when no value is known. The brotherhood flag is a
 * primitive that defaults to false.
 */
package com.velvotro.serviscellbilgilendirme.pojo.preregistration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreRecordStudentInfo implements Serializable {

    @SerializedName("TCKimlikNo")
    String tcKimlikNo;
    @SerializedName("StudentNameSurname")
    String studentNameSurname;
    @SerializedName("Gender")
    String gender;
    @SerializedName("Status")
    String status=null;
    @SerializedName("ClassInfo")
    Integer classInfo=null;
    String className=null;

    public String getTcKimlikNo() {
        return tcKimlikNo;
    }

    public void setTcKimlikNo(String tcKimlikNo) {
        this.tcKimlikNo = tcKimlikNo;
    }

    public String getStudentNameSurname() {
        return studentNameSurname;
    }

    public void setStudentNameSurname(String studentNameSurname) {
        this.studentNameSurname = studentNameSurname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(Integer classInfo) {
        this.classInfo = classInfo;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }


    /**
     * The money fields are Double, so callers that unbox them must handle null when the key was
     * absent or never set.
     */
    @SerializedName("Money")
    Double money;

    @SerializedName("BrotherhoodDiscountMoney")
    Double brotherhoodDiscountMoney;

    /**
     * The JSON key is BrotherhoodDiscount, not the field name. The getter keeps the "is" prefix
     * while the setter drops it, so the accessors, the field and the JSON key use three different
     * spellings.
     */
    @SerializedName("BrotherhoodDiscount")
    boolean isBrotherhoodDiscount=false;

    public Double getBrotherhoodDiscountMoney() {
        return brotherhoodDiscountMoney;
    }

    public void setBrotherhoodDiscountMoney(Double brotherhoodDiscountMoney) {
        this.brotherhoodDiscountMoney = brotherhoodDiscountMoney;
    }

    public boolean isBrotherhoodDiscount() {
        return isBrotherhoodDiscount;
    }

    public void setBrotherhoodDiscount(boolean brotherhoodDiscount) {
        isBrotherhoodDiscount = brotherhoodDiscount;
    }
}
