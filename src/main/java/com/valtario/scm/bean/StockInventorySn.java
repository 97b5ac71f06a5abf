/*
 * Holds one serial number recorded in a stock count, with the source document and stock serial it
 * maps to.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 盘点SN
 */
public class StockInventorySn implements Serializable {
    private String sn;//  S2017060013#SN001   String  盘点单ID#SN
    private String fromNo;//   单据ID 入库来源
    private String stockSn;//    库存SN #
    public String getSn() {
        return sn;
    }

    /**
     * Null becomes an empty string, so getSn returns null only if this setter was never called.
     */
    public void setSn(String sn) {
        this.sn = sn==null?"":sn;
    }

    public String getFromNo() {
        return fromNo;
    }

    public void setFromNo(String fromNo) {
        this.fromNo = fromNo;
    }

    public String getStockSn() {
        return stockSn;
    }

    public void setStockSn(String stockSn) {
        this.stockSn = stockSn;
    }
}
