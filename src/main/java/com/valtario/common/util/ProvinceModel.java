/*
 * Holds one province's id, its name and its list of CityModel entries. Both id and name are stored
 * and read as "" whenever Utils.isEmpty reports them empty.
 */
package com.valtario.common.util;

import java.util.List;

public class ProvinceModel {
	private String id;
	/**
	 * 省的名字
	 */
	private String name;

	/**
	 * 市的List
	 */
	private List<CityModel> cities;

	public ProvinceModel() {
		super();
	}

	public ProvinceModel(String name, List<CityModel> cityList) {
		super();
		this.name = Utils.isEmpty(name) ? "" : name;
		this.cities = cityList;
	}

	public String getName() {
		return Utils.isEmpty(name) ? "" : name;
	}

	public void setName(String name) {
		this.name = Utils.isEmpty(name) ? "" : name;
	}

	public String getId() {
		return Utils.isEmpty(id) ? "" : id;
	}

	public void setId(String id) {
		this.id = Utils.isEmpty(id) ? "" : id;
	}

	/**
	 * The city list is not normalized and may be null, for example after the no-argument
	 * constructor.
	 */
	public List<CityModel> getCities() {
		return cities;
	}

	public void setCities(List<CityModel> cities) {
		this.cities = cities;
	}

	@Override
	public String toString() {
		return "ProvinceModel [name=" + Utils.IsNullString(name) + ", cityList=" + cities + "]";
	}
}
