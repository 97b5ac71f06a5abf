/*
 * Describes the stock of one product in one warehouse as a serializable bean. It carries the
 * goods, warehouse and unit names, the inbound date and batch number, two quantities, a unit price
 * and a total cost. All values are stored as given and none is computed from another.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 产品库存（某仓库中某商品的库存）
 */
public class StockPart implements Serializable {
    private String id;//库存ID
    private Goods goods;//商品
    private String warehouseName;//仓库名称
    private String unitName;//单位
    /**
     * The inbound date is a String, not a Date, so any sorting or date comparison depends on the
     * text format supplied.
     */
    private String inDate;//入库日期
    private String batchNo;//批次号
    /**
     * Total and stock quantities are separate stored values; setting one does not change the
     * other.
     */
    private BigDecimal qtySum;//总数量
    private BigDecimal qtyStock;//库存数量
    private BigDecimal unitPrice;//单价
    /**
     * Stored independently of unitPrice and qtyStock; for a price of 2.50 and 4 units, totalCost
     * is 10.00 only if the caller sets it so.
     */
    private BigDecimal totalCost;//总成本

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public BigDecimal getQtySum() {
        return qtySum;
    }

    public void setQtySum(BigDecimal qtySum) {
        this.qtySum = qtySum;
    }

    public BigDecimal getQtyStock() {
        return qtyStock;
    }

    public void setQtyStock(BigDecimal qtyStock) {
        this.qtyStock = qtyStock;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }
}
