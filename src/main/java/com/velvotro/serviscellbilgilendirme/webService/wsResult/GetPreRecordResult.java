/*
 * Describes one pre-record entry from the list in GetPreRecordsResult: confirmation and payment
 * flags, customer, student and server ids, a pay type, price amounts, an installment count, a
 * group UUID and a TC string. It does not extend Result, so it carries none of Result's members.
 * Primitive fields read as false or 0 when their keys are absent. Boxed and object fields such as
 * priceCalculate, discountPrice, installmentCount, creditCardPrice, groupId, studentName and TC
 * stay null, so those need null checks before use.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class GetPreRecordResult {

    @SerializedName("Confirmation")
    boolean confirmation;

    @SerializedName("CustomerId")
    int customerId;

    @SerializedName("PriceCalculate")
    Boolean priceCalculate;

    @SerializedName("DiscountPrice")
    Double discountPrice;

    /**
     * Gson's built-in UUID handling reads this from its standard text form; a malformed value
     * makes parsing of the response throw.
     */
    @SerializedName("GroupId")
    UUID groupId;

    /**
     * Null when the response omits it, so unboxing it into an int without a check throws
     * NullPointerException.
     */
    @SerializedName("InstallmentCount")
    Integer installmentCount;

    /**
     * Primitive, so a missing "Paid" key reads as false and cannot be told apart from an explicit
     * false.
     */
    @SerializedName("Paid")
    boolean paid;

    @SerializedName("PayTypeId")
    int payTypeId;

    @SerializedName("ServerId")
    int serverId;

    @SerializedName("StudentId")
    int studentId;

    @SerializedName("StudentName")
    String studentName;

    @SerializedName("CreditCardPrice")
    Double creditCardPrice;

    /**
     * The 0 initializer matches the primitive default, so an absent "PaidMoney" key leaves 0.0
     * either way.
     */
    @SerializedName("PaidMoney")
    double paidMoney=0;

    @SerializedName("TC")
    String TC;

    public UUID getGroupId() {
        return groupId;
    }

    public void setGroupId(UUID groupId) {
        this.groupId = groupId;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Boolean getPriceCalculate() {
        return priceCalculate;
    }

    public void setPriceCalculate(Boolean priceCalculate) {
        this.priceCalculate = priceCalculate;
    }

    public String getTC() {
        return TC;
    }

    public void setTC(String TC) {
        this.TC = TC;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isConfirmation() {
        return confirmation;
    }

    public void setConfirmation(boolean confirmation) {
        this.confirmation = confirmation;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(int payTypeId) {
        this.payTypeId = payTypeId;
    }

    public Double getCreditCardPrice() {
        return creditCardPrice;
    }

    public void setCreditCardPrice(Double creditCardPrice) {
        this.creditCardPrice = creditCardPrice;
    }

    public Integer getInstallmentCount() {
        return installmentCount;
    }

    public void setInstallmentCount(Integer installmentCount) {
        this.installmentCount = installmentCount;
    }

    public double getPaidMoney() {
        return paidMoney;
    }

    public void setPaidMoney(double paidMoney) {
        this.paidMoney = paidMoney;
    }
}
