/*
 * Describes a warehouse with contact, address, coordinates, scope and a type id, and defines
 * package-private string codes for warehouse types with public static getters that expose them
 * outside the package. Instance accessors only store and return fields, and the codes are never
 * compared with warehouseTypeId inside the class, so matching a warehouse to a type is done by
 * callers, for example SimpleWarehouse.getCentral().equals(w.getWarehouseTypeId()).
 */
package com.valtario.common.bean;

import java.io.Serializable;

public class SimpleWarehouse implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The codes are strings, so compare them with equals; == compares references, and a type id
	 * read from data may be a different String instance with the same text.
	 */
	static final String CENTRAL = "10"; //中心仓
	static final String STORE = "20";//库存仓
	static final String TRANSIT = "30";//在途仓
	static final String TEMPORARY = "35";//临时仓
	static final String PERSONAL = "40";//个人虚拟仓
	static final String SERVICE = "50";//服务仓
	static final String REPAIR = "60";//返修仓
	static final String CUSTOMER = "25";//客户仓
	static final String LOGISTICS = "99";//物流仓
	static final String REJECT = "95";//拒收仓
	static final String SAMPLE = "90";//样品仓
	static final String Consignment = "80";//寄售仓
	private String addrLine;
	private String linkman;
	private String telNo;
	private String id;
	private String longitude;
	private String latitude;
	private String locationScope;
	/**
	 * Separate from id; the class keeps both and does not relate one to the other.
	 */
	private String warehouseId;
	private String warehouseName;
	private String warehouseTypeId;
	//出库序列号管理
	private String outboundSerialManage;

	public String getAddrLine() {
		return addrLine;
	}

	public void setAddrLine(String addrLine) {
		this.addrLine = addrLine;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLocationScope() {
		return locationScope;
	}

	public void setLocationScope(String locationScope) {
		this.locationScope = locationScope;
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

	public String getWarehouseTypeId() {
		return warehouseTypeId;
	}

	public void setWarehouseTypeId(String warehouseTypeId) {
		this.warehouseTypeId = warehouseTypeId;
	}

	/**
	 * 出库序列号管理
	 */
	public String getOutboundSerialManage() {
		return outboundSerialManage;
	}

	public void setOutboundSerialManage(String outboundSerialManage) {
		this.outboundSerialManage = outboundSerialManage;
	}

	/**
	 * These static getters let code outside com.valtario.common.bean read the package-private type
	 * codes.
	 */
	public static String getCentral() {
		return CENTRAL;
	}

	public static String getStore() {
		return STORE;
	}

	public static String getTransit() {
		return TRANSIT;
	}

	public static String getTemporary() {
		return TEMPORARY;
	}

	public static String getPersonal() {
		return PERSONAL;
	}

	public static String getService() {
		return SERVICE;
	}

	public static String getRepair() {
		return REPAIR;
	}

	public static String getCustomer() {
		return CUSTOMER;
	}

	public static String getLogistics() {
		return LOGISTICS;
	}
	public static String getReject(){
		return REJECT;
	}
	public static String getSample(){
		return SAMPLE;
	}

	public static String getConsignment() {
		return Consignment;
	}

	/**
	 * Only returns the id; Java serialization reads the private static serialVersionUID field
	 * itself, so this method has no effect on it.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
