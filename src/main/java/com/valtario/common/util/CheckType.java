/*
 * Static regex checks for input text; each one returns false for null.
 */
package com.valtario.common.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckType {
	private static final Pattern LETTER = Pattern.compile("^[A-Za-z]+$");
	/**
	 * Eleven digits: 1, then 3 to 9, then nine more. The mobile and email checks trim first;
	 * isLetter does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 是否全是英文字母
	 */
	public static boolean isLetter(String str) {
		return str != null && LETTER.matcher(str).matches();
	}

	/**
	 * 是否为手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
