/*
 * Holds a stock-count header: status, warehouse, count and recount times and staff, the
 * goods-number and type range covered, a recount reject reason, the counted lines, and book,
 * counted and difference totals. Every accessor only stores and returns its field, except
 * getEnableSn, which turns null into an empty string. The three totals are set from outside.
 * Nothing here sums stockInventoryParts into them, so the totals can disagree with the lines if
 * either is changed alone.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockInventory implements Serializable {
	
	/**
	 * Fixed stream version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String statusId;
	private String statusName;
	private Date inventoryTime; //盘点开始时间
	private Date finishTime; //盘点结束时间
	private String warehouseId; //仓库编号
	private String warehouseName; //仓库名称
	private String remark; //备注

	private String checkEmp; //复盘人员id
	private String checkEmpName; //复盘人员
	private Date checkTime; // 复盘时间

	/**
	 * Starts empty, so lines can be added through the getter at once on a new count.
	 */
	private List<StockInventoryPart> stockInventoryParts = new ArrayList<StockInventoryPart>();
	/**
	 * The range bounds are plain strings; this class does not check that the start sorts before
	 * the end.
	 */
	private String partNoStart;  //商品编号起始点
	private String partNoEnd;  //商品编号结束点
	private String goodsTypeId;  //商品集、分类的id
	private String stockTypeId;  //库存类型的id
	private String stockTypeName;  //库存类型的名称
	private String rejectReason;  //复盘驳回原因

	private String blindName;
	private BigDecimal qtyStockSum; //账面总数量
	private BigDecimal qtyCountingSum;  //实盘（盲点）总数量
	/**
	 * Set by callers like the other two totals, not derived from them or from the lines.
	 */
	private BigDecimal qtyDiffSum;       //盈亏总数量

	private String inventoryEmpName;    //盘点人员
	private String inventoryEmp;        //盘点人员id
	/**
	 * Primitive boolean, so a new count is not blind until setBlind(true) is called. Its accessor
	 * is named isBlind, following bean naming for primitive booleans.
	 */
	private boolean blind; //盲盘标识
	private String enableSn;//是否启用序列号管理；

	public String getEnableSn() {
		// Null becomes an empty string, so comparisons on the result need no null check; the
		// stored field itself stays null.
		return enableSn==null?"":enableSn;
	}

	public void setEnableSn(String enableSn) {
		this.enableSn = enableSn;
	}

	public BigDecimal getQtyCountingSum() {
		return qtyCountingSum;
	}

	public void setQtyCountingSum(BigDecimal qtyCountingSum) {
		this.qtyCountingSum = qtyCountingSum;
	}

	public BigDecimal getQtyStockSum() {
		return qtyStockSum;
	}

	public void setQtyStockSum(BigDecimal qtyStockSum) {
		this.qtyStockSum = qtyStockSum;
	}

	public BigDecimal getQtyDiffSum() {
		return qtyDiffSum;
	}

	public void setQtyDiffSum(BigDecimal qtyDiffSum) {
		this.qtyDiffSum = qtyDiffSum;
	}



	public String getBlindName() {
		return blindName;
	}

	public void setBlindName(String blindName) {
		this.blindName = blindName;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public String getCheckEmp() {
		return checkEmp;
	}

	public void setCheckEmp(String checkEmp) {
		this.checkEmp = checkEmp;
	}

	public String getCheckEmpName() {
		return checkEmpName;
	}

	public void setCheckEmpName(String checkEmpName) {
		this.checkEmpName = checkEmpName;
	}


	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}

	public String getStockTypeId() {
		return stockTypeId;
	}

	public void setStockTypeId(String stockTypeId) {
		this.stockTypeId = stockTypeId;
	}

	public String getStockTypeName() {
		return stockTypeName;
	}

	public void setStockTypeName(String stockTypeName) {
		this.stockTypeName = stockTypeName;
	}

	public String getGoodsTypeId() {
		return goodsTypeId;
	}

	public void setGoodsTypeId(String goodsTypeId) {
		this.goodsTypeId = goodsTypeId;
	}

	public String getPartNoStart() {
		return partNoStart;
	}

	public void setPartNoStart(String partNoStart) {
		this.partNoStart = partNoStart;
	}

	public String getPartNoEnd() {
		return partNoEnd;
	}

	public void setPartNoEnd(String partNoEnd) {
		this.partNoEnd = partNoEnd;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Date getInventoryTime() {
		return inventoryTime;
	}
	public void setInventoryTime(Date inventoryTime) {
		this.inventoryTime = inventoryTime;
	}
	public Date getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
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
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public List<StockInventoryPart> getStockInventoryParts() {
		// Returns the live list, not a copy. If setStockInventoryParts has stored null, this
		// returns null.
		return stockInventoryParts;
	}
	public void setStockInventoryParts(List<StockInventoryPart> stockInventoryParts) {
		// Stores the given list by reference, so later changes the caller makes to it also change
		// this count's lines.
		this.stockInventoryParts = stockInventoryParts;
	}
	public String getInventoryEmp() {
		return inventoryEmp;
	}
	public void setInventoryEmp(String inventoryEmp) {
		this.inventoryEmp = inventoryEmp;
	}
	public String getInventoryEmpName() {
		return inventoryEmpName;
	}
	public void setInventoryEmpName(String inventoryEmpName) {
		this.inventoryEmpName = inventoryEmpName;
	}
	public boolean isBlind() {
		return blind;
	}
	public void setBlind(boolean blind) {
		this.blind = blind;
	}
	
}
