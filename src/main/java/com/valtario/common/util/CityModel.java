/*
 * Holds a city name and its district list. Both the setter and the getter turn a name that
 * Utils.isEmpty rejects into "", so such a name is read back as "".
 */
package com.valtario.common.util;

import java.util.List;

/**
 * 市：名字为空时取 ""，区/县列表可以为 null
 */
public class CityModel {
	/**
	 * 市的名字
	 */
	private String name;

	/**
	 * 区/县的List
	 */
	private List<DistrictModel> districts;

	public String getName() {
		return Utils.isEmpty(name) ? "" : name;
	}

	public void setName(String name) {
		this.name = Utils.isEmpty(name) ? "" : name;
	}

	public List<DistrictModel> getDistricts() {
		return districts;
	}

	public void setDistricts(List<DistrictModel> districts) {
		this.districts = districts;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + Utils.IsNullString(name) + ", districtList=" + districts + "]";
	}
}
