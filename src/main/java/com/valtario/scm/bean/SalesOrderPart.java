/*
 * Holds one line of a sales order as a mutable serializable bean: the goods and unit sold, the
 * planned, returned and already returned quantities, several price figures, pack and pairing
 * links, billing and write-off amounts, and serial numbers. Every accessor only reads or writes
 * its own field, so nothing is computed, checked or defaulted here; callers fill the bean and read
 * it back. Only salesOrderSns starts non-null, as an empty list. Every other reference field,
 * including snList and each BigDecimal, stays null until it is set.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SalesOrderPart implements Serializable {
	
	/**
	 * Fixed stream version id; if it changes, instances serialized under the old value no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id; //主键
	private String unitId; //单位Id
	private String unitName; //单位名称
	private BigDecimal stdPrice; //标准价
	private BigDecimal qtyPlan; //数量
	private BigDecimal unitPrice; //当前价
	private String remark; //备注
	/**
	 * The whole goods object is held by reference rather than only its id, so reading it returns
	 * the same instance the caller set.
	 */
	private Goods goods; //关联商品表
	/**
	 * The underscore in this name makes its accessors getRelate_id and setRelate_id under bean
	 * naming, so anything binding by property name must use relate_id.
	 */
	private String relate_id;//搭配商品的关联Id
	private Date productDate;	//生产日期
	
	private String currentPriceList;//当前价格表id
	private String currentPriceListName;//当前价格表名称

	private BigDecimal taxPrice; //价税合计
	private String codePart;//搭码
	private String codePartName;//搭码名字
	private BigDecimal codePartPrice;//搭码金额
	private String verificationCode;
	private String fromPart;//来自哪个产品包

	private BigDecimal promotionValue;//促销值
	private BigDecimal extResourcePrice;
	/**
	 * Back-reference to the order that owns this line. It is stored as given, so the part and the
	 * order can point at each other. Default serialization of the part also tries to write the
	 * referenced order.
	 */
	private SalesOrder parentObj;
	
	//商品管理：关联商品包
	private BigDecimal pubResourcePrice; //公共资源费
	private String goodsPackId; //商品包Id
	private String goodsPackName; //商品包名
	private String refundReason; //退货原因
	private String refundReasonName; //退货原因name
	/**
	 * qtyBack holds the quantity already returned and qtyRefund holds the quantity of the current
	 * return. This class does not relate them or compare either with qtyPlan.
	 */
	private BigDecimal qtyBack;//已退货数量
	private BigDecimal qtyRefund;//退货数量
	private BigDecimal stockQty;//商品包库存量
	private String packDetailId; //商品包子表Id
	private BigDecimal goodsPackQty; //商品包包含数量

	private String quantityPriceStrategy; //数量折扣策略

	private String canReplace; //能否替换
	private BigDecimal lowestPrice; //最低价
	private String partRecId; //用于发货单关联的订单商品明细
	private BigDecimal unitCost; //单位成本
	private String voucherNo; //凭证号
	private String blNo; //提单号
	//序列号
	private List<String> snList;


	private BigDecimal currentPurchasePrice;  //上次采购价


	private String fromNo ;//操作单据
	private String enableSn ; //商品是否启用序列号管理
	private BigDecimal baselinePrice; //基准价

	private BigDecimal salesCost;//销售成本

	/**
	 * Gross margin rate is kept as text, not as a number, so it must be parsed before any
	 * arithmetic.
	 */
	private String grossRate; //毛利率


	/**
	 * Starts as an empty list, so serial records can be added through the getter on a new line
	 * without a null check.
	 */
	private List<SalesOrderSn> salesOrderSns = new ArrayList<>();

	private BigDecimal billUnitPrice;//开票单价(含税)
	private BigDecimal billPrice;//开票金额
	private BigDecimal extaxBillUnitPrice;//开票单价(不含税)

	private String inputProduction;

	private BigDecimal buyerBalance; //买家账面余额

	private BigDecimal balancePrice; //本次核销金额

	/**
	 * Billing upper limit is kept as text, unlike billPrice, which is a BigDecimal; comparing the
	 * two needs a conversion first.
	 */
	private String  billPriceLimit; //开票金额上限

	/**
	 * Boxed Boolean, so it has three states: null when never set, true and false.
	 */
	private Boolean isNewAdd; //判断是否刚创建

	private BigDecimal priceRate; //折扣率

	private String giftFlag; //赠品标志
	private String closeFlag; //关闭标志

	//是否是赠品
	public String getGiftFlag() {
		return giftFlag;
	}

	public void setGiftFlag(String giftFlag) {
		this.giftFlag = giftFlag;
	}

	public String getInputProduction() {
		return inputProduction;
	}

	public void setInputProduction(String inputProduction) {
		this.inputProduction = inputProduction;
	}

	public Date getProductDate() {
		return productDate;
	}

	public void setProductDate(Date productDate) {
		this.productDate = productDate;
	}

	public List<String> getSnList() {
		// Returns the stored list itself, not a copy, so changes made through the result show up
		// in this part.
		return snList;
	}

	public void setSnList(List<String> snList) {
		this.snList = snList;
	}
	/**
	 * 退货原因
	 */
	public String getRefundReason() {
		return refundReason;
	}

	/**
	 * 退货原因
	 */
	public void setRefundReason(String refundReason) {
		this.refundReason = refundReason;
	}
	/**
	 * 退货原因
	 */
	public String getRefundReasonName() {
		return refundReasonName;
	}

	/**
	 * 退货原因
	 */
	public void setRefundReasonName(String refundReasonName) {
		this.refundReasonName = refundReasonName;
	}

	public BigDecimal getQtyBack() {
		return qtyBack;
	}

	public void setQtyBack(BigDecimal qtyBack) {
		this.qtyBack = qtyBack;
	}

	public String getQuantityPriceStrategy() {
		return quantityPriceStrategy;
	}

	public void setQuantityPriceStrategy(String quantityPriceStrategy) {
		this.quantityPriceStrategy = quantityPriceStrategy;
	}

	public String getCurrentPriceList() {
		return currentPriceList;
	}

	public void setCurrentPriceList(String currentPriceList) {
		this.currentPriceList = currentPriceList;
	}

	public String getCurrentPriceListName() {
		return currentPriceListName;
	}

	public void setCurrentPriceListName(String currentPriceListName) {
		this.currentPriceListName = currentPriceListName;
	}
	public String getCloseFlag() {
		return closeFlag;
	}

	public void setCloseFlag(String closeFlag) {
		this.closeFlag = closeFlag;
	}

	public BigDecimal getBaselinePrice() {
		return baselinePrice;
	}

	public void setBaselinePrice(BigDecimal baselinePrice) {
		this.baselinePrice = baselinePrice;
	}

	public BigDecimal getSalesCost() {
		return salesCost;
	}

	public void setSalesCost(BigDecimal salesCost) {
		this.salesCost = salesCost;
	}

	public String getGrossRate() {
		return grossRate;
	}

	public void setGrossRate(String grossRate) {
		this.grossRate = grossRate;
	}

	public List<SalesOrderSn> getSalesOrderSns() {
		// Returns the live list, so adding to the result adds serial records to this line
		// directly.
		return salesOrderSns;
	}

	public void setSalesOrderSns(List<SalesOrderSn> salesOrderSns) {
		// Stores the caller's list as given; later changes to that list are visible here, and
		// passing null undoes the empty-list start.
		this.salesOrderSns = salesOrderSns;
	}

	public BigDecimal getPriceRate() {
		return priceRate;
	}

	public void setPriceRate(BigDecimal priceRate) {
		this.priceRate = priceRate;
	}

	public BigDecimal getBillUnitPrice() {
		return billUnitPrice;
	}

	public void setBillUnitPrice(BigDecimal billUnitPrice) {
		this.billUnitPrice = billUnitPrice;
	}

	public BigDecimal getBillPrice() {
		return billPrice;
	}

	public void setBillPrice(BigDecimal billPrice) {
		this.billPrice = billPrice;
	}

	public BigDecimal getExtaxBillUnitPrice() {
		return extaxBillUnitPrice;
	}

	public void setExtaxBillUnitPrice(BigDecimal extaxBillUnitPrice) {
		this.extaxBillUnitPrice = extaxBillUnitPrice;
	}

	public BigDecimal getBuyerBalance() {
		return buyerBalance;
	}

	public void setBuyerBalance(BigDecimal buyerBalance) {
		this.buyerBalance = buyerBalance;
	}

	public BigDecimal getBalancePrice() {
		return balancePrice;
	}

	public void setBalancePrice(BigDecimal balancePrice) {
		this.balancePrice = balancePrice;
	}

	public String getBillPriceLimit() {
		return billPriceLimit;
	}

	public void setBillPriceLimit(String billPriceLimit) {
		this.billPriceLimit = billPriceLimit;
	}

	/**
	 * 来自哪个产品包
	 * 
	 * @return
	 */
	public String getFromPart() {
		return fromPart;
	}

	/**
	 * 来自哪个产品包
	 * 
	 * @param fromPart
	 */
	public void setFromPart(String fromPart) {
		this.fromPart = fromPart;
	}

	/**
	 * 搭码
	 * 
	 * @return
	 */
	public String getCodePart() {
		return codePart;
	}

	/**
	 * 搭码
	 * 
	 * @param codePart
	 */
	public void setCodePart(String codePart) {
		this.codePart = codePart;
	}

	/**
	 * 搭码名字
	 * 
	 * @return
	 */
	public String getCodePartName() {
		return codePartName;
	}

	/**
	 * 搭码名字
	 * 
	 * @param codePartName
	 */
	public void setCodePartName(String codePartName) {
		this.codePartName = codePartName;
	}

	/**
	 * 搭码金额
	 * 
	 */
	public BigDecimal getCodePartPrice() {
		return codePartPrice;
	}

	/**
	 * 搭码金额
	 * 
	 */
	public void setCodePartPrice(BigDecimal codePartPrice) {
		this.codePartPrice = codePartPrice;
	}

	public String getRelate_id() {
		return relate_id;
	}

	public void setRelate_id(String relate_id) {
		this.relate_id = relate_id;
	}

	public String getGoodsPackName() {
    	return goodsPackName;
    }

	public void setGoodsPackName(String goodsPackName) {
    	this.goodsPackName = goodsPackName;
    }

	public BigDecimal getQtyRefund() {
		return qtyRefund;
	}

	public void setQtyRefund(BigDecimal qtyRefund) {
		this.qtyRefund = qtyRefund;
	}

	public String getPackDetailId() {
		return packDetailId;
	}

	public void setPackDetailId(String packDetailId) {
		this.packDetailId = packDetailId;
	}

	public BigDecimal getStockQty() {
		return stockQty;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
	}

	public BigDecimal getGoodsPackQty() {
		return goodsPackQty;
	}

	public void setGoodsPackQty(BigDecimal goodsPackQty) {
		this.goodsPackQty = goodsPackQty;
	}

    public String getCanReplace() {
    	return canReplace;
    }

    public void setCanReplace(String canReplace) {
    	this.canReplace = canReplace;
    }

    public String getGoodsPackId() {
    	return goodsPackId;
    }

    public void setGoodsPackId(String goodsPackId) {
    	this.goodsPackId = goodsPackId;
    }
    
    public BigDecimal getPubResourcePrice() {
    	return pubResourcePrice;
    }

    public void setPubResourcePrice(BigDecimal pubResourcePrice) {
    	this.pubResourcePrice = pubResourcePrice;
    }

    public String getVerificationCode() {
    	return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
    	this.verificationCode = verificationCode;
    }

    public String getBlNo() {
    	return blNo;
    }

    public void setBlNo(String blNo) {
    	this.blNo = blNo;
    }

    public String getVoucherNo() {
    	return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
    	this.voucherNo = voucherNo;
    }

    public BigDecimal getUnitCost() {
    	return unitCost;
    }

    public void setUnitCost(BigDecimal unitCost) {
    	this.unitCost = unitCost;
    }

    public String getPartRecId() {
    	return partRecId;
    }

    public void setPartRecId(String partRecId) {
    	this.partRecId = partRecId;
    }

    public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public Boolean getIsNewAdd() {
		// The accessor uses the get prefix because the field is a boxed Boolean. Unboxing a null
		// result into a primitive boolean throws NullPointerException.
		return isNewAdd;
	}

	public void setIsNewAdd(Boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}

	public String getEnableSn() {
		return enableSn;
	}

	public void setEnableSn(String enableSn) {
		this.enableSn = enableSn;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromNo() {
		return fromNo;
	}

	public void setFromNo(String fromNo) {
		this.fromNo = fromNo;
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

	public BigDecimal getQtyPlan() {
		return qtyPlan;
	}

	public void setQtyPlan(BigDecimal qtyPlan) {
		this.qtyPlan = qtyPlan;
	}

	public BigDecimal getStdPrice() {
		return stdPrice;
	}

	public void setStdPrice(BigDecimal stdPrice) {
		this.stdPrice = stdPrice;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BigDecimal getPromotionValue() {
		return promotionValue;
	}

	public void setPromotionValue(BigDecimal promotionValue) {
		this.promotionValue = promotionValue;
	}

	public BigDecimal getExtResourcePrice() {
		return extResourcePrice;
	}

	public void setExtResourcePrice(BigDecimal extResourcePrice) {
		this.extResourcePrice = extResourcePrice;
	}

	public SalesOrder getParentObj() {
		return parentObj;
	}

	public void setParentObj(SalesOrder parentObj) {
		this.parentObj = parentObj;
	}

	public BigDecimal getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(BigDecimal taxPrice) {
		this.taxPrice = taxPrice;
	}

	public BigDecimal getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(BigDecimal lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public BigDecimal getCurrentPurchasePrice() {
		return currentPurchasePrice;
	}

	public void setCurrentPurchasePrice(BigDecimal currentPurchasePrice) {
		this.currentPurchasePrice = currentPurchasePrice;
	}
}
