/*
 * Holds one line of a stock count: the part, its book and counted quantities, the resulting gain
 * or loss, and its serial numbers, linked to the count document through parentObj. No method
 * derives one field from another, so qtyDiff, diff, noDiff and checkStatus keep whatever a caller
 * last set. The getters for goodsTypeId, enableSn, pnModel and remark turn null into an empty
 * string. The other object-typed getters can return null, and that includes every BigDecimal
 * quantity.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 盘点明细
 */
public class StockInventoryPart implements Serializable {
    /**
     * Pinned at 1, so adding or removing fields keeps older serialized streams readable, with
     * missing fields left at their defaults; changing the value makes those streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String id;//    id    纯字母或数字    主键
    /**
     * Serializing a line also writes this parent, goods and the contents of both lists, so each of
     * their runtime types must implement Serializable or writing throws NotSerializableException.
     */
    private StockInventory parentObj;//    inventoryId    纯字母或数字    盘点单ID
    private String partRecId;//    partRecId    纯字母或数字    配件部件ID
    private String pnModel;//    pnModel    文本    货号
    private String partName;//    partName    文本    名称
    private String unitId;//    unitId    纯字母或数字    单位ID
    private String unitName;//    unitName    文本    单位名称
    private BigDecimal qtyStock;//    qtyStock    数字    当前库存
    private BigDecimal qtyCounting;//    qtyCounting    数字    盘点数
    private String remark;//    remark    文本    备注
    private String batchNo;//批次号(不使用此字段)
    private String stockPartNo;//货号
    private BigDecimal unitPrice;//盘点明细没有显示该字段
    private Integer tax;// 税率（不使用此字段）
    /**
     * Held as text, unlike the BigDecimal unitPrice, so arithmetic on it or on freightCost needs
     * parsing first and must handle null.
     */
    private String extaxPrice;//盘点明细没有显示该字段
    /**
     * With a stock of 10 and a count of 8, this still holds whatever a caller last set, not 2,
     * because setting either quantity never touches it.
     */
    private BigDecimal qtyDiff;//盘盈盘亏
    private String freightCost;   //运费
    private String enableSn;//是否启用sn
    /**
     * Nothing here keeps snList and stockInventorySns in step, and both getters return the stored
     * list itself, so a caller's edits change this line.
     */
    private List<String> snList;//SN列表
    private List<StockInventorySn> stockInventorySns;//返回的sn列表
    /**
     * Both diff and noDiff start false and are set independently, so they can be true together.
     */
    private boolean diff;//是否盘盈盘亏
    private String serialNo;
    private String goodsTypeName;
    private String checkStatus;//已检,未检,盘盈盘亏
    private boolean noDiff;
    private String goodsTypeId;//分类ID
    private Goods goods;//配件视图对象

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public String getGoodsTypeId() {
        return goodsTypeId==null?"":goodsTypeId;
    }

    public void setGoodsTypeId(String goodsTypeId) {
        this.goodsTypeId = goodsTypeId;
    }

    public boolean isNoDiff() {
        return noDiff;
    }

    public void setNoDiff(boolean noDiff) {
        this.noDiff = noDiff;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getGoodsTypeName() {
        return goodsTypeName;
    }

    public void setGoodsTypeName(String goodsTypeName) {
        this.goodsTypeName = goodsTypeName;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public boolean isDiff() {
        return diff;
    }

    public void setDiff(boolean diff) {
        this.diff = diff;
    }

    public List<StockInventorySn> getStockInventorySns() {
        return stockInventorySns;
    }

    public void setStockInventorySns(List<StockInventorySn> stockInventorySns) {
        this.stockInventorySns = stockInventorySns;
    }

    /**
     * Empty rather than null, so calling equals on the result cannot throw NullPointerException.
     */
    public String getEnableSn() {
        return enableSn==null?"":enableSn;
    }

    public void setEnableSn(String enableSn) {
        this.enableSn = enableSn;
    }

    public List<String> getSnList() {
        return snList;
    }

    public void setSnList(List<String> snList) {
        this.snList = snList;
    }

    public String getExtaxPrice() {
        return extaxPrice;
    }

    public void setExtaxPrice(String extaxPrice) {
        this.extaxPrice = extaxPrice;
    }

    public String getFreightCost() {
        return freightCost;
    }

    public void setFreightCost(String freightCost) {
        this.freightCost = freightCost;
    }

    public String getStockPartNo() {
        return stockPartNo;
    }

    public void setStockPartNo(String stockPartNo) {
        this.stockPartNo = stockPartNo;
    }

    public BigDecimal getQtyDiff() {
        return qtyDiff;
    }

    public void setQtyDiff(BigDecimal qtyDiff) {
        this.qtyDiff = qtyDiff;
    }

    public Integer getTax() {
        return tax;
    }

    public void setTax(Integer tax) {
        this.tax = tax;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StockInventory getParentObj() {
        return parentObj;
    }

    public void setParentObj(StockInventory parentObj) {
        this.parentObj = parentObj;
    }

    public String getPartRecId() {
        return partRecId;
    }

    public void setPartRecId(String partRecId) {
        this.partRecId = partRecId;
    }

    public String getPnModel() {
        return pnModel==null?"":pnModel;
    }

    public void setPnModel(String pnModel) {
        this.pnModel = pnModel;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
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

    public BigDecimal getQtyStock() {
        return qtyStock;
    }

    public void setQtyStock(BigDecimal qtyStock) {
        this.qtyStock = qtyStock;
    }

    /**
     * Returns null until set; compare it with qtyStock through compareTo, since BigDecimal.equals
     * counts scale and 8.0 does not equal 8.
     */
    public BigDecimal getQtyCounting() {
        return qtyCounting;
    }

    public void setQtyCounting(BigDecimal qtyCounting) {
        this.qtyCounting = qtyCounting;
    }

    public String getRemark() {
        // Only the getter maps null; the field itself stays null, so serialization writes null.
        return remark==null?"":remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
