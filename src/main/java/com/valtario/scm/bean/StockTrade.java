/*
 * Records one stock transaction row: document number, type, signed quantity and date. It is not
 * Serializable, and its date is kept as text.
 */
package com.valtario.scm.bean;

import java.math.BigDecimal;

/**
 * 库存交易记录
 */
public class StockTrade {
    private String orderNo;//单号
    private String tradeType;//交易类型
    private BigDecimal qty;//数量（入库为正，出库为负）
    /**
     * A String rather than a Date, so ordering rows by this field compares text, not time.
     */
    private String tradeDate;//交易日期

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }
}
