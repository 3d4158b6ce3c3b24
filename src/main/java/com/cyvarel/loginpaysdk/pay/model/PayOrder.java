package com.cyvarel.loginpaysdk.pay.model;

/**
 * An order to pay: the caller's business order number, what is bought and its price.
 */
public class PayOrder {
    private final String businessOrder;
    private final String subject;
    private final String amount;
    private final String currency;

    public PayOrder(String businessOrder, String subject, String amount, String currency) {
        this.businessOrder = businessOrder;
        this.subject = subject;
        this.amount = amount;
        this.currency = currency;
    }

    public String getBusinessOrder() {
        return businessOrder;
    }

    public String getSubject() {
        return subject;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
