/*
 * Static wrappers over fastjson's JSON.parseArray and JSON.parseObject that turn JSON text into
 * typed lists or objects of the given class.
 */
package com.valtario.common.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 文本与实体之间的转换
 */
public class FastJsonUtils {

	/**
	 * JSON 数组转实体列表
	 */
	public static <T> List<T> getBeanList(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}

	/**
	 * JSON 对象转实体
	 */
	public static <T> T getSingleBean(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/**
	 * JSON 数组转字符串列表
	 */
	public static List<String> getStringList(String json) {
		return JSON.parseArray(json, String.class);
	}
}
