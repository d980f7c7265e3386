package com.velvotro.serviscellbilgilendirme.pojo.creditCard;

/**
 * The installment choice picked in the card payment dialog: the total to pay, the amount of each
 * installment, the dialog's text for it and the number of installments.
 */
public class CreditCardSelect {

    private Double money;
    private double installmentFee;
    private String text;
    private Integer installmentCount;

    public CreditCardSelect(Double money, double installmentFee, String text, Integer installmentCount) {
        this.money = money;
        this.installmentFee = installmentFee;
        this.text = text;
        this.installmentCount = installmentCount;
    }

    public Double getMoney() {
        return money;
    }

    public String getText() {
        return text;
    }

    public Integer getInstallmentCount() {
        return installmentCount;
    }
}
