package com.velvotro.serviscellbilgilendirme.pojo.creditCard;

import java.io.Serializable;

/**
 * One row of the installment list. Type 1 is a bank title row (name and image); type 2 is one
 * installment option of that bank: the number of installments, the total to pay (rate) and the
 * amount of each installment. It travels inside PreRecordAll, so it is Serializable.
 */
public class CreditCardOption implements Serializable {

    private int type;
    private String creditCardName;
    private String creditCardImage;
    private Integer optionNumber;
    private Double rate;
    private Double installment;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreditCardName() {
        return creditCardName;
    }

    public void setCreditCardName(String creditCardName) {
        this.creditCardName = creditCardName;
    }

    public String getCreditCardImage() {
        return creditCardImage;
    }

    public void setCreditCardImage(String creditCardImage) {
        this.creditCardImage = creditCardImage;
    }

    public Integer getOptionNumber() {
        return optionNumber;
    }

    public void setOptionNumber(Integer optionNumber) {
        this.optionNumber = optionNumber;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getInstallment() {
        return installment;
    }

    public void setInstallment(Double installment) {
        this.installment = installment;
    }
}
