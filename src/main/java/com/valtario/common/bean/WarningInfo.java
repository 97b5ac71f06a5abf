/*
 * Carries warning figures for payments, receivables, expired goods and stock as plain strings,
 * each with a getter and setter.
 */
package com.valtario.common.bean;

public class WarningInfo {
    /**
     * Counts and totals alike are Strings, so no arithmetic or number check happens here; a caller
     * summing paymentSum must parse it first and handle null or non-numeric text.
     */
    private String paymentSize;//付款记录条数,
    private String paymentSum;//付款总额数量,
    private String purchaseWarningSize;//统购商品超过保质期,
    private String receiveSize;//应收记录条数,
    private String receiveSum;//应收总额数量,
    private String salesWarningSize;//非统购商品超过保质期
    /**
     * Set and read only through its accessors below; like the other fields it is null until set.
     */
    private String stockSize;

    public String getPaymentSize() {
        return paymentSize;
    }

    public void setPaymentSize(String paymentSize) {
        this.paymentSize = paymentSize;
    }

    public String getPaymentSum() {
        return paymentSum;
    }

    public void setPaymentSum(String paymentSum) {
        this.paymentSum = paymentSum;
    }

    public String getReceiveSize() {
        return receiveSize;
    }

    public void setReceiveSize(String receiveSize) {
        this.receiveSize = receiveSize;
    }

    public String getReceiveSum() {
        return receiveSum;
    }

    public void setReceiveSum(String receiveSum) {
        this.receiveSum = receiveSum;
    }

    public String getStockSize() {
        return stockSize;
    }

    public void setStockSize(String stockSize) {
        this.stockSize = stockSize;
    }

    public String getPurchaseWarningSize() {
        return purchaseWarningSize;
    }

    public void setPurchaseWarningSize(String purchaseWarningSize) {
        this.purchaseWarningSize = purchaseWarningSize;
    }

    public String getSalesWarningSize() {
        return salesWarningSize;
    }

    public void setSalesWarningSize(String salesWarningSize) {
        this.salesWarningSize = salesWarningSize;
    }
}
