/*
 * Describes one serial-numbered unit of a stocked part: its serial, the stock record and warehouse
 * it belongs to, descriptive part fields, and receipt and destination-side identifiers. Every
 * accessor stores or returns its field unchanged except getWarehouseId, which relies on Android's
 * TextUtils. The class implements Serializable without declaring serialVersionUID, so the JVM
 * computes one from the class shape. Adding or removing a field therefore makes instances
 * serialized earlier fail to read with InvalidClassException.
 */
package com.valtario.scm.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 配件SN
 */
public class StockPartSn implements Serializable {
    private String sn;//    id    纯字母或数字    主键
    private String stockNo;//    stockNo    纯字母或数字    配件SN依库存表的外键
    private String warehouseId;//    warehouseId    纯字母或数字    仓库ID
    private String pnModel;//    pnModel    文本    货号
    private String unitName;//    unitName    文本    单位
    private String partName;//    partName    文本    名称
    private String goodsTypeName;//    goodsTypeName    文本    分类
    private String warehouseName;//    warehouseName    文本    仓库名称
    private String batchNo;//   隐藏不用批次号
    private String dataCode;//    dataCode    文本    生产日期

    /**
     * partRecId, toStockPartSnId and toPartRecId are plain values with no link to each other in
     * this class, and the to-fields stay null until a caller sets them.
     */
    private String partRecId;//收货明细id
    private String toStockPartSnId;//目的库房SnId
    private String toPartRecId;//目的库房收货id

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getStockNo() {
        return stockNo;
    }

    public void setStockNo(String stockNo) {
        this.stockNo = stockNo;
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so both come back as an
     * empty string, while any other value, even one made only of spaces, is returned as stored.
     */
    public String getWarehouseId() {
        return warehouseId!=null && !TextUtils.isEmpty(warehouseId)?warehouseId:"";
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getPnModel() {
        return pnModel;
    }

    public void setPnModel(String pnModel) {
        this.pnModel = pnModel;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getGoodsTypeName() {
        return goodsTypeName;
    }

    public void setGoodsTypeName(String goodsTypeName) {
        this.goodsTypeName = goodsTypeName;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

    public String getPartRecId() {
        return partRecId;
    }

    public void setPartRecId(String partRecId) {
        this.partRecId = partRecId;
    }

    public String getToStockPartSnId() {
        return toStockPartSnId;
    }

    public void setToStockPartSnId(String toStockPartSnId) {
        this.toStockPartSnId = toStockPartSnId;
    }

    public String getToPartRecId() {
        return toPartRecId;
    }

    public void setToPartRecId(String toPartRecId) {
        this.toPartRecId = toPartRecId;
    }
}
