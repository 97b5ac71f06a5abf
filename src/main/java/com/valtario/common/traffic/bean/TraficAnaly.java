/*
 * Holds one fixed chart item for traffic analysis: a name, a numeric value and a color string, all
 * set once in the constructor.
 */
package com.valtario.common.traffic.bean;

/**
 * 流量分析图表的一项：名称（日期）、流量（M）和颜色
 */
public class TraficAnaly {
	private String name;
	private double value;
	private String color;

	public TraficAnaly(String name, double value, String color) {
		this.name = name;
		this.value = value;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	public String getColor() {
		return color;
	}
}
