/*
 * Describes the opening stock of one product in one warehouse as a serializable bean. It carries
 * warehouse and product IDs and names, model and unit, a serial-tracking flag, an approval status,
 * the opening quantity and the list of serial numbers. The fields are independent, so nothing here
 * checks that the serial list matches the quantity or the serial flag.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 库存期初
 */
public class StockOriginal implements Serializable {
    private String warehouseId;//仓库ID
    private String warehouseName;//仓库名称
    private String partRecId;//商品ID
    private String partName;//商品名称
    private String pnModel;//型号
    private String unitId;//单位ID
    private String unitName;//单位
    /**
     * Stored as a String flag, not a boolean, so callers compare text and must handle null.
     */
    private String enableSn;//是否启用SN
    private String statusId;//审核状态 Y已审核 N未审核
    /**
     * The quantity and snList are set independently; a quantity of 3 with two serial numbers is
     * accepted as it stands.
     */
    private BigDecimal qtyStock;//期初数量
    private List<String> snList;//SN列表

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public String getPartRecId() {
        return partRecId;
    }

    public void setPartRecId(String partRecId) {
        this.partRecId = partRecId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPnModel() {
        return pnModel;
    }

    public void setPnModel(String pnModel) {
        this.pnModel = pnModel;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getEnableSn() {
        return enableSn;
    }

    public void setEnableSn(String enableSn) {
        this.enableSn = enableSn;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public BigDecimal getQtyStock() {
        return qtyStock;
    }

    public void setQtyStock(BigDecimal qtyStock) {
        this.qtyStock = qtyStock;
    }

    /**
     * Returns the stored list itself, possibly null.
     */
    public List<String> getSnList() {
        return snList;
    }

    public void setSnList(List<String> snList) {
        this.snList = snList;
    }
}
