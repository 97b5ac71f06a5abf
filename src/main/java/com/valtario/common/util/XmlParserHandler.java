/*
 * Builds a province, city, district and street tree from SAX start-element events, keeping the
 * most recently opened province, city and district as parents for the next nested element. Only
 * startElement is handled, so nesting comes from the order of tags rather than from end tags.
 * Callers read the result with getDataList after parsing.
 */
package com.valtario.common.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析省市区 XML（root/province/city/district/street，名字在 name 属性中，格式见 FileManager.buildXml）
 */
public class XmlParserHandler extends DefaultHandler {
	/**
	 * getDataList hands back this same list, so a second parse with the same handler appends to
	 * the first result.
	 */
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel provinceModel;
	private CityModel cityModel;
	private DistrictModel districtModel;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Uses localName when the parser is namespace aware and falls back to qName when that is
		// empty.
		String tag = localName == null || localName.length() == 0 ? qName : localName;
		// getValue returns null when the element has no name attribute, and that null is stored as
		// the name.
		String name = attributes.getValue("name");
		if ("province".equals(tag)) {
			provinceModel = new ProvinceModel(name, new ArrayList<CityModel>());
			provinceList.add(provinceModel);
		} else if ("city".equals(tag) && provinceModel != null) {
			cityModel = new CityModel();
			cityModel.setName(name);
			cityModel.setDistricts(new ArrayList<DistrictModel>());
			provinceModel.getCities().add(cityModel);
		} else if ("district".equals(tag) && cityModel != null) {
			districtModel = new DistrictModel(name);
			districtModel.setStreets(new ArrayList<StreetModel>());
			cityModel.getDistricts().add(districtModel);
		} else if ("street".equals(tag) && districtModel != null) {
			districtModel.getStreets().add(new StreetModel(name));
		}
	}
}
